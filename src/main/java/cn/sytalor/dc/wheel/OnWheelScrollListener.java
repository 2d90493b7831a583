package cn.sytalor.dc.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted(WheelView) method is called when a wheel starts to
 * scroll. The onScrollingFinished(WheelView) is called when a wheel finishes
 * scrolling
 * </p>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * 
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
