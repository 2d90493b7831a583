/*
 * Takes raw touch events, tells whether a scale gesture is running, and reports gestures to an
 * OnGestureListener.
 */
package cn.sytalor.dc.photo.widget.gesture;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
