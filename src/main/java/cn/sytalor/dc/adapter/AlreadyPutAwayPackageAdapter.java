/*
 * Binds package records, each a string-keyed map, to rows with a thumbnail, a name, a formatted
 * price and a sold-out button. Data arrives through setShopListDate or the setList overloads and
 * is held in one list that getCount and getView read. Rows are recycled and keep their child views
 * in a ViewHolder tag. Tapping a row's button passes that row's package id to
 * notifyChangePackageSoldOutState on the RefreshPackageUISubject singleton.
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
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.RefreshPackageUISubject;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AlreadyPutAwayPackageAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {
	private Activity activity;
	private ArrayList<WeakHashMap<String, Object>> healthyMallListData;
	protected ListView listView;
	private LayoutInflater inflater;

	public AlreadyPutAwayPackageAdapter(Activity context) {
		super(context);
		this.activity = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Unlike setList, this does not call notifyDataSetChanged, so the list does not redraw on its
	 * own.
	 */
	public void setShopListDate(ArrayList<WeakHashMap<String, Object>> listData) {
		this.healthyMallListData = listData;
	}

	@Override
	public int getCount() {
		return healthyMallListData != null ? healthyMallListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return healthyMallListData == null ? null : healthyMallListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void setList(ArrayList<WeakHashMap<String, Object>> list) {
		// Replaces the stored list and tells the attached views to redraw.
		this.healthyMallListData = list;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
		return this.healthyMallListData;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setList(WeakHashMap<String, Object>[] list) {
		// Copies the array into a list and reuses the list overload. A null array throws on its
		// length.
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
			row = inflater.inflate(R.layout.already_put_away_adapter_layout, null);
			holder = new ViewHolder();
			holder.ivPutAwayImage = (ImageView) row.findViewById(R.id.goods_list_child_image_id);
			holder.tvPutAwayName = (TextView) row.findViewById(R.id.mall_goods_sold_name_id);
			holder.tvPutAwayPrice = (TextView) row.findViewById(R.id.mall_goods_sold_price_id);
			holder.tvSoldOutBtn = (TextView) row.findViewById(R.id.sold_out_btn_id);
			holder.tvTime = (TextView) row.findViewById(R.id.time_text_id);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		WeakHashMap<String, Object> map = healthyMallListData.get(position);
		final String id = (String) map.get("packageId");
		String name = (String) map.get("packageItemName");
		// The price is unboxed from a Double, so every map must hold a non-null Double under this
		// key. A missing value throws NullPointerException, and another boxed number type throws
		// ClassCastException.
		double goodsPrice = (Double) map.get("packageItemPrice");
		String time = (String) map.get("packageItemData");
		String picUrl = (String) map.get("packageThumpicPutAway");
		// A null or blank URL, such as "  ", falls back to the bundled placeholder. Both branches
		// set an image, so a recycled row always gets an image assigned for its current record.
		if (picUrl != null && picUrl.trim().length() > 0) {
			PhotoUtils.showImage(holder.ivPutAwayImage, picUrl);
		} else {
			holder.ivPutAwayImage.setImageResource(R.drawable.e_watermark);
		}
		holder.tvPutAwayName.setText(name);
		holder.tvPutAwayPrice.setText(getContent(goodsPrice));
		// The id is stored on the button's tag, and the listener reads it from the clicked view. A
		// tap therefore reports the id of the record the row is showing at that moment.
		holder.tvSoldOutBtn.setTag(id);
		holder.tvTime.setText(time);
		// INVISIBLE hides the time text but keeps its space in the row layout, unlike GONE.
		holder.tvTime.setVisibility(View.INVISIBLE);
		// Each bind installs a new listener, which replaces the one left from the row's previous
		// use.
		holder.tvSoldOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String id = (String) v.getTag();
				RefreshPackageUISubject.getInstance().notifyChangePackageSoldOutState(id);
			}
		});
		return row;
	}

	static class ViewHolder {
		ImageView ivPutAwayImage;
		TextView tvPutAwayName;
		TextView tvPutAwayPrice;
		TextView tvTime;
		TextView tvSoldOutBtn;
	}

	private String getContent(double price) {
		// Inserts the price, as text, into the price string resource. For example, 12.5 becomes
		// "12.5" and 12.0 becomes "12.0" inside that template.
		return activity.getResources().getString(R.string.service_of_good_price_unit, String.valueOf(price));
	}
}
