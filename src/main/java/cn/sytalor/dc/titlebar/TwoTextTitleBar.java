/*
 * Extends the base title bar with two text buttons on the right, inflated from one layout into the
 * right container, which init makes visible. Both buttons share the back area's listener, which
 * tells them apart by ID_RIGHT_LAYOUT_TEXT and ID_RIGHT_LAYOUT_TEXT_2. Each button has setters
 * taking a resource ID or a string, and every method skips a button whose view was not found.
 */
package cn.sytalor.dc.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

public class TwoTextTitleBar extends DoctorTitleBar
{
    public static final int ID_RIGHT_LAYOUT_TEXT = R.id.view_right_layout_text;
    
    public static final int ID_RIGHT_LAYOUT_TEXT_2 = R.id.view_right_layout_text_2;
    
    private TextView viewText;
    
    private TextView viewText2;
    
    @Override
    public void init(Activity activity, View.OnClickListener listener)
    {
        super.init(activity,  listener);
        
        // 导入视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The lookup only succeeds because super.init has already set the title layout that
        // contains layout_right.
        LinearLayout layoutRight = (LinearLayout) activity.findViewById(R.id.layout_right);
        layoutRight.setVisibility(View.VISIBLE);
        // attachToRoot true puts the buttons straight into layoutRight.
        inflater.inflate(R.layout.right_layout_two_text_button, layoutRight, true);
        
        // 得到控件
        viewText = (TextView) layoutRight.findViewById(R.id.view_right_layout_text);
        // Both buttons are looked up inside layoutRight after inflation; a missing ID leaves its
        // field null and its methods inert.
        viewText2 = (TextView) layoutRight.findViewById(R.id.view_right_layout_text_2);
        // 注册监听
        if (viewText != null)
            viewText.setOnClickListener(listener);
        if (viewText2 != null)
            viewText2.setOnClickListener(listener);
    }
    
    /**
     * Takes a string resource ID; the String overload below sets literal text.
     */
    public void setText(int resid)
    {
        if (viewText != null)
        {
            viewText.setText(resid);
        }
    }
    
    public void setText2(int resid)
    {
        if (viewText2 != null)
        {
            viewText2.setText(resid);
        }
    }
    
    public void setText(String text)
    {
        if (viewText != null)
        {
            viewText.setText(text);
        }
    }
    
    public void setText2(String text)
    {
        if (viewText2 != null)
        {
            viewText2.setText(text);
        }
    }
    
    /**
     * Tags only the first button.
     */
    public void setTag(String tag)
    {
        if (viewText != null)
        {
            viewText.setTag(tag);
        }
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
    
    /**
     * Each visibility toggle acts on one button; GONE frees that button's space in the container,
     * unlike INVISIBLE.
     */
    public void showText2()
    {
        if (viewText2 != null)
        {
            viewText2.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideText2()
    {
        if (viewText2 != null)
        {
            viewText2.setVisibility(View.GONE);
        }
    }
    
}
