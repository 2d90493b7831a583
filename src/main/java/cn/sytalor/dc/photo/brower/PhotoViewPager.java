/*
 * Wraps ViewPager touch handling so that an exception thrown by the superclass while intercepting
 * or handling a touch is printed and does not propagate.
 */
package cn.sytalor.dc.photo.brower;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {


    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after the superclass threw; returning true reports the event as consumed by
        // the pager.
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in onInterceptTouchEvent, a failed superclass call still reports the event as
        // consumed.
        return true;
    }

}
