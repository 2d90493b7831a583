/*
 * Lists past and ongoing consults, one row per WeakHashMap, and opens the matching screen when a
 * row is tapped. Rows are recycled through a ViewHolder stored as the view tag. A serviceStatus of
 * 1 opens ChatActivity to continue the consult, 2 opens HistoricalConsultInfoActivity for the
 * finished one, and any other status makes the tap do nothing.
 */
package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.consultService.HistoricalConsultInfoActivity;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.photo.PhotoUtils;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MyHistoricalConsultListAdapter extends
		MyArrayListAdapter<WeakHashMap<String, Object>> {

	protected ListView listView;

	/**
	 * Backing list; while it is unset, getCount returns 0 and getItem returns null.
	 */
	private ArrayList<WeakHashMap<String, Object>> listData;

	private Activity activity;
	private LayoutInflater inflater;

	static class ViewHolder {

		RelativeLayout layout;

		ImageView ivHeadImage;

		TextView tvSickName;

		TextView waitTimeText;

		TextView tvBundleStatus;
	}

	public MyHistoricalConsultListAdapter(Activity context) {
		super(context);
		activity = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	public Object getItem(int position) {
		return listData == null ? null : listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setList(ArrayList<WeakHashMap<String, Object>> list) {
		listData = list;
		notifyDataSetChanged();
	}

	public ArrayList<WeakHashMap<String, Object>> getList() {
		return listData;
	}

	/**
	 * Copies the array into an ArrayList and delegates to setList(ArrayList), which calls
	 * notifyDataSetChanged; a null array throws.
	 */
	public void setList(WeakHashMap<String, Object>[] list) {
		ArrayList<WeakHashMap<String, Object>> arrayList = new ArrayList<WeakHashMap<String, Object>>(
				list.length);
		for (WeakHashMap<String, Object> t : list) {
			arrayList.add(t);
		}
		setList(arrayList);

	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder holder;

		// A recycled row keeps the previous item's views, so every field must be reset on every
		// bind. A serviceStatus other than 1 or 2 clears the status text.
		if (convertView != null) {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		} else {
			row = inflater
					.inflate(R.layout.historical_consult_list_item_layout, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) row.findViewById(R.id.layout_id);
			holder.ivHeadImage = (ImageView) row
					.findViewById(R.id.head_image_id);
			holder.tvSickName = (TextView) row.findViewById(R.id.sick_name_id);
			holder.waitTimeText = (TextView) row
					.findViewById(R.id.end_time_text_id);
			holder.tvBundleStatus = (TextView) row
					.findViewById(R.id.bundle_status_tip_id);
			// Storing the holder lets the recycled branch above find its views with getTag.
			row.setTag(holder);
		}

		final WeakHashMap<String, Object> map = listData.get(position);

		final String sickAccount = (String) map.get("userAccount");
		final String serviceLogId = (String) map.get("serviceLogId");
		final String sickName = (String) map.get("sickName");
		final String sickHead = (String) map.get("sickHead");
		// serviceStatus is unboxed from an Integer, so the key must be present or a
		// NullPointerException follows.
		final int serviceStatus = (Integer) map.get("serviceStatus");
		if (serviceStatus == 1) {
			holder.tvBundleStatus.setText("处理中");
		} else if (serviceStatus == 2) {
			holder.tvBundleStatus.setText("已结束");
		} else {
			holder.tvBundleStatus.setText("");
		}
		// The end time goes into the view held as waitTimeText. When it is empty or null the view
		// becomes INVISIBLE rather than GONE, so the row keeps its layout space.
		String waitTime = (String) map.get("endTime");
		holder.tvSickName.setText(sickName);
		PhotoUtils.showImageRound(holder.ivHeadImage, sickHead);
		if (!TextUtils.isEmpty(waitTime)) {
			holder.waitTimeText.setVisibility(View.VISIBLE);
			holder.waitTimeText.setText(waitTime);
		} else {
			holder.waitTimeText.setVisibility(View.INVISIBLE);
		}

		// Each bind replaces the listener, so a recycled row never acts on a previous item's map.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int evaluateStatus = (Integer) map.get("serviceStatus");
				String userJid = (String) map.get("userAccount");
				String alias = (String) map.get("sickName");
				String avatarUrl = (String) map.get("sickHead");
				String serviceLogId = (String) map.get("serviceLogId");
				// The branch uses serviceStatus captured at bind time. evaluateStatus is reread
				// from the map at click time and is sent only to the history screen. Both branches
				// fix service_type to "zx".
				if (serviceStatus == 1) {
					Intent intent = new Intent(activity, ChatActivity.class);
					Uri userNameUri = Uri.parse(sickAccount);
					intent.setData(userNameUri);
					intent.putExtra("alias", sickName);
					intent.putExtra("avatar", sickHead);
					intent.putExtra("service_id", serviceLogId);
					intent.putExtra("service_type", "zx");
					intent.putExtra("service_status", "1");
					activity.startActivity(intent);
				} else if (serviceStatus == 2) {
					Intent intent = new Intent(activity,
							HistoricalConsultInfoActivity.class);
					Uri userNameUri = Uri.parse(userJid);
					intent.setData(userNameUri);
					intent.putExtra("alias", alias);
					intent.putExtra("avatar", avatarUrl);
					intent.putExtra("service_id", serviceLogId);
					intent.putExtra("service_type", "zx");
					// The Integer status is concatenated to a String, so 2 becomes "2".
					intent.putExtra("service_status", evaluateStatus + "");
					activity.startActivity(intent);
				}

			}
		});

		return row;
	}

}
