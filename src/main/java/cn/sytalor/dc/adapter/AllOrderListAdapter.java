/*
 * Binds a list of order records, each a string-keyed map, to list rows that show an order number,
 * a service name and a price. Data comes in through setShopListDate, which does not refresh the
 * list, or through either setList, which does. getCount and getView both read that one stored
 * list. Each row keeps its text views in a ViewHolder stored as its tag, so a recycled row skips
 * the view lookups.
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

public class AllOrderListAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {

	private Activity activity;
	private ArrayList<WeakHashMap<String, Object>> listData;
	protected ListView listView;
	private LayoutInflater inflater;

	public AllOrderListAdapter(Activity context) {
		super(context);
		this.activity = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the list without calling notifyDataSetChanged, so an attached list shows the new data
	 * only after a later refresh.
	 */
	public void setShopListDate(ArrayList<WeakHashMap<String, Object>> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn before data is set.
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
	public void setList(ArrayList<WeakHashMap<String, Object>> list) {
		this.listData = list;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
		return this.listData;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setList(WeakHashMap<String, Object>[] list) {
		// Copies the array into a list sized to its length and passes it to the list overload,
		// which also refreshes. A null array throws here.
		ArrayList<WeakHashMap<String, Object>> arrayList = new ArrayList<WeakHashMap<String, Object>>(list.length);
		for (WeakHashMap<String, Object> t : list) {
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
		ViewHolder holder;
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.dc_order_item_layout, null);

			holder = new ViewHolder();
			holder.tvOrderNoText = (TextView) row.findViewById(R.id.order_text_id);
			holder.tvServiveNameText = (TextView) row.findViewById(R.id.service_text_id);
			holder.tvPriceText = (TextView) row.findViewById(R.id.price_text_id);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Every value is cast to String, so a value of another type under these keys throws
		// ClassCastException. A missing key gives null, which leaves the text empty.
		WeakHashMap<String, Object> map = listData.get(position);
		String orderNo = (String) map.get("orderNo");
		String price = (String) map.get("price");
		String orderTime = (String) map.get("orderTime");
		String serviceName = (String) map.get("serviceName");
		holder.tvOrderNoText.setText(orderNo);
		holder.tvPriceText.setText(price);
		holder.tvServiveNameText.setText(serviceName);

		return row;
	}

	static class ViewHolder {
		TextView tvOrderNoText;
		TextView tvServiveNameText;
		TextView tvPriceText;
	}

}
