/*
 * Loads the doctor's services and products from the server, adds one checkbox row per item to a
 * LinearLayout, and collects the picked items into selectGoodListData. Tapping the save text
 * returns that list to the caller. onCreate shows loading text and sends the request; the reply
 * either hides the status text and builds the rows, or shows a no-data message. Service rows (type
 * 3) add or remove their SelectGoodBean when their checkbox changes. Product rows (type 2) show a
 * nested list of versions whose adapter receives the row's checkbox and the shared selection list.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.MyChooseGoodOrServiceListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.SearchDoctorServOrCommodity;
import cn.sytalor.dc.platform.bean.SelectGoodBean;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 套餐明细-选择商品或则服务
 */
public class AddPackageContentActivity extends BaseActivity {

    /**
     * Created in createTitleBar and used in onCreate after super.onCreate.
     */
    private OneTextTitleBar titleBar;

    /**
     * Shared with every product-row adapter and returned as the activity result.
     */
    private List<SelectGoodBean> selectGoodListData;
    /**
     * Holds only the adapter of the last product row built; each product row gets its own.
     */
    private MyChooseGoodOrServiceListAdapter myAttrAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.add_service_and_good_layout);
    }

    /**
     * Rows for the fetched items are appended here in server order.
     */
    @InjectView(R.id.good_and_service_layout_id)
    private LinearLayout mLayout;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.package_choose_good_or_service_title));
        String keyValue = getResources().getString(R.string.service_of_good_setting_attribute_save);
        titleBar.setText(keyValue);

        inflater = LayoutInflater.from(this);

        // Created before the request is sent, so every row and adapter writes to the same list.
        selectGoodListData = new ArrayList<SelectGoodBean>();
        showListViewData();
        getGoodByKeywordFromServer();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.view_right_layout_text: //保存
                Intent mIntent = new Intent();
                // The cast relies on the list being the ArrayList created in onCreate.
                mIntent.putParcelableArrayListExtra("AddServicesAndPackages", (ArrayList<? extends Parcelable>) selectGoodListData);  //添加商品集合
                // The caller has to check for result code 41 to read the "AddServicesAndPackages"
                // extra.
                setResult(41, mIntent);
                finish();
                break;
        }
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    private void getGoodByKeywordFromServer() {
        String doctorID = SharedPreferenceUtil.getString("doctorId", "");
        // Without a stored doctor ID no request is sent, and the loading text stays on screen.
        if (TextUtils.isEmpty(doctorID)) return;

        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, false);
        clientUtils.httpPost(null, "/chims/servlet/searchDoctorServOrCommodity", new SearchDoctorServOrCommodity(doctorID, Integer.MAX_VALUE, 1));
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String jsonStr, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    // A null or empty parse result is treated the same as a failed request.
                    List<SearchDoctorServOrCommodity.ServiceAndCommodityClass> soldOutList = GsonUtil.jsonArray2List(jsonStr, SearchDoctorServOrCommodity.ServiceAndCommodityClass.class);
                    if (soldOutList != null && soldOutList.size() > 0) {
                        //显示数据
                        showDataInfo();
                        // The status text is hidden first, then the rows are added.
                        updateSoldOutDataList(soldOutList);
                    } else {
                        showNoDataInfo();
                    }
                } else {
                    //没有数据
                    showNoDataInfo();
                }
            }
        });

    }

    //显示已上架商品
    private void updateSoldOutDataList(List<SearchDoctorServOrCommodity.ServiceAndCommodityClass> soldOutDatas) {
        for (int index = 0; index < soldOutDatas.size(); index++) {
            View view = inflater.inflate(R.layout.choose_good_or_service_item_layout, null);
            final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_id);
            TextView nameText = (TextView) view.findViewById(R.id.name_id);
            ImageView ivDirve = (ImageView) view.findViewById(R.id.driver_line_id);
            ListView lvList = (ListView) view.findViewById(R.id.list_id);

            SearchDoctorServOrCommodity.ServiceAndCommodityClass item = soldOutDatas.get(index);
            double price = item.getPrice();
            int type = item.getType();
            String name = item.getName();
            String id = item.getId();

            nameText.setText(name);

            // One bean per row carries the item's id, name, price and type.
            final SelectGoodBean beanSelect = new SelectGoodBean();
            beanSelect.setId(id);
            beanSelect.setName(name);
            beanSelect.setPrice(price);
            beanSelect.setType(type);

            List<SearchDoctorServOrCommodity.CommodityVersionBean> goodVersionList = item.getCommodityVersionBeans();

            // Checking adds this row's bean and unchecking removes the same instance, so the list
            // holds each service at most once.
            if (type == 3) { //3：服务
                lvList.setVisibility(View.GONE);
                ivDirve.setVisibility(View.GONE);

                checkbox.setClickable(true);
                //CheckBox选中事件
                checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        if (b) {
                            selectGoodListData.add(beanSelect);
                        } else {
                            selectGoodListData.remove(beanSelect);
                        }
                    }
                });

            } else if (type == 2) {  //2：商品
                lvList.setVisibility(View.VISIBLE);
                ivDirve.setVisibility(View.VISIBLE);
                // The user cannot tick the checkbox of a product row directly; the version adapter
                // is given the row's checkbox and the shared list.
                checkbox.setClickable(false);

                myAttrAdapter = new MyChooseGoodOrServiceListAdapter(this);
                myAttrAdapter.setList(goodVersionList, name, id, checkbox, selectGoodListData);

                lvList.setAdapter(myAttrAdapter);
                //让listview全部显示出来
                setListViewHeightBasedOnChildren(lvList);
            }
            // Rows of other types are still added, but their checkbox gets no listener.
            mLayout.addView(view);
        }
    }

    //让listview全部显示出来
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter or no items, the ListView keeps its layout height.
        if (listAdapter == null || listAdapter.getCount() == 0) return;

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each item is built and measured with measure(0, 0), that is, an unspecified size in
            // both directions.
            View listItem = listAdapter.getView(i, null, listView);
            // A null item view stops the sum early, so later items add nothing to the height.
            if (listItem == null) {
                break;
            }
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items. For example, 3 items of 60 px with a 1 px divider give
        // 180 + 2 = 182 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        listView.setLayoutParams(params);
    }

    // 该部分数据显示UI--start

    @InjectView(R.id.loading_or_nodata_id)
    private TextView tvLoadingText;

    /**
     * Replaces the loading text with the no-data message.
     */
    public void showNoDataInfo() {
        tvLoadingText.setText(getResources().getString(R.string.sys_no_data));
    }

    public void showListViewData() {
        tvLoadingText.setText(getResources().getString(R.string.sys_loading));
    }

    /**
     * Hides the status view entirely once data is shown.
     */
    public void showDataInfo() {
        tvLoadingText.setVisibility(View.GONE);
    }

    // 该部分数据显示UI--end

}
