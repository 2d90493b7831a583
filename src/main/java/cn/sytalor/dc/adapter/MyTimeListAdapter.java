/*
 * Shows time-slot rows from maps with an optional time range, a price, a date and a delete icon.
 * Data arrives through either setList overload, and both replace the list and notify. getView
 * inflates the time-list layout, or reuses a recycled row with its tag-cached ViewHolder, then
 * reads the row's fields and sets four views. No click listener is attached.
 */
package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 我的listView适配器
 * 
 */
public class MyTimeListAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {

	// 变量
	private ArrayList<WeakHashMap<String, Object>> listData;
	protected ListView listView;
	private LayoutInflater inflater;

	private Activity activity;

	public MyTimeListAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is bound before setList runs.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData == null ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void setList(ArrayList<WeakHashMap<String, Object>> datas) {
		listData = datas;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
		return listData;
	}

	public void setList(WeakHashMap<String, Object>[] datas) {
		// Copies the array into a list sized to its length and passes it to the other setList,
		// which notifies; a null array fails on datas.length.
		ArrayList<WeakHashMap<String, Object>> arrayList = new ArrayList<WeakHashMap<String, Object>>(datas.length);
		for (WeakHashMap<String, Object> t : datas) {
			arrayList.add(t);
		}
		setList(arrayList);
	}

	@Override
	public ListView getListView() {
		return listView;
	}

	@Override
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderTemp = null;
		View itemView = null;
		// A fresh row inflates the layout and looks up its four views once; a recycled row takes
		// its holder back from the tag.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.time_list_item_layout, null);
			holderTemp = new ViewHolder();
			holderTemp.tvNumberTime = (TextView) itemView.findViewById(R.id.time_text_id);
			holderTemp.tvNumberPrice = (TextView) itemView.findViewById(R.id.number_price_id);
			holderTemp.tvNumberDate = (TextView) itemView.findViewById(R.id.number_date_id);
			holderTemp.ivDeleteNumber = (ImageView) itemView.findViewById(R.id.delete_this_number_id);
			itemView.setTag(holderTemp);
		} else {
			itemView = convertView;
			holderTemp = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = holderTemp;
		WeakHashMap<String, Object> item = listData.get(position);

		String id = (String) item.get("numberId");
		String endTime = (String) item.get("numberEndTime");
		String isTimeReg = (String) item.get("numberIsTimeReg");
		// These unboxing casts need numberLeaveCount, numberTotalCount, numberCanDel and
		// numberCanStop as Integer and numberPrice as Double. They all run before any view is set,
		// so a bad map throws before the row is changed.
		int leaveCount = (Integer) item.get("numberLeaveCount");
		String regStatus = (String) item.get("numberRegStatus");
		String startTime = (String) item.get("numberStartTime");
		String timeFlagText = (String) item.get("numberTimeFlagText");
		String date = (String) item.get("numberRegDate");
		int totalCount = (Integer) item.get("numberTotalCount");
		int canDel = (Integer) item.get("numberCanDel");
		int canStop = (Integer) item.get("numberCanStop");
		double price = (Double) item.get("numberPrice");

		// numberIsTimeReg must be non-null; "1" shows the start-to-end line and any other value
		// hides it with GONE.
		if (isTimeReg.equals("1")) {
			holder.tvNumberTime.setVisibility(View.VISIBLE);
			holder.tvNumberTime.setText(activity.getResources().getString(R.string.base_service_number_time_unit,
					startTime, endTime));
		} else {
			holder.tvNumberTime.setVisibility(View.GONE);
		}

		if (canDel == 1) {
			holder.ivDeleteNumber.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space in the layout, unlike GONE.
			holder.ivDeleteNumber.setVisibility(View.INVISIBLE);
		}
		holder.tvNumberPrice.setText(getContent(price));

		holder.tvNumberDate.setText(date);

		return itemView;
	}

	/**
	 * 
	 * @param price
	 * @return
	 */
	private String getContent(double price) {
		// String.valueOf prints the double in Java's form, e.g. 30 becomes "30.0", which then
		// fills the price format string.
		return activity.getResources().getString(R.string.service_of_good_price_unit, String.valueOf(price));
	}

	/**
	 * 控件
	 */
	static class ViewHolder {
		TextView tvNumberTime;
		TextView tvNumberPrice;
		TextView tvNumberDate;
		ImageView ivDeleteNumber;
	}
}
