/*
 * Binds a list of goods, each a key/value map, to rows showing an image, name and price, plus a
 * button. The data is set through setList or setShopListDate and read by getCount, getItem and
 * getView. getView reuses rows through a ViewHolder stored as the row's tag. Pressing a row's
 * button passes that good's id, kept as the button's tag, to
 * RefreshGoodUISubject.notifyChangeGoodSoldOutState.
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
import cn.sytalor.dc.util.RefreshGoodUISubject;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AlreadyPutAwayGoodAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {
	
	private ArrayList<WeakHashMap<String, Object>> healthyMallListData;
	protected ListView listView;
	private LayoutInflater inflater;
	private Activity activity;
	
	public AlreadyPutAwayGoodAdapter(Activity context) {
		super(context);
		activity = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Unlike setList, this does not call notifyDataSetChanged, so refreshing the view is left to
	 * the caller.
	 */
	public void setShopListDate(ArrayList<WeakHashMap<String, Object>> listData) {
		healthyMallListData = listData;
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
		// The id is the position itself, so it follows the row and not the good.
		return position;
	}

	@Override
	public void setList(ArrayList<WeakHashMap<String, Object>> list) {
		healthyMallListData = list;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
		return healthyMallListData;
	}

	@Override
	public void setList(WeakHashMap<String, Object>[] list) {
		// Copies the array into a new list and delegates to the list overload, which also
		// notifies; a null array throws at list.length.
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
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = inflater.inflate(R.layout.already_put_away_adapter_layout,	null);

			holder = new ViewHolder();
			holder.ivPutAwayImage = (ImageView) row.findViewById(R.id.goods_list_child_image_id);
			holder.tvPutAwayName = (TextView) row.findViewById(R.id.mall_goods_sold_name_id);
			holder.tvPutAwayPrice = (TextView) row.findViewById(R.id.mall_goods_sold_price_id);
			holder.tvSoldOutBtn = (TextView) row.findViewById(R.id.sold_out_btn_id);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Each map must hold "goodId", "goodName", "goodcurrentPrice" and "photoPath"; the price
		// is unboxed to double, so a missing price throws NullPointerException.
		WeakHashMap<String, Object> map = healthyMallListData.get(position);
		final String id = (String) map.get("goodId");
		String name = (String)map.get("goodName");
		double goodsPrice = (Double)map.get("goodcurrentPrice");
		String picUrl = (String)map.get("photoPath");

		// A null or blank path sets the placeholder explicitly, so a recycled row never keeps the
		// previous good's image.
		if (picUrl != null && picUrl.trim().length() > 0) {
			PhotoUtils.showImage(holder.ivPutAwayImage, picUrl, R.drawable.e_watermark);
		} else {
			holder.ivPutAwayImage.setImageResource(R.drawable.e_watermark);
		}
		
		holder.tvPutAwayName.setText(name);
		holder.tvPutAwayPrice.setText(getContent(goodsPrice));
		// The listener reads the id from the clicked view's tag, and both the tag and the listener
		// are set again on every bind.
		holder.tvSoldOutBtn.setTag(id);
		holder.tvSoldOutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = (String)v.getTag();
				RefreshGoodUISubject.getInstance().notifyChangeGoodSoldOutState(id);
			}
		});
		return row;
	}
	
	
	private String getContent(double price) {

		// String.valueOf gives e.g. "12.5" for 12.5 and "10.0" for 10.0, which is put into the
		// price-unit format string.
		return activity.getResources().getString(R.string.service_of_good_price_unit, String.valueOf(price));
	}
	
	/**
	 * Holds the row's child views so that getView looks them up only when it inflates a row.
	 */
	static class ViewHolder {
		ImageView ivPutAwayImage;
		TextView tvPutAwayName;
		TextView tvPutAwayPrice;
		TextView tvSoldOutBtn;
	}
}
