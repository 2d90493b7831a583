/*
 * Adds a tappable text view and, after it, an icon view to the title bar's right-hand area, wiring
 * both to the single click listener given to init. init must run before any other method. Until
 * then, or if a view is missing from its inflated layout, that view's show, hide and set methods
 * do nothing, because each checks it for null first.
 */
package cn.sytalor.dc.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextAndImageTitleBar extends DoctorTitleBar {
    private ImageView viewIcon;
    private TextView viewText;
    
    /**
     * These equal the ids looked up in init, so a shared click listener can tell the icon from the
     * text by comparing the clicked view's id.
     */
    public static final int ID_RIGHT_LAYOUT_ICON =
        cn.sytalor.dc.R.id.view_right_layout_icon;
    public static final int ID_RIGHT_LAYOUT_TEXT =
        cn.sytalor.dc.R.id.view_right_layout_text;
    
    @Override
    public void init(Activity activity, View.OnClickListener listener) {
        super.init(activity, listener);

        LayoutInflater inflater = LayoutInflater.from(activity);
        
        LinearLayout layoutRight = (LinearLayout) activity
                .findViewById(cn.sytalor.dc.R.id.layout_right);
        // The container is made visible because both buttons live in it. Inflating with attach set
        // to true appends each layout in turn, so the text comes before the icon.
        layoutRight.setVisibility(View.VISIBLE);
        inflater.inflate(cn.sytalor.dc.R.layout.right_layout_one_text_button,
                layoutRight, true);

        viewText = (TextView) layoutRight
                .findViewById(cn.sytalor.dc.R.id.view_right_layout_text);
        if (null != viewText) {
            viewText.setOnClickListener(listener);
        }

        inflater.inflate(cn.sytalor.dc.R.layout.right_layout_one_image_button,
                layoutRight, true);

        // The lookup runs on the container after both inflations, so it returns the first view
        // with this id inside it.
        viewIcon = (ImageView) layoutRight
                .findViewById(cn.sytalor.dc.R.id.view_right_layout_icon);
        if (null != viewIcon) {
            viewIcon.setOnClickListener(listener);
        }
    }
    
    public void setIcon (int resid) {
        if (null != viewIcon) {
            viewIcon.setImageResource(resid);
        }
    }
    
    public ImageView getIconView () {
        return viewIcon;
    }
    
    public void showIcon () {
        if (null != viewIcon) {
            viewIcon.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideIcon () {
        if (null != viewIcon) {
            // GONE, unlike INVISIBLE, takes the view out of the container's layout, so it leaves
            // no gap.
            viewIcon.setVisibility (View.GONE);
        }
    }
    
    
    public void setText (int resid) {
        if (null != viewText) {
            viewText.setText(resid);
        }
    }
    
    public void setText (String text) {
        if (null != viewText) {
            viewText.setText(text);
        }
    }
    
    /**
     * The tag is stored on the text view only, not on the icon.
     */
    public void setTag (String tag) {
        if (null != viewText) {
            viewText.setTag(tag);
        }
    }
    
    public void showText () {
        if (null != viewText) {
            viewText.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideText () {
        if (null != viewText) {
            viewText.setVisibility (View.GONE);
        }
    }
}
