/*
 * ScrollView that reports each scroll offset change to at most one listener, passing itself so the
 * listener can read the position directly.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 每次滚动都通知 ScrollViewListener 的 ScrollView（商品详情页据此显示“回到顶部”）。
 */
public class ObservableScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView);
	}

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set it behaves as a plain ScrollView. Calling setScrollViewListener
		// again replaces the previous listener.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this);
		}
	}
}
