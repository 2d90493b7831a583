/*
 * Horizontal scroller that forwards every scroll change, after its own handling, to each
 * registered listener in registration order, so other views can mirror its offset. Listeners are
 * only ever added here, and a listener added twice is called twice.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动条：滚动位置变化时通知所有登记的观察者，
 * 这样表头和列表每一行的横向滚动条可以一起滚动（见 UrineAnalysisAdapter）。
 */
public class MyHScrollView extends HorizontalScrollView {

	private final List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : mListeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * 登记一个滚动观察者，本滚动条每次滚动都会通知它
	 */
	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		mListeners.add(listener);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
