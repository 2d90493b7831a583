/*
 * Shows a seller's goods in two swipeable tabs: one for listed goods and one for delisted goods.
 * Each tab has its own paged list, loading flag, row cache and three-child ViewFlipper. A load
 * advances that tab's page counter and posts findSellerCommodityList with the tab's status. The
 * asynchronous reply either adds mapped rows through the update method or flips to the no-data
 * child, and every reply clears the loading flag. Tab clicks, pull-to-refresh and observer
 * callbacks reset the counters and start again from page one. Listing, delisting and deleting post
 * editCommodityState, and on success reload the tab whose contents have changed.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.AlreadyPutAwayGoodAdapter;
import cn.sytalor.dc.adapter.AlreadySoldOutGoodAdapter;
import cn.sytalor.dc.adapter.MainAdapter;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.EditCommodityState;
import cn.sytalor.dc.platform.FindSellerCommodityList;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.RefreshChangeGoodUIObserver;
import cn.sytalor.dc.util.RefreshChangeGoodUISubject;
import cn.sytalor.dc.util.RefreshGoodUIObserver;
import cn.sytalor.dc.util.RefreshGoodUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.CustomerViewPager;
import cn.sytalor.dc.widget.MyGoodServicePutAwayListView;
import cn.sytalor.dc.widget.MyGoodServiceSoldOutListView;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.ServiceFragmentOfGoodTabButton;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

/**
 * 销售产品 产品服务 首页
 */
public class GoodServiceFragment extends BaseFragment implements
        View.OnClickListener, RefreshGoodUIObserver, RefreshChangeGoodUIObserver {
    @InjectView(R.id.add_foot_text_id)
    private TextView tvFootText;
    /**
     * COLUMN (21) is sent in every list request next to the page number, and both tabs use the
     * same value.
     */
    private final int COLUMN = 21;
    @InjectView(R.id.vPager_layout)
    private CustomerViewPager vPager;
    @InjectView(R.id.good_service_putaway_id)
    private ServiceFragmentOfGoodTabButton mPutawayTabBtn;
    @InjectView(R.id.good_service_sold_out_id)
    private ServiceFragmentOfGoodTabButton mSoldOutTabBtn;

    /**
     * Holds the two tab pages in ViewPager order: index 0 is the listed page and index 1 the
     * delisted page. These are the positions clearSelection and the tab buttons use.
     */
    private List<View> listViews = new ArrayList<View>(); // Tab页面列表
    private MainAdapter mainAdapter;
    private View putawayView, soldOutView;// 已上架/已下架页面view
    private LayoutInflater mInflater;

    /**
     * Page counter for the listed tab. It starts at 0 and is incremented before each request, so
     * the first request asks for page 1.
     */
    private int putawayDataCurPage;
    /**
     * Despite the name, after a reply this holds pagingResult.getTotalCount(), the total row
     * count, which is compared with the adapter's row count. It is reset to 1 on refresh.
     */
    private int putawayDataTotalPage;
    private MyListView putawayListView;
    private TextView putawayTextView;
    /**
     * Accumulated rows for the listed tab, each a map keyed goodId, goodName, goodcurrentPrice,
     * salesVolume, photoPath and sellerName. The list view receives the whole list through
     * setList.
     */
    private ArrayList<WeakHashMap<String, Object>> putawayListData;
    private MyArrayListAdapter<WeakHashMap<String, Object>> putawayListDataAdapter; // ListView的adapter
    /**
     * True while a listed-tab request is in flight. The load-more and refresh callbacks do nothing
     * while it is set, so pages are requested one at a time.
     */
    private boolean isPutawayDataLoading;
    /**
     * Child 0 is shown when both lists are cleared, child 1 shows the list and child 2 shows the
     * no-data text.
     */
    private ViewFlipper putawayViewFilpper;

    private int soldOutDataCurPage;
    private int soldOutDataTotalPage;
    private MyListView soldOutListView;
    private ViewFlipper soldOutViewFlipper;
    private TextView soldOutGoodNoData;
    private ArrayList<WeakHashMap<String, Object>> soldOutListData;
    private MyArrayListAdapter<WeakHashMap<String, Object>> soldOutListDataAdapter; // ListView的adapter
    /**
     * Same role as the listed-tab flag, but for the delisted tab; because the flags are separate,
     * both tabs can load at the same time.
     */
    private boolean isSoldOutDataLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast requires the layout's root element to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.good_service_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        // The injected views are first used here, after super.onViewCreated. The footer text is
        // wired to onClick, which opens the category chooser.
        tvFootText.setText(this.getActivity().getResources()
                .getString(R.string.service_of_add_good_foot_text));
        tvFootText.setOnClickListener(this);
        // 已上架页面
        putawayView = mInflater.inflate(R.layout.good_put_away_layout, null);
        initPutawayView();
        listViews.add(putawayView);
        // 已下架页面
        soldOutView = mInflater.inflate(R.layout.good_sold_out_layout, null);
        initSoldOutView();
        listViews.add(soldOutView);

        // Both pages must be added in this order before the adapter is built, since pager
        // positions 0 and 1 are tied to them.
        mainAdapter = new MainAdapter(listViews);
        vPager.setAdapter(mainAdapter);

        // clearSelection(0) already moves the pager to item 0 and marks the listed button
        // selected; the next line sets the same item again.
        clearSelection(0);
        vPager.setCurrentItem(0);
        mPutawayTabBtn.setOnClickListener(this);
        mSoldOutTabBtn.setOnClickListener(this);

        // The row lists are created after the init methods because the listeners built there read
        // these fields only when a click or load happens, not during setup.
        soldOutListData = new ArrayList<WeakHashMap<String, Object>>();
        putawayListData = new ArrayList<WeakHashMap<String, Object>>();
        // Only the listed tab loads at start. The delisted tab stays empty until something loads
        // it: its tab button, its pull-to-refresh, a state change or refreshGoodUI.
        putawayLoadData();
        // Registering makes this fragment receive refreshGoodUI and the good-state callbacks.
        // onDestroy removes both registrations so the singletons stop calling a destroyed
        // fragment.
        RefreshGoodUISubject.getInstance().registObserver(this);
        RefreshChangeGoodUISubject.getInstance().registObserver(this);

    }

    // 移除观察者
    @Override
    public void onDestroy() {
        super.onDestroy();
        RefreshGoodUISubject.getInstance().unregistObserver(this);
        RefreshChangeGoodUISubject.getInstance().unregistObserver(this);
    }

    /**
     * 初始化已售罄页面的View和相关数据
     */
    private void initSoldOutView() {
        // The cast requires the found view to be a MyGoodServiceSoldOutListView.
        soldOutListView = (MyGoodServiceSoldOutListView) soldOutView
                .findViewById(R.id.lv_service_sold_out_list);
        soldOutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The click position is reduced by one to index soldOutListData, so the list
                // view's row at position 0 is not read as data. Delisted goods open
                // EditGoodActivity.
                String commodityId = (String) soldOutListData.get(position - 1)
                        .get("goodId");
                Intent intent = new Intent(GoodServiceFragment.this
                        .getActivity(), EditGoodActivity.class);
                intent.putExtra("commodityId", commodityId);
                startActivity(intent);
            }
        });
        soldOutViewFlipper = (ViewFlipper) soldOutView
                .findViewById(R.id.service_sold_out_vf_listView);
        soldOutGoodNoData = (TextView) soldOutView
                .findViewById(R.id.service_text_sold_out_no_data);
        MyListViewListener ShopListenerListView = new MyListViewListener() {

            @Override
            public void onLoadMore() {
                // 只有上一页数据已经加载完毕才能继续加载下一页
                if (!isSoldOutDataLoading) {
                    // The flag is set before the request, so a second scroll to the bottom during
                    // the request does nothing. The reply handler clears it.
                    isSoldOutDataLoading = true;
                    soldOutHandleNextPage();
                }
            }

            @Override
            public void onRefresh() {
                if (!isSoldOutDataLoading) {
                    isSoldOutDataLoading = true;
                    soldOutHandleRefresh();
                }
            }
        };
        // The adapter is built once and reused if the field already holds one.
        if (soldOutListDataAdapter == null) {
            soldOutListDataAdapter = getSoldOutGoodMyAdapter();
        }
        if (soldOutListView != null) {
            // Footer, adapter and listener are attached in this order, and only when the lookup
            // found the list view.
            soldOutListView.addFooterView();
            soldOutListView.setMyAdapter(soldOutListDataAdapter);
            soldOutListView.setListener(ShopListenerListView);
        }
        // Leaves the tab idle with a total of 1. The page counter keeps its default 0, so the
        // first load asks for page 1.
        isSoldOutDataLoading = false;
        soldOutDataTotalPage = 1;
    }

    /**
     * 初始化已上架页面的View和相关数据
     */
    private void initPutawayView() {
        putawayListView = (MyGoodServicePutAwayListView) putawayView
                .findViewById(R.id.lv_service_put_away_list);
        putawayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Uses the same shift by one as the delisted list, but listed goods open
                // GoodInfoActivity with the commodityId extra.
                String commodityId = (String) putawayListData.get(position - 1)
                        .get("goodId");
                Intent intent = new Intent(GoodServiceFragment.this
                        .getActivity(), GoodInfoActivity.class);
                intent.putExtra("commodityId", commodityId);
                startActivity(intent);
            }
        });
        putawayViewFilpper = (ViewFlipper) putawayView
                .findViewById(R.id.service_vf_put_away_listView);
        putawayTextView = (TextView) putawayView
                .findViewById(R.id.service_text_put_away_no_data);

        MyListViewListener serviceListenerListView = new MyListViewListener() {

            @Override
            public void onLoadMore() {
                // 只有上一页数据已经加载完毕才能继续加载下一页
                if (!isPutawayDataLoading) {
                    isPutawayDataLoading = true;
                    putawayHandleNextPage();
                }
            }

            @Override
            public void onRefresh() {
                if (!isPutawayDataLoading) {
                    isPutawayDataLoading = true;
                    putawayHandleRefresh();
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

    /*************************** 已上架产品信息操作实现(上拉加载，刷新) *****************************/
    private void putawayHandleNextPage() { // 处理下一页的已上架产品信息:
        putawayLoadData();
    }

    private void putawayNextPage() {
        // Called only from putawayLoadData, just before the request, so the counter names the page
        // being fetched.
        putawayDataCurPage++;
    }

    private void putawayHandleRefresh() { // 下拉刷新处理

        if (putawayListData != null) {
            // Refresh clears the cache and the view first, then resets the counters.
            // putawayLoadData's increment then takes the page from 0 to 1, so the new rows replace
            // the old ones instead of extending them.
            putawayListData.clear();
        }

        if (putawayListView != null) {
            putawayListView.clearData();
        }

        resetPutawayListView();
        putawayLoadData();
    }

    private void resetPutawayListView() {
        // Total 1 and page 0 are the same starting values initPutawayView leaves.
        setPutawayTotalPageSize(1);
        setPutawayCurPage(0);
    }

    private int getPutawayCurPage() {
        return putawayDataCurPage;
    }

    private void setPutawayCurPage(int curPage) {
        putawayDataCurPage = curPage;
    }

    private void setPutawayTotalPageSize(int totalSize) {
        putawayDataTotalPage = totalSize;
    }

    private int getPutawayTotalPageSize() {
        return putawayDataTotalPage;
    }

    private void setPutawayLoadFinish() {
        isPutawayDataLoading = false;
    }

    private void resetPutawayListViewScrollStatus() {
        // checkStatusBar receives the total row count held in putawayDataTotalPage, not a page
        // count.
        putawayListView.checkStatusBar(putawayDataTotalPage);
    }

    /*************************** 已上架产品信息操作实现(上拉加载，刷新) *****************************/
    /*************************** 已下架产品信息操作实现(上拉加载，刷新) *****************************/
    private void soldOutHandleNextPage() { // 处理下一页的已下架产品信息:
        // Delisted load-more advances the page and fetches, like the listed tab.
        soldOutLoadData();
    }

    /**
     * Follows the same order as putawayHandleRefresh: clear the rows and the view, reset to page 0
     * and total 1, then load page 1.
     */
    private void soldOutHandleRefresh() { // 下拉刷新处理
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
        soldOutDataTotalPage = totalSize;
    }

    private void setSoldOutCurPage(int curPage) {
        soldOutDataCurPage = curPage;
    }

    protected MyArrayListAdapter<WeakHashMap<String, Object>> getSoldOutGoodMyAdapter() {
        // Being protected, these factories can be overridden to supply other adapters. Each call
        // builds a new adapter bound to the current activity.
        return new AlreadySoldOutGoodAdapter(getActivity());
    }

    protected MyArrayListAdapter<WeakHashMap<String, Object>> getPutAwayGoodMyAdapter() {
        return new AlreadyPutAwayGoodAdapter(getActivity());
    }

    private int getSoldOutTotalPageSize() {
        return soldOutDataTotalPage;
    }

    /*************************** 已下架产品信息操作实现(上拉加载，刷新) *****************************/

    private void soldOutLoadData() {
        // The page counter is advanced first, so getSoldOutDataFromServer reads the page being
        // requested.
        soldOutNextPage();
        getSoldOutDataFromServer();
    }

    private void putawayLoadData() {
        putawayNextPage();
        getPutawayDataFromServer();
    }

    /**
     * 在重新获取服务器的数据时，先清空以前的缓存数据
     */
    private void clearDataAndShowLoading() {
        // Resets both tabs, not only the one being refreshed. Each list moves to its first row
        // after the header, loses its rows, returns to page 0 and total 1, and shows flipper child
        // 0. Callers then refresh one tab, so the other stays empty on child 0 until its own
        // refresh.
        putawayListView.setSelectionAfterHeaderView();
        putawayListView.clearData();
        resetPutawayListView();
        putawayViewFilpper.setDisplayedChild(0);
        soldOutListView.setSelectionAfterHeaderView();
        soldOutListView.clearData();
        resetSoldOutListView();
        soldOutViewFlipper.setDisplayedChild(0);
    }

    /**
     * 获取已下架产品列表
     */
    private void getSoldOutDataFromServer() {
        // 已下架产品状态为0
        AsyncHttpClientUtils http = new AsyncHttpClientUtils(getActivity(),
                false);
        // Sends status "0" with the page counter that soldOutNextPage just advanced. The reply is
        // handled by the listener attached next.
        http.httpPost(null, "/mms/servlet/findSellerCommodityList",
                new FindSellerCommodityList("", "0", COLUMN,
                        getSoldOutCurPage()));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json,
                    AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    // The reply json is parsed as a list of CommodityInfoClass, while the paging
                    // total arrives separately in pagingResult.
                    List<FindSellerCommodityList.CommodityInfoClass> list = GsonUtil
                            .jsonArray2List(json,
                                    FindSellerCommodityList.CommodityInfoClass.class);
                    // The total row count is stored before the list is checked, so an empty reply still
                    // updates it.
                    soldOutDataTotalPage = pagingResult.getTotalCount();
                    // A reply with rows goes to the update method. An empty or unparsed reply
                    // shows the no-data child only when the adapter has no rows yet, so earlier
                    // rows stay visible when a later page comes back empty.
                    if (list != null && list.size() > 0) {
                        updateSoldOutDataList(list, soldOutDataTotalPage);
                    } else if (soldOutListView.getAdapter().isEmpty()) {
                        showNoDataInfo(soldOutViewFlipper, soldOutGoodNoData);
                    }
                } else if (soldOutListView.getAdapter().isEmpty()) {
                    showNoDataInfo(soldOutViewFlipper, soldOutGoodNoData);
                }
                // Clears the flag on every reply path, success or failure, so load-more can run
                // again.
                setSoldOutLoadFinish();
            }
        });
    }

    /**
     * 获取已上架产品列表
     */
    private void getPutawayDataFromServer() {
        // 已上架产品状态为1
        AsyncHttpClientUtils http = new AsyncHttpClientUtils(getActivity(),
                false);
        // This is the same request as the delisted tab's, but with status "1" and the listed page
        // counter.
        http.httpPost(null, "/mms/servlet/findSellerCommodityList",
                new FindSellerCommodityList("", "1", COLUMN, getPutawayCurPage()));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json,
                    AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    List<FindSellerCommodityList.CommodityInfoClass> list = GsonUtil
                            .jsonArray2List(json,
                                    FindSellerCommodityList.CommodityInfoClass.class);
                    // The total row count is stored before the list is checked, so an empty reply still
                    // updates it.
                    putawayDataTotalPage = pagingResult.getTotalCount();
                    if (list != null && list.size() > 0) {
                        updatePutawayDataList(list, putawayDataTotalPage);
                    } else if (putawayListView.getAdapter().isEmpty()) {
                        showNoDataInfo(putawayViewFilpper, putawayTextView);
                    }
                } else if (putawayListView.getAdapter().isEmpty()) {
                    showNoDataInfo(putawayViewFilpper, putawayTextView);
                }
                setPutawayLoadFinish();
            }
        });
    }

    /**
     * 从服务获取已上架列表更新显示列表
     */
    private void updatePutawayDataList(
            List<FindSellerCommodityList.CommodityInfoClass> list, int totalNum) {
        // isScrollHeader comes from the list view. When it reports true, the cached rows are
        // dropped and the footer re-added before the new rows go in.
        if (putawayListView.isScrollHeader()) {
            putawayListData.clear();
            putawayListView.addFooterView();
        }

        // 更新总页数
        setPutawayTotalPageSize(totalNum);
        int listSize = list.size();
        int curSize = putawayListView.getAdapterCount();
        int totalSize = getPutawayTotalPageSize();
        // Worked example with a total of 30 rows. Page 1 brings 21 rows: 0 < 30, so they are added
        // and the count becomes 21. Page 2 brings 9: 21 < 30, so the count becomes 30. A further
        // reply when the adapter already holds 30 rows adds nothing.
        if (curSize < totalSize) {
            for (int k = 0; k < listSize; k++) {
                FindSellerCommodityList.CommodityInfoClass item = list.get(k);
                // Each item becomes a new map with the keys the adapter and click handlers read.
                // goodId is what the click listener passes on as commodityId.
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("goodId", item.getId());
                map.put("goodName", item.getName());
                map.put("goodcurrentPrice", item.getCurrentPrice());
                map.put("salesVolume", item.getSalesVolume());
                map.put("photoPath", item.getThumLogo());
                map.put("sellerName", item.getSellerName());
                putawayListData.add(map);
            }
            // The whole accumulated list, not just the new page, is handed to the list view.
            putawayListView.setList(putawayListData);
        }

        // After the update, the flipper shows the list if the adapter has any row, or the no-data
        // child otherwise.
        if (!putawayListView.getAdapter().isEmpty()) {
            showListViewData(putawayViewFilpper);
        } else {
            showNoDataInfo(putawayViewFilpper, putawayTextView);
        }

        // The total row count is passed on after the update so the list can judge whether more
        // pages remain.
        resetPutawayListViewScrollStatus();
        // The flag is cleared here and again by the reply handler after this method returns.
        setPutawayLoadFinish();
    }

    /**
     * 从服务获取已下架列表更新显示列表
     */
    private void updateSoldOutDataList(
            List<FindSellerCommodityList.CommodityInfoClass> list, int totalNum) {
        // Applies the same steps as updatePutawayDataList to the delisted tab's cache, list view
        // and flipper.
        if (soldOutListView.isScrollHeader()) {
            soldOutListData.clear();
            soldOutListView.addFooterView();
        }

        // 更新总页数
        setSoldOutTotalPageSize(totalNum);
        int listSize = list.size();
        int curSize = soldOutListView.getAdapterCount();
        int totalSize = getSoldOutTotalPageSize();
        if (curSize < totalSize) {
            for (int k = 0; k < listSize; k++) {
                FindSellerCommodityList.CommodityInfoClass item = list.get(k);
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("goodId", item.getId());
                map.put("goodName", item.getName());
                map.put("goodcurrentPrice", item.getCurrentPrice());
                map.put("salesVolume", item.getSalesVolume());
                map.put("photoPath", item.getThumLogo());
                map.put("sellerName", item.getSellerName());
                soldOutListData.add(map);
            }
            soldOutListView.setList(soldOutListData);
        }

        if (!soldOutListView.getAdapter().isEmpty()) {
            showListViewData(soldOutViewFlipper);
        } else {
            showNoDataInfo(soldOutViewFlipper, soldOutGoodNoData);
        }

        resetSoldOutListViewScrollStatus();
        setSoldOutLoadFinish();
    }

    /**
     * 显示记录信息
     */
    public void showListViewData(ViewFlipper mFlipper) {
        // Child 1 of each tab's flipper holds its list view.
        mFlipper.setDisplayedChild(1);
    }

    /**
     * Viewflipper显示时listview没有任何数据
     */
    public void showNoDataInfo(ViewFlipper mFlipper, TextView mTextView) {
        // The no-data text is set each time, before switching to child 2.
        mTextView.setText(getResources().getString(R.string.sys_no_data));
        // 显示无数据界面
        mFlipper.setDisplayedChild(2);
    }

    private void resetSoldOutListViewScrollStatus() {
        // Like the listed tab, this passes the total row count to checkStatusBar after rows are
        // added.
        soldOutListView.checkStatusBar(soldOutDataTotalPage);
    }

    private void setSoldOutLoadFinish() {
        isSoldOutDataLoading = false;
    }

    private void soldOutNextPage() {
        soldOutDataCurPage++;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the footer text opens ChooseGoodCategoryActivity, and the tab
        // buttons switch the pager and reload.
        switch (v.getId()) {
            case R.id.add_foot_text_id:
                Intent intent = new Intent(this.getActivity(),
                        ChooseGoodCategoryActivity.class);
                startActivity(intent);
                break;
            case R.id.good_service_putaway_id:
                clearSelection(0);
                // Switching tabs wipes both lists and reloads only the chosen one from page 1.
                // Unlike the list callbacks, this path neither checks nor sets the loading flag.
                clearDataAndShowLoading();
                putawayHandleRefresh();
                break;
            case R.id.good_service_sold_out_id:
                clearSelection(1);
                clearDataAndShowLoading();
                soldOutHandleRefresh();
                break;
            default:
                break;
        }
    }

    private void clearSelection(int position) {
        // Only positions 0 and 1 are handled; any other position changes nothing. The pager item
        // and both buttons' selected states are set together so they stay in agreement.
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

    // 实现下架
    @Override
    public void changeGoodSoldOutState(String goodId) {
        // Flag 2 delists the good, and a successful reply reloads the listed tab.
        editGoodState(goodId, 2);
    }

    // 改变产品状态:1:上架、2：下架、3：删除
    private void editGoodState(String goodId, final int flag) {
        AsyncHttpClientUtils http = new AsyncHttpClientUtils(getActivity(),
                false);
        http.httpPost(null, "/mms/servlet/editCommodityState",
                new EditCommodityState(goodId, flag));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json,
                    AsyncHttpClientUtils.PagingResult pagingResult) {
                // On success, flag 2 reloads the listed tab because the good has left it. Flags 1
                // and 3 reload the delisted tab instead, and any other flag reloads nothing. Both
                // reload paths first reset both tabs through clearDataAndShowLoading.
                if (isSuccess) {
                    if (flag == 2) {// 下架后刷新已上架列表
                        clearDataAndShowLoading();
                        putawayHandleRefresh();
                    } else if (flag == 1 || flag == 3) {// 上架或删除后刷新已下架列表
                        clearDataAndShowLoading();
                        soldOutHandleRefresh();
                    }
                } else if (getActivity() != null) {
                    // The failure toast is shown only while getActivity() returns an activity,
                    // that is, while the fragment is attached.
                    String showText = getActivity().getResources().getString(
                            R.string.toast_edit_good_state_fail_tip);
                    ToolUtil.showShortToast(getActivity(), showText);
                }
            }
        });
    }

    // 实现上架
    @Override
    public void changeGoodPutAwayState(String goodId) {
        // Flag 1 lists the good, and a successful reply reloads the delisted tab.
        editGoodState(goodId, 1);
    }

    // 删除产品
    @Override
    public void deleteGoodInfo(String goodId) {
        // Flag 3 deletes the good, and a successful reply also reloads the delisted tab.
        editGoodState(goodId, 3);
    }

    @Override
    public void searchResultDeleteGoodInfo(String goodId) {
    }

    @Override
    public void searchResultChangeGoodStatus(String goodId, int flag) {
    }

    @Override
    public void refreshGoodUI() {
        // Reloads only the delisted tab, through the same path as pull-to-refresh but without the
        // loading-flag guard.
        soldOutHandleRefresh();
    }
}
