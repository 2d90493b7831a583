/*
 * Builds schedule rows from a list of maps, one row per entry, showing morning, afternoon and
 * night text plus a date and time split out of the entry's "time" value. The current year is
 * captured once at construction, and a row gets the highlighted background only when its date
 * matches TimeUtil.getDays() and the year passed in (changeable through setYears) equals that
 * captured year.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 清单 界面
 */
public class ScheduleAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, Object>> data;
	int years = 0,year = 0;
	Time time;
	private LayoutInflater mInflater;

	public ScheduleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int years) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		time = new Time();
		time.setToNow();
		this.year = time.year;
		this.years = years;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, so callers must index data
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated on every call and convertView is ignored, so the highlight
		// background set below never leaks onto reused rows.
		View view = mInflater.inflate(R.layout.schedule_lv_item_view, null);
		LinearLayout itme_layout = (LinearLayout) view.findViewById(R.id.itme_layout);
		TextView itme_time_tv = (TextView) view
				.findViewById(R.id.itme_time_tv);
		TextView itme_date_tv = (TextView) view
				.findViewById(R.id.itme_date_tv);
		TextView itme_am_tv = (TextView) view
				.findViewById(R.id.itme_am_tv);
		TextView itme_pm_tv = (TextView) view
				.findViewById(R.id.itme_pm_tv);
		TextView itme_night_tv = (TextView) view
				.findViewById(R.id.itme_night_tv);
		HashMap<String, Object> map = data.get(position);
		itme_am_tv.setText("" + map.get("am")); // 上午
		itme_pm_tv.setText("" + map.get("pm")); // 下午
		itme_night_tv.setText("" + map.get("night")); // 晚上
		// The "time" value must contain a newline: "A\nB" puts A in the date view and B in the
		// time view, while a value without one makes str[1] throw.
		String[] str = ("" + map.get("time")).split("\n");
		itme_time_tv.setText(str[1]);
		itme_date_tv.setText(str[0]);
		TimeUtil timeUtil = new TimeUtil();
		if (str[0].equals(timeUtil.getDays()) && years==year) {
			itme_layout
					.setBackgroundResource(R.drawable.health_record_item_bg1); // 今天的颜色要区分背景
		}

		return view;
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already drawn keep their highlight until the
	 * list is redrawn.
	 */
	public void setYears(int years) {
		this.years = years;
	}
}
