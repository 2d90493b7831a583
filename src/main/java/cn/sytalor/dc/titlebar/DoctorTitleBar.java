/*
 * Custom window title bar with a back area on the left and a left and a middle text view. init
 * sets it up and the setters update it afterwards; subclasses add buttons on the right.
 */
package cn.sytalor.dc.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

public class DoctorTitleBar
{
    /**
     * Lets the shared click listener recognize a tap on the back area by comparing the clicked
     * view's ID.
     */
    public static final int ID_BUTTON_BACK = R.id.layout_left;
    
    protected Activity activity;
    
    protected RelativeLayout viewBackLayout;
    protected TextView viewLeftText;

    protected TextView viewMiddleText;
    
    /**
     * Must run before the setters, which use the view fields assigned here; the lookups only find
     * views once setFeatureInt has placed the title layout.
     */
    public void init(Activity activity, View.OnClickListener listener)
    {
        this.activity = activity;
        
        // 自定义titlebar样式
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.doctor_title_bar_layout);
        
        // back事件
        viewBackLayout = (RelativeLayout) activity.findViewById(R.id.layout_left);
        viewBackLayout.setOnClickListener(listener); // 默认的menu事件只有返回
        
        // 得到控件
        viewLeftText = (TextView) activity.findViewById(R.id.title);
        viewMiddleText = (TextView) activity.findViewById(R.id.title_text);
    }

    public void setLeftText(String text)
    {
        viewLeftText.setText(text);
    }
    
    public void setTitle(String title)
    {
        viewMiddleText.setText(title);
    }
    
}
