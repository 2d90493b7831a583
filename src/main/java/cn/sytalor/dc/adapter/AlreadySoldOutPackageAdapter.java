/*
 * Binds package records to rows with a thumbnail, a name, a formatted price, a put-away button and
 * a delete button. Records are string-keyed maps held in one list, which is filled by
 * setShopListDate or the setList overloads and read by getCount and getView. Recycled rows keep
 * their child views in a ViewHolder tag. Each button sends its row's package id to the
 * RefreshPackageUISubject singleton: put-away goes to notifyChangePackagePutAwayState and delete
 * goes to notifyChangePackageDeleteInfo.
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

public class AlreadySoldOutPackageAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {

	private Activity activity;
	private ArrayList<WeakHashMap<String, Object>> healthyMallListData;
	protected ListView listView;
	private LayoutInflater inflater;

	public AlreadySoldOutPackageAdapter(Activity context) {
		super(context);
		this.activity = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Sets the list without notifyDataSetChanged, so an attached list keeps its old rows until
	 * something refreshes it.
	 */
	public void setShopListDate(ArrayList<WeakHashMap<String, Object>> listData) {
		this.healthyMallListData = listData;
	}

	@Override
	public int getCount() {
		// A list that was never set reports zero rows, so getView is not asked for any.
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
		// The list is stored as given, not copied, so later changes the caller makes to it show on
		// the next redraw.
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
		// Builds a list of the same length from the array and delegates to the list overload,
		// which also triggers the redraw.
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
			row = inflater.inflate(R.layout.already_sold_out_adapter_layout, null);
			holder = new ViewHolder();
			holder.ivSoldOutImage = (ImageView) row.findViewById(R.id.goods_list_child_image_id);
			holder.tvSoldOutName = (TextView) row.findViewById(R.id.mall_goods_sold_name_id);
			holder.tvSoldOutPrice = (TextView) row.findViewById(R.id.mall_goods_sold_price_id);
			holder.tvDeleteBtn = (TextView) row.findViewById(R.id.delete_this_good_id);
			holder.tvPutAwayBtn = (TextView) row.findViewById(R.id.put_away_btn_id);
			holder.tvTime = (TextView) row.findViewById(R.id.time_text_id);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		WeakHashMap<String, Object> map = healthyMallListData.get(position);
		final String id = (String) map.get("packageId");
		String name = (String) map.get("packageItemName");
		// The stored price must be a non-null Double. Null fails when it is unboxed, and any other
		// type fails the cast.
		double goodsPrice = (Double) map.get("packageItemPrice");
		String picUrl = (String) map.get("packageThumpicSoldOut");
		String time = (String) map.get("packageItemData");

		// A null URL, or one made only of spaces, shows the placeholder drawable instead of
		// loading an image.
		if (picUrl != null && picUrl.trim().length() > 0) {
			PhotoUtils.showImage(holder.ivSoldOutImage, picUrl);
		} else {
			holder.ivSoldOutImage.setImageResource(R.drawable.e_watermark);
		}

		holder.tvSoldOutName.setText(name);
		holder.tvSoldOutPrice.setText(getContent(goodsPrice));
		// Both buttons carry the same package id in their tags. Their listeners read it back from
		// the clicked view, so a recycled row never reports the id of a record it showed earlier.
		holder.tvDeleteBtn.setTag(id);
		holder.tvPutAwayBtn.setTag(id);
		holder.tvTime.setText(time);
		// INVISIBLE keeps the time text's space in the layout while hiding it.
		holder.tvTime.setVisibility(View.INVISIBLE);
		// These listeners are recreated on every bind and replace the previous ones on a recycled
		// row.
		holder.tvPutAwayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String id = (String) v.getTag();
				RefreshPackageUISubject.getInstance().notifyChangePackagePutAwayState(id);
			}
		});
		holder.tvDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String id = (String) v.getTag();
				RefreshPackageUISubject.getInstance().notifyChangePackageDeleteInfo(id);
			}
		});

		return row;
	}

	static class ViewHolder {
		ImageView ivSoldOutImage;
		TextView tvSoldOutName;
		TextView tvSoldOutPrice;
		TextView tvTime;
		TextView tvPutAwayBtn;
		TextView tvDeleteBtn;
	}

	private String getContent(double price) {
		// The price goes through String.valueOf before it fills the resource template, so 30.0
		// appears as "30.0".
		return activity.getResources().getString(R.string.service_of_good_price_unit, String.valueOf(price));
	}
}
