/*
 * Binds a list of package maps to rows, each showing a thumbnail, name, price and two action
 * buttons. Rows whose status is "0" or "1" get their own button text and delete-button visibility.
 * The list comes in through setList, which refreshes the view, or through setShopListDate, which
 * does not. getView looks each row up by position and reuses recycled rows through a ViewHolder
 * kept in the row's tag.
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

import java.util.ArrayList;
import java.util.WeakHashMap;

public class SearchResultPackageAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>> {
	/**
	 * May be null before any data arrives; getCount and getItem treat null as an empty list.
	 */
	private ArrayList<WeakHashMap<String, Object>> healthyMallListData;
    protected ListView listView;
    private LayoutInflater inflater;
    private Activity activity;
    
	public SearchResultPackageAdapter(Activity context) {
		super(context);
		activity = context;
		inflater = LayoutInflater.from(context);
    }
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the list
	 * view itself; setList does refresh.
	 */
	public void setShopListDate(
	        ArrayList<WeakHashMap<String, Object>> listData) {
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
	public void setList(
	        ArrayList<WeakHashMap<String, Object>> list) {
	    healthyMallListData = list;
	    notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
	    return healthyMallListData;
	}
	/**
	 * Copies the array elements in order into a list sized to the array, then hands it to the list
	 * overload so the refresh happens once.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setList(
	        WeakHashMap<String, Object>[] list) {
	    ArrayList<WeakHashMap<String, Object>> arrayList = new ArrayList<WeakHashMap<String, Object>>(
	            list.length);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Only a freshly inflated row gets a new holder; a recycled row already carries one in its
		// tag, so the findViewById lookups run once per row view.
		if (row == null) {
			row = inflater.inflate(R.layout.already_sold_out_adapter_layout, null);
			holder = new ViewHolder();
			holder.ivSoldOutImage = (ImageView) row.findViewById(R.id.goods_list_child_image_id);
			holder.tvSoldOutName = (TextView) row.findViewById(R.id.mall_goods_sold_name_id);
			holder.tvSoldOutPrice = (TextView) row.findViewById(R.id.mall_goods_sold_price_id);
			holder.tvDeleteBtn = (TextView) row.findViewById(R.id.delete_this_good_id);
			holder.tvPutAwayBtn = (TextView) row.findViewById(R.id.put_away_btn_id);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		WeakHashMap<String, Object> map = healthyMallListData.get(position);
		String id = (String) map.get("packageId");
		String name = (String) map.get("packageItemName");
		// Unboxing needs a Double under this key; a missing value throws NullPointerException, and
		// a value of another type throws ClassCastException.
		double goodsPrice = (Double)map.get("packageItemPrice");
		String picUrl = (String) map.get("packageThumpicSoldOut");
		String status = (String) map.get("packageItemStatus");
		// The status must be an integer string, or Integer.valueOf throws NumberFormatException.
		int sort = Integer.valueOf(status);

		// The image is loaded only when the URL has non-whitespace text; otherwise the image view
		// keeps whatever it showed before.
		if (picUrl == null || picUrl.trim().length() <= 0) {
			
		} else {
			PhotoUtils.showImage(holder.ivSoldOutImage, picUrl);
		}
		holder.tvSoldOutName.setText(name);
		holder.tvSoldOutPrice.setText(getContent(goodsPrice));
		// The package id is stored on both buttons so click handlers read it from the clicked view
		// rather than from a captured position.
		holder.tvDeleteBtn.setTag(id);
		holder.tvPutAwayBtn.setTag(id);
		// Any status other than "0" or "1" changes neither button, so a recycled row keeps its
		// previous text and visibility.
		if (status.equals("0")) {// 已下架
			holder.tvDeleteBtn.setVisibility(View.VISIBLE);
			holder.tvPutAwayBtn.setText(activity.getResources().getString(R.string.service_of_good_put_away_btn_text));
		} else if (status.equals("1")) {// 正在销售
			holder.tvDeleteBtn.setVisibility(View.GONE);
			holder.tvPutAwayBtn.setText(activity.getResources().getString(R.string.service_of_good_sold_out_btn_text));
		}
		holder.tvPutAwayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = (String)v.getTag();
			}
		});
		holder.tvDeleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = (String)v.getTag();
			}
		});
		return row;
	}
	
	/**
	 * Turns the price into text with String.valueOf, so 12.5 becomes "12.5", and puts it into the
	 * price-unit format string.
	 */
	private String getContent(double price){
		return activity.getResources().getString(R.string.service_of_good_price_unit, String.valueOf(price));
	}
	
	static class ViewHolder {
		ImageView ivSoldOutImage;
		TextView tvSoldOutName;
		TextView tvSoldOutPrice;
		TextView tvDeleteBtn;
		TextView tvPutAwayBtn;
	}
	
}
