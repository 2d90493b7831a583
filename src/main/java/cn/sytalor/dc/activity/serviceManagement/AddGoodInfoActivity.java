/*
 * Builds a list of commodity versions (model, type, stock, price) and returns it to the calling
 * screen. The list starts from the "goodInfos" extra or empty; clicking the bottom layout opens
 * AddGoodInfoItemActivity, and each item it sends back with result code 40 is appended and
 * redrawn. MyListViewAdapter reads and deletes from the same commodityVersionList field the
 * activity appends to, and each change is followed by notifyDataSetChanged. The title-bar action
 * refuses an empty list, otherwise returns it under "addGoodBaseInfos" with result code 30 and
 * finishes.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.platform.GetSellerCommodityDetail;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 录入商品信息界面
 * 
 */

public class AddGoodInfoActivity extends BaseActivity {

    /** 标题栏对象 */
    private OneTextTitleBar titleBar;

    /**
     * Backing list shared by the activity and MyListViewAdapter; every onCreate path assigns it an
     * ArrayList, which the cast in onClick relies on.
     */
    private List<GetSellerCommodityDetail.CommodityVersionList> commodityVersionList;
    private MyListViewAdapter adapter;

    @InjectView(R.id.lv_list_id)
    ListView mListView;

    @InjectView(R.id.add_good_info_bottom_id)
    RelativeLayout mFootViewLayout;

    @InjectView(R.id.add_foot_text_id)
    TextView mFootBottomText;

    @Override
    protected void setContentView() {
        setContentView(R.layout.add_good_info_layout_copy);
    }

    @Override
    protected DoctorTitleBar createTitleBar() {

        // Kept in titleBar so onCreate can set its right-hand text afterwards.
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.service_of_add_good_info_title));
        String text = getResources().getString(R.string.service_of_good_setting_attribute_save);
        titleBar.setText(text);
        mFootBottomText.setText(getResources().getString(R.string.service_of_bottom_add_good_info_text));
        // The adapter is built before the list is assigned; this works because it reads
        // commodityVersionList through the outer field on every call.
        adapter = new MyListViewAdapter(this);
        Intent intent = getIntent();
        if (intent != null) {
            commodityVersionList = intent.getParcelableArrayListExtra("goodInfos");
            // A missing or empty extra falls back to a new empty ArrayList, so later add and
            // remove calls always have a list to work on.
            if (commodityVersionList == null || commodityVersionList.size() == 0) {
                commodityVersionList = new ArrayList<GetSellerCommodityDetail.CommodityVersionList>();
            }

        } else {
            commodityVersionList = new ArrayList<GetSellerCommodityDetail.CommodityVersionList>();
        }
        mListView.setAdapter(adapter);
        setListener();
    }

    private void setListener() {
        mFootViewLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_right_layout_text:
                if (commodityVersionList == null) {
                    return;
                }
                // Saving with no rows shows a toast and keeps the screen open.
                if (commodityVersionList.size() == 0) {
                    String showText = getResources().getString(R.string.service_of_good_base_info_list_is_null);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }
                Intent data = new Intent();
                // The cast holds because both getParcelableArrayListExtra and the fallbacks in
                // onCreate yield an ArrayList.
                data.putParcelableArrayListExtra("addGoodBaseInfos", (ArrayList<? extends Parcelable>) commodityVersionList);
                setResult(30, data);
                finish();
                break;
            case R.id.add_good_info_bottom_id:
                Intent intent = new Intent(AddGoodInfoActivity.this, AddGoodInfoItemActivity.class);
                // Request code 1000 is not checked on return; onActivityResult filters by result
                // code alone.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 40, which AddGoodInfoItemActivity sets after checking its fields,
        // appends an item; a cancelled screen (result 0) leaves the list unchanged.
        if (40 == resultCode) {
            GetSellerCommodityDetail.CommodityVersionList commodityVersionList = data
                    .getParcelableExtra("addGoodBaseInfoItem");
            this.commodityVersionList.add(commodityVersionList);
            adapter.refreshListAdapter();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * List adapter over the outer commodityVersionList; count, items and ids all come straight
     * from that list, with the position used as id.
     */
    public class MyListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyListViewAdapter(Context mContext) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getItem(int position) {
            return commodityVersionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so fields left unset below keep the layout
            // defaults rather than values from another row.
            View view = mInflater.inflate(R.layout.add_good_info_item_layout, null);

            ImageView deleteGoodInfo = (ImageView) view.findViewById(R.id.delete_this_good_info_id);
            TextView typeText = (TextView) view.findViewById(R.id.type_content_id);
            TextView colorAndSizeText = (TextView) view.findViewById(R.id.color_and_size_text_id);
            TextView stockquantityText = (TextView) view.findViewById(R.id.stockquantity_text_id);
            TextView priceText = (TextView) view.findViewById(R.id.price_text_id);
            final GetSellerCommodityDetail.CommodityVersionList commodityVersionBean = commodityVersionList.get(position);

            String name = commodityVersionBean.getModel();
            if (!TextUtils.isEmpty(name))
                typeText.setText(name);

            String colorAndSize = commodityVersionBean.getType();
            if (!TextUtils.isEmpty(colorAndSize))
                colorAndSizeText.setText(colorAndSize);
            // Stock of zero or less and a price of exactly 0 leave their views at the layout
            // default; stock 5 shows "5", price 12.5 shows "12.5".
            int stockquantity = commodityVersionBean.getStockQuantity();
            if (stockquantity > 0)
                stockquantityText.setText(String.valueOf(stockquantity));
            double price = commodityVersionBean.getPrice();
            if (price != 0)
                priceText.setText(String.valueOf(price));

            deleteGoodInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the captured bean rather than by position, so a row built before
                    // earlier deletions still targets its own item; List.remove drops the first
                    // equal element.
                    commodityVersionList.remove(commodityVersionBean);
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public int getCount() {
            return commodityVersionList.size();
        }

        /**
         * Called by onActivityResult after appending a returned item.
         */
        public void refreshListAdapter() {
            notifyDataSetChanged();
        }
    }

    /**
     * True only when Integer.parseInt accepts str: "42" and "-7" pass, while "4.0", "", null and
     * values beyond int range fail.
     */
    public static boolean isInteger(String str) {
        boolean bool = false;
        try {
            Integer.parseInt(str);
            bool = true;
        } catch (NumberFormatException e) {

        }

        return bool;
    }

    /**
     * True only when Double.parseDouble succeeds and str contains a dot: "12.5" passes, "12" fails
     * here and "1e3" fails.
     */
    public static boolean isDouble(String str) {
        boolean bool = false;
         try {
            Double.parseDouble(str);
        
            if(str.contains(".")){
        		bool = true;
        	}
        	
        } catch(NumberFormatException e){}
         
        return bool;
    }

    /**
     * Accepts plain integers or dotted decimals, e.g. "12" through isInteger and "12.50" through
     * isDouble.
     */
    public static boolean isNumber(String str) {
        return isInteger(str) || isDouble(str);
    }
}
