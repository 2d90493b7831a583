/*
 * Measures the ImageView as a square whose side is the width that the parent offers.
 */
package cn.sytalor.dc.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描述：正方形的ImageView
 */
public class SquareXImageView extends ImageView {

    public SquareXImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareXImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int squareWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec becomes an exact copy of the width, so a width of 200 px gives a 200 by
        // 200 image area.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(squareWidth, MeasureSpec.EXACTLY);
        setMeasuredDimension(squareWidth, squareWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
