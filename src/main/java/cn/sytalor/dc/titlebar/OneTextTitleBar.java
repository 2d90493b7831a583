/*
 * Extends the base title bar with one text button on the right. init inflates it into the right
 * container, makes that container visible and wires the button to the shared listener, which
 * recognizes it by ID_RIGHT_LAYOUT_TEXT. A string tag on the button can be set and read back to
 * carry caller state.
 */
package cn.sytalor.dc.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

public class OneTextTitleBar extends DoctorTitleBar
{
    public static final int ID_RIGHT_LAYOUT_TEXT = R.id.view_right_layout_text;
    
    private TextView viewText;
    
    @Override
    public void init(Activity activity, View.OnClickListener listener)
    {
        super.init(activity, listener);
        
        // 导入视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layoutRight = (LinearLayout) activity.findViewById(R.id.layout_right);
        layoutRight.setVisibility(View.VISIBLE);
        inflater.inflate(R.layout.right_layout_one_text_button, layoutRight, true);
        
        // 得到控件
        viewText = (TextView) layoutRight.findViewById(R.id.view_right_layout_text);
        // Null when the inflated layout lacks this view; every method below then does nothing.
        if (viewText != null)
            viewText.setOnClickListener(listener);
        
    }
    
    public void setText(int resid)
    {
        if (viewText != null)
        {
            viewText.setText(resid);
        }
    }
    
    public void setText(String text)
    {
        if (viewText != null)
        {
            viewText.setText(text);
        }
    }
    
    /**
     * Stores a string on the text view that getTag reads back.
     */
    public void setTag(String tag)
    {
        if (viewText != null)
        {
            viewText.setTag(tag);
        }
    }
    
    /**
     * Returns null before init or when the view is absent; the cast expects the tag to be a string
     * set through setTag, or empty.
     */
    public String getTag()
    {
        return viewText != null ? (String) viewText.getTag() : null;
    }
    
    public void showText()
    {
        if (viewText != null)
        {
            viewText.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideText()
    {
        if (viewText != null)
        {
            viewText.setVisibility(View.GONE);
        }
    }
    
}
