/*
 * Feeds a chat-style feedback list from a caller-owned list of SuggestMsgEntity. getItemViewType
 * and getViewTypeCount split rows into two recycle pools by getMsgType, so getView picks the left
 * or right layout only when inflating and afterwards reuses views through a ViewHolder.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.bean.SuggestMsgEntity;

import java.util.List;

/**
 * 意见反馈的消息列表：客服的消息在左（chat_item_left），用户的在右（chat_item_right），
 * 显示时间、名称和内容。
 */
public class SuggestViewAdapter extends BaseAdapter {

	/**
	 * getMsgType true maps to TYPE_MANAGER and the left layout; both values must stay within
	 * 0..getViewTypeCount()-1.
	 */
	private static final int TYPE_MANAGER = 0;
	private static final int TYPE_CUSTOMER = 1;

	private List<SuggestMsgEntity> msgList;
	private LayoutInflater mInflater;

	public SuggestViewAdapter(Context context, List<SuggestMsgEntity> msgList) {
		// The list is held, not copied; changes made by the caller show after
		// notifyDataSetChanged.
		this.msgList = msgList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return msgList.get(position).getMsgType() ? TYPE_MANAGER : TYPE_CUSTOMER;
	}

	@Override
	public int getViewTypeCount() {
		// Two pools keep a recycled left layout from being reused for a right-side message.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestMsgEntity entity = msgList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			if (entity.getMsgType()) {
				convertView = mInflater.inflate(R.layout.chat_item_left, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.chat_item_right, parent, false);
			}
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.datetime);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.chat_content);
			convertView.setTag(holder);
		} else {
			// A recycled view always comes from the same type pool, so its holder matches the
			// layout.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(entity.getDate());
		holder.name.setText(entity.getName());
		holder.content.setText(entity.getText());
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView name;
		TextView content;
	}
}
