/*
 * Binds a list of notice summaries to rows of ad_list_item using a view holder. getView inflates a
 * row only when no recycled view is given and caches its three text views in the row's tag. It
 * then fills title, content and send time from the item at that position.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.GetNoticesForYs;

import java.util.List;

/**
 * 已发送的通知（广告）列表adapter：每行显示标题、内容和发送时间
 */
public class AdListAdapter extends BaseAdapter {

	private Context context;
	private List<GetNoticesForYs.NoticeBriefInfo> list;

	public AdListAdapter(Context context, List<GetNoticesForYs.NoticeBriefInfo> list) {
		this.context = context;
		// The list is stored by reference, so the caller's later changes appear once
		// notifyDataSetChanged is called.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GetNoticesForYs.NoticeBriefInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the XML layout params without adding
			// the row; the list view attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.ad_list_item, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.ad_title_tv);
			holder.contentText = (TextView) convertView.findViewById(R.id.ad_content_tv);
			holder.dateText = (TextView) convertView.findViewById(R.id.ad_date_tv);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every call, so a recycled row never keeps text from its
		// previous item.
		GetNoticesForYs.NoticeBriefInfo info = getItem(position);
		holder.titleText.setText(info.getTitle());
		holder.contentText.setText(info.getContent());
		holder.dateText.setText(info.getSendTime());
		return convertView;
	}

	/**
	 * Static so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView dateText;
	}
}
