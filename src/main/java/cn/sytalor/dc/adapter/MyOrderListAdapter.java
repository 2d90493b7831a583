/*
 * Shows order detail rows, each a map with a patient's name and mobile, the visit doctor, time and
 * address, and a numeric status. Data comes in through setList, which notifies, or through
 * setShopListDate, which only swaps the reference. getView fills a tag-cached ViewHolder, wraps
 * most values in format strings and turns the status code into a fixed label.
 */
package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 
 * 我的订单（详细信息）adapter
 * 
 */
public class MyOrderListAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {

	// 变量

	private ArrayList<WeakHashMap<String, Object>> listData;
	protected ListView listView;
	private Activity activity;
	private LayoutInflater inflater;

	public MyOrderListAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	// 装载的数据
	public void setShopListDate(ArrayList<WeakHashMap<String, Object>> shopListDate) {
		// Unlike setList, this does not call notifyDataSetChanged, so a list already on screen
		// keeps showing its old rows until something else notifies.
		this.listData = shopListDate;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is bound before data arrives.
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

	@SuppressWarnings("unchecked")
	public void setList(WeakHashMap<String, Object>[] datas) {
		// Copies the array into a list sized to its length and passes it to setList, which
		// notifies; a null array fails on datas.length.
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
		// A fresh row inflates the layout and looks up its six views once; a recycled row takes
		// its holder back from the tag.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.my_order_list_item_layout, null);
			holderTemp = new ViewHolder();
			holderTemp.tvSickNameText = (TextView) itemView.findViewById(R.id.sick_name_text_id);
			holderTemp.tvStatusText = (TextView) itemView.findViewById(R.id.status_text_id);
			holderTemp.tvSickPhoneText = (TextView) itemView.findViewById(R.id.phone_text_id);
			holderTemp.tvVisitDcNameText = (TextView) itemView.findViewById(R.id.visit_dc_name_text_id);
			holderTemp.tvVisitDcTimeText = (TextView) itemView.findViewById(R.id.visit_time_text_id);
			holderTemp.tvVisitDcAddressText = (TextView) itemView.findViewById(R.id.visit_address_text_id);
			itemView.setTag(holderTemp);
		} else {
			itemView = convertView;
			holderTemp = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = holderTemp;
		WeakHashMap<String, Object> item = listData.get(position);
		String sickName = (String) item.get("sickName");
		String sickMobile = (String) item.get("sickMobile");
		String visitTime = (String) item.get("visitTime");
		String visitAddress = (String) item.get("visitAddress");
		String visitDocName = (String) item.get("visitDocName");
		// status must be an Integer in every map, or unboxing throws; the string fields go into
		// the format calls unchecked.
		int status = (Integer) item.get("status");
		holder.tvSickNameText.setText(activity.getResources().getString(R.string.sick_name_tip, sickName));
		// The starting "0" stays on screen for any status other than 0, 1 or 2, so status 3 shows
		// "0".
		String visitDcStatus = "0";
		switch (status) {
		// Codes 0, 1 and 2 map to the not-visited, visited and cancelled labels.
		case 0:
			visitDcStatus = "未就诊";
			break;
		case 1:
			visitDcStatus = "已就诊";
			break;
		case 2:
			visitDcStatus = "已取消";
			break;
		default:
			break;
		}
		holder.tvStatusText.setText(visitDcStatus);
		holder.tvSickPhoneText.setText(activity.getResources().getString(R.string.sick_phone_tip, sickMobile));
		holder.tvVisitDcNameText.setText(activity.getResources().getString(R.string.visit_dc_name_tip, visitDocName));
		holder.tvVisitDcTimeText.setText(activity.getResources().getString(R.string.visit_time_tip, visitTime));
		holder.tvVisitDcAddressText.setText(activity.getResources().getString(R.string.visit_address_tip,
				visitAddress));
		return itemView;
	}

	/**
	 * 控件
	 */
	static class ViewHolder {
		TextView tvSickNameText;
		TextView tvStatusText;
		TextView tvSickPhoneText;
		TextView tvVisitDcNameText;
		TextView tvVisitDcTimeText;
		TextView tvVisitDcAddressText;
	}
}
