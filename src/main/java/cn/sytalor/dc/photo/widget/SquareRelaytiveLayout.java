/*
 * Measures the RelativeLayout as a square whose side is the width that the parent offers.
 */
package cn.sytalor.dc.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 描述：规则的正方形的相对布局
 */
public class SquareRelaytiveLayout extends RelativeLayout {

    public SquareRelaytiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelaytiveLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wid = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec becomes an exact copy of the width, so a width of 300 px lays the
        // children out in a 300 by 300 box.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(wid, MeasureSpec.EXACTLY);
        setMeasuredDimension(wid, wid);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
