/*
 * Extends ListView so that a downward drag which starts while the list is at its top calls
 * OnRefreshListener.onRefresh on release, when the finger ends more than pullDistance below where
 * it went down.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 聊天消息列表：停在最上面时向下拉，松手后通知 {@link OnRefreshListener} 加载更早的消息。
 */
public class ChatListView extends ListView {

	/**
	 * 下拉加载更早消息的回调。
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 下拉多远（像素）算一次下拉 */
	private final int pullDistance;
	private OnRefreshListener onRefreshListener;
	/** 按下时列表在最上面时的按下位置，否则为 -1 */
	private float downY = -1;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four times the platform touch slop, so taps and small jitters don't count as a pull.
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 在分发处看手势：按下的若是某条消息，后面的移动和松开不一定到得了列表自己的 onTouchEvent */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a press that began with the list not at its top; only touches that start at
			// the top can trigger a refresh.
			downY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > pullDistance && onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
			// Reset after every release so that the next gesture starts fresh.
			downY = -1;
			break;
		default:
			break;
		}
		// Every event is still passed on, so item clicks and normal scrolling keep working next to
		// the pull check.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		// At the top means the first row is shown with its top edge not cut off; an empty list
		// also counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	/**
	 * 一次加载结束：列表停在原处，不跳到最新一条。
	 */
	public void onRefreshComplete() {
	}
}
