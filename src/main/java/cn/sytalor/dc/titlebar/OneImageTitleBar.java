/*
 * Extends the base title bar with one image button on the right. init shows the right container,
 * inflates the button into it and gives it the same click listener as the back area, so the
 * listener tells the two apart by ID_RIGHT_LAYOUT_ICON.
 */
package cn.sytalor.dc.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sytalor.dc.R;

public class OneImageTitleBar extends DoctorTitleBar
{
    public static final int ID_RIGHT_LAYOUT_ICON = R.id.view_right_layout_icon;
    
    private ImageView viewIcon;
    
    @Override
    public void init(Activity activity, View.OnClickListener listener)
    {
        super.init(activity, listener);
        
        // 导入视图
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layoutRight = (LinearLayout) activity.findViewById(R.id.layout_right);
        layoutRight.setVisibility(View.VISIBLE);
        // attachToRoot true adds the inflated button directly into layoutRight.
        inflater.inflate(R.layout.right_layout_one_image_button, layoutRight, true);
        
        // 得到控件
        viewIcon = (ImageView) layoutRight.findViewById(R.id.view_right_layout_icon);
        // If the layout has no such view, viewIcon stays null and every method below does nothing.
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
    
    public void hideIcon()
    {
        if (viewIcon != null)
        {
            viewIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns null before init or when the icon view is absent.
     */
    public ImageView getIconView()
    {
        return viewIcon;
    }
    
}
