/*
 * Extends the recent-chat list so that requery also adds system messages, both to the rows and to
 * the returned new-message total.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;

/**
 * 首页消息列表的Adapter：最近联系人和群聊（RecentChatAdapter），
 * 设置了 setIncludeSystemMessage(true) 时再加上系统消息.
 */
public class HomeMyCircleAdapter extends RecentChatAdapter {

	public HomeMyCircleAdapter(Context context, String includeGroupName,
			String excludeGroupName) {
		super(context, includeGroupName, excludeGroupName);
	}

	/**
	 * 重新查询联系人、群聊和系统消息
	 * 
	 * @return 总新消息数量
	 */
	@Override
	public int requery() {
		int messages = super.requery();
		// querySystemMessage 在关闭系统消息时返回 0 且不改列表
		messages += querySystemMessage();
		// Notified again after querySystemMessage, which may change the list after the parent
		// requery has already notified.
		notifyDataSetChanged();
		return messages;
	}
}
