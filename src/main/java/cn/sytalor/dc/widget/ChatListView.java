package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天消息列表。
 * <p>
 * 聊天页面（ChatActivity、HistorcalDataChatActivity、HistoricalConsultInfoActivity）都实现了
 * {@link OnRefreshListener}，但没有一处把它交给列表，所以这里没有下拉加载的入口：
 * 列表就是普通的 ListView，{@link #onRefreshComplete()} 没有要收起的加载状态。
 */
public class ChatListView extends ListView {

	/**
	 * 下拉加载更早消息的回调。
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 一次加载结束：列表停在原处，不跳到最新一条。
	 */
	public void onRefreshComplete() {
	}
}
