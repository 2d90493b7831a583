/*
 * Extends the base title bar with two text buttons and an image button on the right. init inflates
 * the two-text layout and then the one-image layout into the same right container, so the icon
 * follows the texts. All three buttons use the listener given for the back area, which tells them
 * apart by the three public IDs. Every setter and visibility method checks its view for null, so a
 * missing view turns the call into a no-op.
 */
package cn.sytalor.dc.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

public class TwoTextAndImageTitleBar extends DoctorTitleBar
{
    public static final int ID_RIGHT_LAYOUT_TEXT = R.id.view_right_layout_text;
    
    public static final int ID_RIGHT_LAYOUT_TEXT2 = R.id.view_right_layout_text_2;
    
    public static final int ID_RIGHT_LAYOUT_ICON = R.id.view_right_layout_icon;
    
    private TextView viewText;
    
    private TextView viewText2;
    
    private ImageView viewIcon;

    @Override
    public void init(Activity activity, View.OnClickListener listener)
    {
        super.init(activity, listener);
        
        // 导入视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layoutRight = (LinearLayout) activity.findViewById(R.id.layout_right);
        layoutRight.setVisibility(View.VISIBLE);
        // attachToRoot true appends the text buttons to layoutRight in place.
        inflater.inflate(R.layout.right_layout_two_text_button, layoutRight, true);
        
        // 得到控件
        viewText = (TextView) layoutRight.findViewById(R.id.view_right_layout_text);
        if (viewText != null)
            viewText.setOnClickListener(listener);
        
        // The second text button is also looked up inside layoutRight and wired to the same
        // listener.
        viewText2 = (TextView) layoutRight.findViewById(R.id.view_right_layout_text_2);
        if (viewText2 != null)
            viewText2.setOnClickListener(listener);
        
        
        // Inflated after the text buttons, so the icon comes last in the container's order.
        inflater.inflate(R.layout.right_layout_one_image_button, layoutRight, true);

        // 得到控件
        viewIcon = (ImageView) layoutRight.findViewById(R.id.view_right_layout_icon);
        if (viewIcon != null)
            viewIcon.setOnClickListener(listener);
    }
    
    public void setIcon(int resid)
    {
        if (viewIcon != null)
        {
            viewIcon.setImageResource(resid);
        }
    }
    
    /**
     * Returns null before init or when the icon view is absent.
     */
    public ImageView getIconView()
    {
        return viewIcon;
    }

    public void showIcon()
    {
        if (viewIcon != null)
        {
            viewIcon.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideIcon()
    {
        if (viewIcon != null)
        {
            viewIcon.setVisibility(View.GONE);
        }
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
     * Tags only the first text button; setTag2 tags the second.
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
     * The methods ending in 2 act on viewText2 the same way the ones above act on viewText.
     */
    public void setText2(int resid)
    {
        if (viewText2 != null)
        {
            viewText2.setText(resid);
        }
    }
    
    public void setText2(String text)
    {
        if (viewText2 != null)
        {
            viewText2.setText(text);
        }
    }
    
    public void setTag2(String tag)
    {
        if (viewText2 != null)
        {
            viewText2.setTag(tag);
        }
    }
    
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
