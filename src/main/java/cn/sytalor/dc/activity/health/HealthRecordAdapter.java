/*
 * Adapter that turns a list of string-keyed maps into rows of the health_records_list_item layout,
 * one row per map. Each row shows a record's date, hospital, record type and diagnosis on
 * alternating backgrounds, and getView recycles rows through a ViewHolder kept in the view tag.
 */
package cn.sytalor.dc.activity.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;

import java.util.List;
import java.util.Map;

public class HealthRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list object itself is stored, not a copy.
	 */
	private List<? extends Map<String, ?>> recordList;

	public HealthRecordAdapter(Context context,
			List<? extends Map<String, ?>> data) {
		mInflater = LayoutInflater.from(context);
		recordList = data;
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position at or past the end of the list.
		return position < recordList.size() ? recordList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the four child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView time;
		TextView hosiptal;
		TextView record_type;
		TextView diagnose;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.health_records_list_item,
					null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.hosiptal = (TextView) convertView.findViewById(R.id.hosiptal);
			holder.record_type = (TextView) convertView.findViewById(R.id.record_type);
			holder.diagnose = (TextView) convertView.findViewById(R.id.diagnose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each of the four keys read here must map to a non-null value, because toString is called
		// on it directly; a missing key throws NullPointerException.
		if (recordList.size() > 0) {
			holder.time.setText(recordList.get(position).get("operDate").toString());
			holder.hosiptal.setText(recordList.get(position).get("hospitalName").toString());
			holder.record_type.setText(recordList.get(position).get("typeName").toString());
			holder.diagnose.setText(recordList.get(position).get("diagName").toString());
			String id = recordList.get(position).get("name") + "," + recordList.get(position).get("id").toString() + "," 
					+ recordList.get(position).get("type").toString();
			// 实现界面间隔色
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.health_record_item_bg1);
			} else {
				convertView.setBackgroundResource(R.drawable.health_record_item_bg2);
			}

		}
		return convertView;
	}
}
