/*
 * Shows appointment slot rows, each a map, with a time range, price, remaining count, period text,
 * date, a delete icon and a call icon that switches the slot between two states on the server.
 * getView fills a tag-cached ViewHolder and gives the call icon a click listener. The listener
 * reads the icon's tag and calls getNumberListFromServer. On success its callback sets the icon
 * and tag, writes numberRegStatus into every map with the same numberId and notifies the adapter.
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
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.ChangeRegInfoStatus;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 我的listView适配器
 * 
 */
public class MyNumberListAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {

	// 变量
	private ArrayList<WeakHashMap<String, Object>> listData;
	protected ListView listView;
	private LayoutInflater inflater;

	/**
	 * Serves as the inflater's context and as the source of string resources, toasts and the HTTP
	 * helper.
	 */
	private Activity activity;

	public MyNumberListAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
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
		// Keeps the caller's list reference, so the success callback below later edits these same
		// maps in place.
		listData = datas;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
		return listData;
	}

	@SuppressWarnings("unchecked")
	public void setList(WeakHashMap<String, Object>[] datas) {
		// Copies the array into a list sized to its length and passes it to the other setList,
		// which also notifies; a null array fails on datas.length.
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
		// A fresh row inflates the layout and looks up its seven views once; a recycled row takes
		// its holder back from the tag.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.number_list_item_layout, null);
			holderTemp = new ViewHolder();
			holderTemp.ivCallImage = (ImageView) itemView.findViewById(R.id.is_can_call_image_id);
			holderTemp.tvNumberTime = (TextView) itemView.findViewById(R.id.time_text_id);
			holderTemp.tvNumberPrice = (TextView) itemView.findViewById(R.id.number_price_id);
			holderTemp.tvLeaveNum = (TextView) itemView.findViewById(R.id.number_total_num_id);
			holderTemp.tvNumberDuan = (TextView) itemView.findViewById(R.id.number_duan_id);
			holderTemp.tvNumberDate = (TextView) itemView.findViewById(R.id.number_date_id);
			holderTemp.ivDeleteNumber = (ImageView) itemView.findViewById(R.id.delete_this_number_id);
			itemView.setTag(holderTemp);
		} else {
			itemView = convertView;
			holderTemp = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = holderTemp;
		WeakHashMap<String, Object> item = listData.get(position);

		// id, canDel and canStop are final because the click listener created below captures them;
		// each rebind makes a new listener holding this row's values.
		final String id = (String) item.get("numberId");
		String endTime = (String) item.get("numberEndTime");
		String isTimeReg = (String) item.get("numberIsTimeReg");
		// Each map must carry numberLeaveCount, numberTotalCount, numberCanDel and numberCanStop
		// as Integer and numberPrice as Double. numberIsTimeReg and numberRegStatus must be
		// non-null Strings, since equals is called on them.
		int leaveCount = (Integer) item.get("numberLeaveCount");
		String regStatus = (String) item.get("numberRegStatus");
		String startTime = (String) item.get("numberStartTime");
		String timeFlagText = (String) item.get("numberTimeFlagText");
		String date = (String) item.get("numberRegDate");
		int totalCount = (Integer) item.get("numberTotalCount");

		final int canDel = (Integer) item.get("numberCanDel");
		final int canStop = (Integer) item.get("numberCanStop");
		double price = (Double) item.get("numberPrice");

		// Only "1" shows the time line, filled from start and end time; any other value uses GONE,
		// so the line takes no space.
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
			// INVISIBLE rather than GONE keeps the delete icon's space in the layout.
			holder.ivDeleteNumber.setVisibility(View.INVISIBLE);
		}
		holder.tvNumberPrice.setText(getContent(price));
		// Remaining over total, e.g. leaveCount 3 and totalCount 10 pass "3" and "10" to the
		// format string.
		holder.tvLeaveNum.setText(activity.getResources().getString(R.string.base_service_number_num_unit,
				String.valueOf(leaveCount), String.valueOf(totalCount)));
		holder.tvNumberDuan.setText(timeFlagText);
		holder.tvNumberDate.setText(date);

		// Status "1" pairs out_call_icon with tag 1; any other value, including "0", pairs
		// stop_call_icon with tag 0. The click handler reads this tag.
		if (regStatus.equals("1")) {
			holder.ivCallImage.setImageResource(R.drawable.out_call_icon);
			holder.ivCallImage.setTag(1);
		} else {
			holder.ivCallImage.setImageResource(R.drawable.stop_call_icon);
			holder.ivCallImage.setTag(0);
		}
		holder.ivCallImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row whose canStop is not 1 sends no request and shows a toast instead.
				if (canStop == 1) {
					// The state comes from the tag, which a rebind sets from the row's map and a
					// successful request updates together with the map.
					int tag = (Integer) v.getTag();
					if (tag == 1) {
						getNumberListFromServer(id, "1", holder.ivCallImage);
					} else {
						getNumberListFromServer(id, "0", holder.ivCallImage);
					}
				} else {
					String showText = activity.getString(R.string.base_service_no_stop_call_tip);
					ToolUtil.showShortToast(activity, showText);
				}
			}
		});

		return itemView;
	}

	/**
	 * 
	 * @param price
	 * @return
	 */
	private String getContent(double price) {
		// String.valueOf prints the double in Java's form, so 25 becomes "25.0" and 12.5 becomes
		// "12.5" before it goes into the price format.
		return activity.getResources().getString(R.string.service_of_good_price_unit, String.valueOf(price));
	}

	/**
	 * 号源暂停接口
	 */
	private void getNumberListFromServer(final String id, final String flag, final ImageView v) {
		// Each click builds a new helper and request; flag and the image view are final so the
		// callback can use them.
		AsyncHttpClientUtils httpClientUtils = new AsyncHttpClientUtils(activity, false);
		ChangeRegInfoStatus c = new ChangeRegInfoStatus(id, flag);
		// Posts a ChangeRegInfoStatus made from the slot id and flag to the changeRegInfoStatus
		// path; the listener set next receives the outcome.
		httpClientUtils.httpPost(null, "/hrs/servlet/changeRegInfoStatus", c);
		httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

			@Override
			public void onResult(boolean success, String jsonResult, AsyncHttpClientUtils.PagingResult pagingResult) {
				// On failure the icon and tag stay as they were. Flag "1" ends with stop_call_icon
				// and tag 0, flag "0" with out_call_icon and tag 1, so the next click sends the
				// opposite flag. numberRegStatus in the row's map is updated too and the list is
				// rebound, so every shown view matches its own row.
				if (success) {
					if (flag.equals("1")) {
						v.setImageResource(R.drawable.stop_call_icon);
						v.setTag(0);
					} else {
						v.setImageResource(R.drawable.out_call_icon);
						v.setTag(1);
					}
					if (listData != null) {
						for (WeakHashMap<String, Object> row : listData) {
							if (id != null && id.equals(row.get("numberId"))) {
								row.put("numberRegStatus", flag.equals("1") ? "0" : "1");
							}
						}
						notifyDataSetChanged();
					}
				}

			}
		});
	}

	/**
	 * 控件
	 */
	static class ViewHolder {
		TextView tvNumberTime;
		TextView tvNumberPrice;
		TextView tvLeaveNum;
		TextView tvNumberDuan;
		TextView tvNumberDate;
		ImageView ivDeleteNumber;
		ImageView ivCallImage;

	}
}
