/*
 * Wraps ViewPager's touch handling so that an exception thrown while intercepting or handling a
 * touch is printed and logged instead of reaching the caller.
 */
package cn.sytalor.dc.photo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        try {
            return super.onInterceptTouchEvent(arg0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("qh", "onInterceptTouch 缩放错误 getX超出");
        }
        // After a caught exception, the event is reported as intercepted.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        try {
            return super.onTouchEvent(arg0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("qh", "onTouch 缩放错误 getX超出");
        }
        // After a caught exception, the event counts as consumed, so it is not passed on.
        return true;
    }
}
