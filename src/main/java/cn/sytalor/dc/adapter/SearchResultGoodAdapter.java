/*
 * Lists goods search results, each row showing a picture, name, price and two buttons whose tags
 * hold the good's id. Data arrives through setShopListDate, which does not refresh, or through
 * either setList, which refreshes. Button clicks do no work here; they pass the id, and for the
 * status button the row's status, to the RefreshGoodUISubject singleton, whose listeners act on
 * them.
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

public class SearchResultGoodAdapter extends MyArrayListAdapter<WeakHashMap<String, Object>>{
	
	private static final String KEY = "favourit_shop_list";

	  private LayoutInflater inflater;
	  
	/**listView实体类*/
	protected ListView listView;
	/**
	 * May be null before data is set; getCount then reports 0 and getItem returns null.
	 */
	private ArrayList<WeakHashMap<String, Object>> healthyMallListData;
	/**activity实体类*/
	private Activity activity;
	
	public SearchResultGoodAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
	
	/**
	 *@description 设置adapter数据
	 */
	public void setShopListDate(ArrayList<WeakHashMap<String, Object>> listData){
		// Only swaps the list; the caller must trigger notifyDataSetChanged, unlike setList.
		this.healthyMallListData = listData;
	}
	
	@Override
	public int getCount() {
		return healthyMallListData != null ? healthyMallListData.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return healthyMallListData == null ? null : (WeakHashMap<String, Object>)healthyMallListData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void setList(ArrayList<WeakHashMap<String, Object>> list) {
		this.healthyMallListData = list;
		this.notifyDataSetChanged();
	}

	@Override
	public ArrayList<WeakHashMap<String, Object>> getList() {
		return healthyMallListData;
	}

	@Override
	public void setList(WeakHashMap<String, Object>[] list) {
		// Copies the array into a sized list and hands it to the list overload so the view
		// refreshes; a null array throws here.
		ArrayList<WeakHashMap<String, Object>> arrayList = new ArrayList<WeakHashMap<String, Object>>(list.length);
		for (WeakHashMap<String, Object> t : list) {
			arrayList.add(t);
		}
		this.setList(arrayList);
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
	public View getView(int position, View convertView, ViewGroup parent){
		View row = convertView;
		ViewHolder holder;
		// Rows are recycled through the ViewHolder kept in the tag, so every field below must be
		// reset on each bind.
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
		final WeakHashMap<String,Object> map = healthyMallListData.get(position);
		final String id = (String) map.get("goodId");
		String name = (String) map.get("goodName");
		// Unboxing requires "goodcurrentPrice" to be a Double and "goodStatus" an Integer; a
		// missing key throws a NullPointerException.
		double goodsPrice = (Double) map.get("goodcurrentPrice");
		final int status = (Integer) map.get("goodStatus");
		String picUrl = (String) map.get("photoPath");
		if (null != picUrl && picUrl.trim().length() > 0) {
			PhotoUtils.showImage(holder.ivSoldOutImage, picUrl);
		} else {
			holder.ivSoldOutImage.setImageResource(R.drawable.e_watermark);
		}
		holder.tvSoldOutName.setText(name);
		holder.tvSoldOutPrice.setText(getContent(goodsPrice));
		holder.tvDeleteBtn.setTag(id);
		holder.tvPutAwayBtn.setTag(id);
		// Status 0 shows the delete button and the put-away label; 1 hides delete and shows the
		// sold-out label; any other value keeps whatever the recycled row last had.
		if (status == 0) {
			holder.tvDeleteBtn.setVisibility(View.VISIBLE);
			holder.tvPutAwayBtn.setText(activity.getResources().getString(R.string.service_of_good_put_away_btn_text));
		} else if (status == 1) {
			holder.tvDeleteBtn.setVisibility(View.GONE);
			holder.tvPutAwayBtn.setText(activity.getResources().getString(R.string.service_of_good_sold_out_btn_text));
		}

		// Listeners are reattached on each bind so the captured status matches this row; the id
		// comes from the tag set above.
		holder.tvPutAwayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				RefreshGoodUISubject.getInstance().notifySearchResultChangeStatusInfo(id, status);
		}
		});
		holder.tvDeleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				RefreshGoodUISubject.getInstance().notifySearchResultDeleteInfo(id);
			}
		});
		return row;
	}

	private String getContent(double price) {
		// Price is inserted with String.valueOf, so 12.5 becomes "12.5" and 10 becomes "10.0"
		// inside the unit string.
		return activity.getResources().getString(R.string.service_of_good_price_unit, String.valueOf(price));
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		/**商品图片*/
		ImageView	ivSoldOutImage;
		/**商品名称*/
		TextView		tvSoldOutName;
		/**商品price*/
		TextView		tvSoldOutPrice;
		/**删除*/
		TextView tvDeleteBtn;
		/**上架*/
		TextView tvPutAwayBtn;
	}
}
