/*
 * Shows a doctor's service packages in two paged lists, one on each view-pager page, fetched from
 * the getServicePackageList servlet with status "1" for the put-away page and "2" for the sold-out
 * page. Each list keeps its own row maps, page counter, total count and in-flight flag. A load
 * always advances the page counter before posting the request. The response callback turns items
 * into row maps, appends them and switches a ViewFlipper to the list or to the no-data child. Tab
 * clicks, pull-to-refresh, load-more, onResume and the observer callbacks all go through the same
 * refresh or next-page methods, while state changes are posted to a second servlet and, on
 * success, reload one list.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.AlreadyPutAwayPackageAdapter;
import cn.sytalor.dc.adapter.AlreadySoldOutPackageAdapter;
import cn.sytalor.dc.adapter.MainAdapter;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetServicePackageList;
import cn.sytalor.dc.platform.UpdateProductStatus;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.RefreshChangePackageUIObserver;
import cn.sytalor.dc.util.RefreshChangePackageUISubject;
import cn.sytalor.dc.util.RefreshPackageUIObserver;
import cn.sytalor.dc.util.RefreshPackageUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.CustomerViewPager;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyPackageServicePutAwayListView;
import cn.sytalor.dc.widget.MyPackageServiceSoldOutListView;
import cn.sytalor.dc.widget.ServiceFragmentOfGoodTabButton;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

/**
 * Registered with both refresh subjects from onViewCreated until onDestroy, so calls from
 * elsewhere can reload the put-away list or change a package's state here.
 */
public class PackageServiceFragment extends BaseFragment implements View.OnClickListener, RefreshPackageUIObserver, RefreshChangePackageUIObserver {

    @InjectView(R.id.good_service_putaway_id)
    private ServiceFragmentOfGoodTabButton mPutawayTabBtn;

    @InjectView(R.id.add_layout_bg_id)
    private RelativeLayout addPackageLayout;

    @InjectView(R.id.add_foot_text_id)
    private TextView addText;

    @InjectView(R.id.good_service_sold_out_id)
    private ServiceFragmentOfGoodTabButton mSoldOutTabBtn;
    @InjectView(R.id.vPager_layout)
    private CustomerViewPager vPager;

    private MainAdapter mainAdapter;
    /**
     * Pager pages in order: index 0 is the put-away view and index 1 the sold-out view;
     * clearSelection and the tab clicks rely on that order.
     */
    private List<View> listViews = new ArrayList<View>();
    private View putawayView;
    private View soldOutView;

    /**
     * Row maps backing the two adapters; item clicks read the "packageId" key written by the
     * update methods.
     */
    private ArrayList<WeakHashMap<String, Object>> putawayListData;
    private ArrayList<WeakHashMap<String, Object>> soldOutListData;
    private MyArrayListAdapter<WeakHashMap<String, Object>> putawayListDataAdapter;
    private MyArrayListAdapter<WeakHashMap<String, Object>> soldOutListDataAdapter;

    private MyListView putawayListView;
    private MyListView soldOutListView;
    /**
     * Set by the list listeners before a refresh or load-more and cleared only when the response
     * is handled, so a second gesture while a request is pending is ignored.
     */
    private boolean isPutawayDataLoading;
    private boolean isSoldOutDataLoading;

    private ViewFlipper putawayViewFilpper;
    private ViewFlipper soldOutViewFlipper;

    private TextView putawayTextView;
    private TextView soldOutGoodNoData;

    /**
     * Page number sent with the next put-away request; it is reset to 0 and incremented before
     * each request, so the first request after a reset asks for page 1.
     */
    private int putawayDataCurPage;
    /**
     * Holds the total count from the last put-away response; both the append check and the list
     * view's footer state are computed from it.
     */
    private int putawayDataTotalPage;

    private int soldOutDataCurPage;
    private int soldOutDataTotalPage;

    private LayoutInflater mInflater;


    /**
     * Items of the latest response from either list; both response callbacks overwrite it.
     */
    private List<GetServicePackageList.DoctorProductsByDoctor> list = new ArrayList<GetServicePackageList.DoctorProductsByDoctor>();

    /**
     * Last result code from a state change; only "1" is handled as a rejection.
     */
    private String code = "0";

    /**
     * Sent with every list request together with the page number.
     */
    private final int COLUMN = 21;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.package_service_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addText.setText("添加套餐");

        // Both pager pages are inflated and wired before the adapter is built, because the init
        // methods look up child views inside them and MainAdapter receives the finished list.
        mInflater = LayoutInflater.from(getActivity());
        listViews.clear();
        putawayView = mInflater.inflate(R.layout.package_put_away_layout, null);
        initPutawayView();
        listViews.add(putawayView);
        soldOutView = mInflater.inflate(R.layout.package_sold_out_layout, null);
        initSoldOutView();
        listViews.add(soldOutView);

        mainAdapter = new MainAdapter(listViews);
        vPager.setAdapter(mainAdapter);
        // Starts on page 0 with the put-away tab marked selected.
        clearSelection(0);
        vPager.setCurrentItem(0);

        mPutawayTabBtn.setOnClickListener(this);
        mSoldOutTabBtn.setOnClickListener(this);
        addPackageLayout.setOnClickListener(this);

        // The row lists must exist before the first response arrives, since the update methods
        // clear and add to them without a null check.
        soldOutListData = new ArrayList<WeakHashMap<String, Object>>();
        putawayListData = new ArrayList<WeakHashMap<String, Object>>();
        // Resets both lists and flippers, then starts only the put-away load; the sold-out list is
        // first loaded by onResume, which runs after this method.
        clearDataAndShowLoading();
        putawayLoadData();

        RefreshPackageUISubject.getInstance().registObserver(this);//注册刷新套餐列表监听
        RefreshChangePackageUISubject.getInstance().registObserver(this);//注册更改套餐状态的监听

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations made in onViewCreated.
        RefreshPackageUISubject.getInstance().unregistObserver(this);
        RefreshChangePackageUISubject.getInstance().unregistObserver(this);
    }

    private void initSoldOutView() {

        soldOutListView = (MyPackageServiceSoldOutListView) soldOutView.findViewById(R.id.lv_service_sold_out_list);
        soldOutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EditPackageActivity.class);
                Bundle bundle = new Bundle();
                // position - 1 maps the clicked row to the data index, so row 1 opens entry 0;
                // here the id goes to EditPackageActivity as a serializable extra.
                String productId = (String) soldOutListData.get(position - 1).get("packageId");
                bundle.putSerializable("packageId", productId);
                intent.putExtras(bundle);//传套餐ID到编辑页面
                startActivity(intent);
            }
        });
        soldOutViewFlipper = (ViewFlipper) soldOutView.findViewById(R.id.service_sold_out_vf_listView);
        soldOutGoodNoData = (TextView) soldOutView.findViewById(R.id.service_text_sold_out_no_data);


        // Both pull-to-refresh and load-more check and set isSoldOutDataLoading; only the response
        // path clears it again.
        MyListViewListener ShopListenerListView = new MyListViewListener() {
            @Override
            public void onRefresh() {
                if (!isSoldOutDataLoading) {
                    isSoldOutDataLoading = true;
                    soldOutHandleRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (!isSoldOutDataLoading) {
                    isSoldOutDataLoading = true;
                    soldOutHandleNextPage();
                }
            }
        };


        // The adapter is created once and kept; the footer is added before the adapter and
        // listener are attached.
        if (soldOutListDataAdapter == null) {
            soldOutListDataAdapter = getSoldOutGoodMyAdapter();
        }
        if (soldOutListView != null) {
            soldOutListView.addFooterView();
            soldOutListView.setMyAdapter(soldOutListDataAdapter);
            soldOutListView.setListener(ShopListenerListView);
        }
        // Starts idle with a total of 1 until the first response replaces it.
        isSoldOutDataLoading = false;
        soldOutDataTotalPage = 1;

    }

    private void initPutawayView() {
        putawayListView = (MyPackageServicePutAwayListView) putawayView.findViewById(R.id.lv_service_put_away_list);
        putawayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same index mapping as the sold-out list, but the id is passed as a plain string
                // extra to PackageInfoActivity.
                String productId = (String) putawayListData.get(position - 1).get("packageId");
                Intent intent = new Intent(getActivity(), PackageInfoActivity.class);
                intent.putExtra("packageId", productId);
                startActivity(intent);
            }
        });
        putawayViewFilpper = (ViewFlipper) putawayView.findViewById(R.id.service_vf_put_away_listView);
        putawayTextView = (TextView) putawayView.findViewById(R.id.service_text_put_away_no_data);

        // Same in-flight guard as the sold-out list, using isPutawayDataLoading.
        MyListViewListener serviceListenerListView = new MyListViewListener() {
            @Override
            public void onRefresh() {
                if (!isPutawayDataLoading) {
                    isPutawayDataLoading = true;
                    putawayHandleRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (!isPutawayDataLoading) {
                    isPutawayDataLoading = true;
                    putawayHandleNextPage();
                }
            }
        };


        if (putawayListDataAdapter == null) {
            putawayListDataAdapter = getPutAwayGoodMyAdapter();
        }
        if (putawayListView != null) {
            putawayListView.addFooterView();
            putawayListView.setMyAdapter(putawayListDataAdapter);
            putawayListView.setListener(serviceListenerListView);
        }

        isPutawayDataLoading = false;
        putawayDataTotalPage = 1;

    }

    private void putawayHandleNextPage() {
        // A next page is just another load, because putawayLoadData advances the page counter
        // itself.
        putawayLoadData();
    }

    private void putawayNextPage() {
        putawayDataCurPage++;
    }

    private void putawayHandleRefresh() {

        // Refresh empties the rows and the list view and resets to page 0 with total 1; the
        // following load then requests page 1.
        if (putawayListData != null) {
            putawayListData.clear();
        }
        if (putawayListView != null) {
            putawayListView.clearData();
        }
        resetPutawayListView();
        putawayLoadData();
    }

    private void resetPutawayListView() {
        setPutawayTotalPageSize(1);
        setPutawayCurPage(0);
    }

    private int getPutawayCurPage() {
        return putawayDataCurPage;
    }

    private void setPutawayCurPage(int curPage) {
        this.putawayDataCurPage = curPage;
    }

    private void setPutawayTotalPageSize(int totalSize) {
        this.putawayDataTotalPage = totalSize;
    }

    private int getPutawayTotalPageSize() {
        return putawayDataTotalPage;
    }

    private void setPutawayLoadFinish() {
        this.isPutawayDataLoading = false;
    }

    private void resetPutawayListViewScrollStatus() {
        // Hands the stored total to the list view; called at the end of updatePutawayDataList once
        // the rows are set.
        putawayListView.checkStatusBar(putawayDataTotalPage);
    }

    private void soldOutHandleNextPage() {
        soldOutLoadData();
    }

    /**
     * Mirrors putawayHandleRefresh for the sold-out list; reached from onResume, the sold-out tab,
     * the load listener and a successful put-away or delete.
     */
    private void soldOutHandleRefresh() {
        if (soldOutListData != null) {
            soldOutListData.clear();
        }
        if (soldOutListView != null) {
            soldOutListView.clearData();
        }
        resetSoldOutListView();
        soldOutLoadData();
    }

    private int getSoldOutCurPage() {
        return soldOutDataCurPage;
    }

    private void resetSoldOutListView() {
        setSoldOutTotalPageSize(1);
        setSoldOutCurPage(0);
    }

    private void setSoldOutTotalPageSize(int totalSize) {
        this.soldOutDataTotalPage = totalSize;
    }

    private void setSoldOutCurPage(int curPage) {
        this.soldOutDataCurPage = curPage;
    }

    private int getSoldOutTotalPageSize() {
        return soldOutDataTotalPage;
    }

    /**
     * Protected, so a subclass can supply a different adapter for either list.
     */
    protected MyArrayListAdapter<WeakHashMap<String, Object>> getSoldOutGoodMyAdapter() {
        return new AlreadySoldOutPackageAdapter(getActivity());
    }

    protected MyArrayListAdapter<WeakHashMap<String, Object>> getPutAwayGoodMyAdapter() {
        return new AlreadyPutAwayPackageAdapter(getActivity());
    }

    private void soldOutLoadData() {
        // The increment comes first: with the counter at 0 after a reset the request carries page
        // 1, and a later load-more carries page 2.
        soldOutNextPage();
        getSoldOutDataFromServer();
    }

    private void putawayLoadData() {
        putawayNextPage();
        getPutawayDataFromServer();
    }

    private void clearDataAndShowLoading() {

        // Resets both lists to their first row and shows flipper child 0 on both pages, whichever
        // tab triggered it; callers then reload only the list they need.
        putawayListView.setSelectionAfterHeaderView();
        putawayListView.clearData();
        resetPutawayListView();
        putawayViewFilpper.setDisplayedChild(0);


        soldOutListView.setSelectionAfterHeaderView();
        soldOutListView.clearData();
        resetSoldOutListView();
        soldOutViewFlipper.setDisplayedChild(0);

    }

    private void getSoldOutDataFromServer() {
        // Requests status "2" for the current sold-out page; a successful response sets the total
        // first, then either appends rows or shows the no-data child.
        AsyncHttpClientUtils http = new AsyncHttpClientUtils(getActivity(), false);
        http.httpPost(null, "/hrs/servlet/getServicePackageList",
                new GetServicePackageList("2", COLUMN, getSoldOutCurPage()));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    GetServicePackageList.DoctorProductsByDoctorListResponse resp = (GetServicePackageList.DoctorProductsByDoctorListResponse) GsonUtil.json2bean(json,
                            GetServicePackageList.DoctorProductsByDoctorListResponse.class);

                    // The previous response's list is emptied before the field is pointed at the
                    // new one.
                    if (list != null && list.size() > 0) {
                        list.clear();
                    }
                    list = resp.getList();
                    // Stored before updateSoldOutDataList runs, so that method compares the
                    // adapter count with this new total.
                    soldOutDataTotalPage = pagingResult.getTotalCount();
                    if (list != null && list.size() > 0) {
                        updateSoldOutDataList(list, soldOutDataTotalPage);
                    } else {
                        // An empty or failed page shows the no-data child only when the list has
                        // no rows yet, so a failed load-more keeps earlier rows visible; the
                        // loading flag is cleared in every case.
                        if (soldOutListView.getAdapter().isEmpty()) {
                            showNoDataInfo(soldOutViewFlipper, soldOutGoodNoData);
                        }
                        setSoldOutLoadFinish();
                    }
                } else {
                    if (soldOutListView.getAdapter().isEmpty()) {
                        showNoDataInfo(soldOutViewFlipper, soldOutGoodNoData);
                    }
                    setSoldOutLoadFinish();
                }
            }
        });
    }

    /**
     * Same flow as getSoldOutDataFromServer, using status "1" and the put-away fields and views.
     */
    private void getPutawayDataFromServer() {
        AsyncHttpClientUtils http = new AsyncHttpClientUtils(getActivity(), false);
        http.httpPost(null, "/hrs/servlet/getServicePackageList",
                new GetServicePackageList("1", COLUMN, getPutawayCurPage()));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    GetServicePackageList.DoctorProductsByDoctorListResponse resp = (GetServicePackageList.DoctorProductsByDoctorListResponse) GsonUtil.json2bean(json,
                            GetServicePackageList.DoctorProductsByDoctorListResponse.class);
                    if (list != null && list.size() > 0) {
                        list.clear();
                    }
                    list = resp.getList();
                    putawayDataTotalPage = pagingResult.getTotalCount();
                    if (list != null && list.size() > 0) {
                        updatePutawayDataList(list, putawayDataTotalPage);
                    } else {
                        if (putawayListView.getAdapter().isEmpty()) {
                            showNoDataInfo(putawayViewFilpper, putawayTextView);
                        }
                        setPutawayLoadFinish();
                    }
                } else {
                    if (putawayListView.getAdapter().isEmpty()) {
                        showNoDataInfo(putawayViewFilpper, putawayTextView);
                    }
                    setPutawayLoadFinish();
                }
            }
        });
    }

    private void updatePutawayDataList(List<GetServicePackageList.DoctorProductsByDoctor> list, int totalNum) {
        // When the list view reports it is at the header, old rows are dropped and the footer
        // re-added before the new page is appended.
        if (putawayListView.isScrollHeader()) {
            putawayListData.clear();
            putawayListView.addFooterView();
        }

        // The total is stored before curSize is compared with it, so the comparison uses the
        // server's latest total count (rows, not pages).
        setPutawayTotalPageSize(totalNum);
        int listSize = list.size();
        // Example: with a total of 30 and 21 rows shown, 21 < 30, so the second page is appended;
        // once 30 rows are shown, any further page is not added.
        int curSize = putawayListView.getAdapterCount();
        int totalSize = getPutawayTotalPageSize();
        if (curSize < totalSize) {
            for (int k = 0; k < listSize; k++) {
                GetServicePackageList.DoctorProductsByDoctor item = list.get(k);
                // Each item becomes a map with fixed keys; the picture is stored under
                // "packageThumpicPutAway" here and under "packageThumpicSoldOut" in
                // updateSoldOutDataList.
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("packageId", item.getId());//套餐ID
                map.put("packageItemName", item.getName());//套餐名称
                map.put("packageItemPrice", item.getPrice());//套餐价格
                map.put("packageThumpicPutAway", item.getPicUrl());//套餐头像
                map.put("packageItemData", item.getTime());//数据
                putawayListData.add(map);
            }

            putawayListView.setList(putawayListData);
        }
        /**
         * 根据数据列表显示列表或无数据提示
         */
        if (!putawayListView.getAdapter().isEmpty()) {
            // Checks the adapter rather than the new page, so a page that added nothing still
            // shows the list when earlier rows exist.
            showListViewData(putawayViewFilpper);
        } else {
            showNoDataInfo(putawayViewFilpper, putawayTextView);
        }
        // Passes the total row count to the list view after every page, so its footer reflects
        // whether more pages remain.
        resetPutawayListViewScrollStatus();

        // Clearing the flag last lets the next refresh or load-more start.
        setPutawayLoadFinish();
    }

    private void updateSoldOutDataList(List<GetServicePackageList.DoctorProductsByDoctor> list, int totalNum) {
        if (soldOutListView.isScrollHeader()) {
            soldOutListData.clear();
            soldOutListView.addFooterView();
        }

        // Same order as the put-away list: the total is stored first, then the adapter count is
        // compared with it.
        setSoldOutTotalPageSize(totalNum);
        int listSize = list.size();
        int curSize = soldOutListView.getAdapterCount();
        int totalSize = getSoldOutTotalPageSize();
        if (curSize < totalSize) {
            for (int k = 0; k < listSize; k++) {
                GetServicePackageList.DoctorProductsByDoctor item = list.get(k);
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("packageId", item.getId());//套餐ID
                map.put("packageItemName", item.getName());//套餐名称
                map.put("packageItemPrice", item.getPrice());//套餐价格
                map.put("packageThumpicSoldOut", item.getPicUrl());//套餐头像
                map.put("packageItemData", item.getTime());//数据
                soldOutListData.add(map);
            }

            soldOutListView.setList(soldOutListData);
        }
        /**
         * 根据数据列表显示列表或无数据提示
         */
        if (!soldOutListView.getAdapter().isEmpty()) {
            showListViewData(soldOutViewFlipper);
        } else {
            showNoDataInfo(soldOutViewFlipper, soldOutGoodNoData);
        }
        // The total is passed to the list view after every sold-out page, just as for the put-away
        // list.
        resetSoldOutListViewScrollStatus();

        setSoldOutLoadFinish();
    }

    public void showListViewData(ViewFlipper mFlipper) {
        // Flipper children: child 0 is set by clearDataAndShowLoading, child 1 here and child 2 by
        // showNoDataInfo.
        mFlipper.setDisplayedChild(1);
    }

    public void showNoDataInfo(ViewFlipper mFlipper, TextView mTextView) {
        mFlipper.setDisplayedChild(2);
    }

    private void resetSoldOutListViewScrollStatus() {
        soldOutListView.checkStatusBar(soldOutDataTotalPage);
    }


    private void setSoldOutLoadFinish() {
        this.isSoldOutDataLoading = false;
    }

    private void soldOutNextPage() {
        soldOutDataCurPage++;
    }

    @Override
    public void onClick(View v) {
        // Either tab click switches the page, resets both lists and reloads the chosen one from
        // page 1; the add button opens ChooseServiceAndGoodListActivity with "isFristChoose" set
        // to true.
        switch (v.getId()) {
            case R.id.good_service_putaway_id://显示已上架的数据
                clearSelection(0);
                clearDataAndShowLoading();
                putawayHandleRefresh();
                break;
            case R.id.good_service_sold_out_id://显示已下架的数据
                clearSelection(1);
                clearDataAndShowLoading();
                soldOutHandleRefresh();
                break;
            case R.id.add_layout_bg_id:
                Intent intent = new Intent(getActivity(), ChooseServiceAndGoodListActivity.class);
                intent.putExtra("isFristChoose", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void clearSelection(int position) {
        // Only positions 0 and 1 are handled; any other value leaves the pager and tabs unchanged.
        if (position == 0) {
            vPager.setCurrentItem(0);
            mPutawayTabBtn.setSelected(true);
            mSoldOutTabBtn.setSelected(false);
        } else if (position == 1) {
            vPager.setCurrentItem(1);
            mSoldOutTabBtn.setSelected(true);
            mPutawayTabBtn.setSelected(false);
        }
    }

    //修改套餐上下架的操作
    @Override
    public void changePackageSoldOutState(String packageId) {
        // The three observer callbacks map to flags: 2 for sold out, 1 for put away and 3 for
        // delete.
        editPackageState(packageId, 2);
    }

    @Override
    public void changePackagePutAwayState(String packageId) {
        editPackageState(packageId, 1);
    }

    @Override
    public void deletePackageInfo(String packageId) {
        editPackageState(packageId, 3);
    }

    //编辑套餐上下架或者删除套餐
    private void editPackageState(String productId, int flag) {
        // The id gets a trailing comma, so "12" is sent as "12,".
        String s = productId + ",";
        AsyncHttpClientUtils http = new AsyncHttpClientUtils(getActivity(), false);
        http.httpPost(null, "/hrs/servlet/delOrUpDownServicePackage",
                new UpdateProductStatus(s, flag));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    UpdateProductStatus.UpOrDownPackageResponse bean = (UpdateProductStatus.UpOrDownPackageResponse) GsonUtil.json2bean(json,
                            UpdateProductStatus.UpOrDownPackageResponse.class);
                    // The code is kept in the field; an empty code produces neither a toast nor a
                    // reload.
                    code = bean.getCode();
                    if (!TextUtils.isEmpty(code)) {
                        // Code "1" is a rejection: the server's reason is shown, or a fixed
                        // message when the reason is empty, and no list is reloaded.
                        if (code.equals("1")) {
                            String failReson = bean.getReason();
                            if (!TextUtils.isEmpty(failReson)) {
                                ToolUtil.showShortToast(getActivity(), failReson);
                            } else {
                                ToolUtil.showShortToast(getActivity(), "套餐包含的服务已下线，套餐不能上架");
                            }

                        } else {
                            // Any other code counts as success: flag 2 reloads the put-away list,
                            // flags 1 and 3 reload the sold-out list, each after both lists are
                            // reset.
                            if (flag == 2) {
                                clearDataAndShowLoading();
                                putawayHandleRefresh();
                            } else if (flag == 1 || flag == 3) {
                                clearDataAndShowLoading();
                                soldOutHandleRefresh();
                            }
                        }
                    }
                } else {
                    // A failed request shows a toast from a string resource and leaves both lists
                    // as they are.
                    String showText = getActivity().getResources().getString(R.string.toast_edit_good_state_fail_tip);
                    ToolUtil.showShortToast(getActivity(), showText);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onViewCreated, so the sold-out list
        // is reloaded from page 1 each time; this call neither checks nor sets
        // isSoldOutDataLoading.
        soldOutHandleRefresh();
    }

    //刷新套餐列表
    @Override
    public void refreshPackageUI() {
        Log.i("kkk", "套餐新增或者修改，刷新套餐列表");
        // After the reload is started, flipper child 1 is shown at once, before the response
        // arrives.
        putawayHandleRefresh();//更新套餐列表的刷新
        showListViewData(putawayViewFilpper);
    }


}
