/*
 * List adapter for alarm records. Each row shows one ZztjAlarmInfo's title, time and content. The
 * adapter keeps the caller's list reference rather than a copy, so a change to that list appears
 * after notifyDataSetChanged.
 */
package cn.sytalor.dc.activity.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.db.entitys.ZztjAlarmInfo;

import java.util.List;

/**
 * 告警历史列表：每行显示告警类型、告警时间和告警信息。
 * The list is the activity's own, so the activity fills it and calls notifyDataSetChanged.
 */
public class AlarmRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ZztjAlarmInfo> alarmInfos;

	public AlarmRecordAdapter(Context context, List<ZztjAlarmInfo> alarmInfos) {
		mInflater = LayoutInflater.from(context);
		this.alarmInfos = alarmInfos;
	}

	@Override
	public int getCount() {
		return alarmInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return alarmInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; rows have no separate stable id.
		return position;
	}

	/**
	 * Caches a row's three TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent; each new row then gets its holder attached as a tag.
			convertView = mInflater.inflate(R.layout.health_alarm_history_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.alarm_history_title);
			holder.time = (TextView) convertView.findViewById(R.id.alarm_history_time);
			holder.content = (TextView) convertView.findViewById(R.id.alarm_history_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled and new rows are both filled here, so a reused row never shows stale text.
		ZztjAlarmInfo alarmInfo = alarmInfos.get(position);
		holder.title.setText(alarmInfo.getMessageTitle());
		holder.time.setText(alarmInfo.getAtTime());
		holder.content.setText(alarmInfo.getMessageContent());
		return convertView;
	}
}
