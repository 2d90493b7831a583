/*
 * Shows a searchable, paged list of service packages and lets the user delete a package or switch
 * its status from the results. A search or a pull-to-refresh empties the rows, resets paging and
 * posts a keyword request. Load-more posts the same request for the next page, and each response
 * either appends rows to the list or flips the view to its no-data page. The fields currentPage,
 * totalPage, keyword and isDataLoading hold this state across the asynchronous callbacks, and
 * isDataLoading stops the list gestures from starting a second request while one is pending.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.adapter.SearchResultPackageAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetServicePackageList;
import cn.sytalor.dc.platform.UpdateProductStatus;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.RefreshPackageUIObserver;
import cn.sytalor.dc.util.RefreshPackageUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

public class PackageSearchResultListActivity extends BaseActivity implements RefreshPackageUIObserver {

    @InjectView(R.id.lv_number_list)
    private MyListView listView;
    @InjectView(R.id.number_vf_listView)
    private ViewFlipper viewFlipper;
    @InjectView(R.id.keyword)
    EditText etSearchKeyword;
    @InjectView(R.id.search_id)
    TextView tvSearchClickBtn;
    @InjectView(R.id.image_clear_keyword_id)
    ImageView ivClearKeyword;

    /**
     * Rows handed to the list. Each map holds the keys packageId, packageItemPrice and
     * packageItemStatus, built in updatePutawayDataList.
     */
    private ArrayList<WeakHashMap<String, Object>> numberListData;
    private MyArrayListAdapter<WeakHashMap<String, Object>> numberListDataAdapter;
    /**
     * Starts at 1 after a reset, but each successful response overwrites it with the paging total
     * count, so it is compared against the adapter's row count.
     */
    private int totalPage;
    private int currentPage;
    /**
     * Set by the refresh and load-more gestures and cleared by setLoadFinish on every response
     * path, success or failure. The search button does not set it.
     */
    private boolean isDataLoading;
    /**
     * Sent unchanged as the third argument of every package-list request.
     */
    private final int COLUMN = 21;
    /**
     * Only replaced by a non-blank search, and reset to an empty string when the field is cleared.
     * Clearing it does not start a new request.
     */
    private String keyword = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.good_search_result_list_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.base_service_search_title));
        // Created before the list listeners are attached, because the refresh and response code
        // call clear and isEmpty on it.
        numberListData = new ArrayList<WeakHashMap<String, Object>>();

        initSoldOutView();
        RefreshPackageUISubject.getInstance().registObserver(this);

        etSearchKeyword.setHint(getResources().getString(R.string.service_frament_search_hint_package));
        etSearchKeyword.setHintTextColor(getResources().getColor(R.color.project_search_text_hint_color));

    }

    // 初始view相關資料
    private void initSoldOutView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        MyListViewListener ShopListenerListView = new MyListViewListener() {
            @Override
            public void onRefresh() {
                if (!isDataLoading) {
                    isDataLoading = true;
                    soldOutHandleRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (!isDataLoading) {
                    isDataLoading = true;
                    HandleNextPage();
                }
            }
        };

        if (numberListDataAdapter == null) {
            numberListDataAdapter = getMyNumberListAdapter();
        }

        if (null != listView) {

            listView.addFooterView();
            listView.setMyAdapter(numberListDataAdapter);
            listView.setListener(ShopListenerListView);
        }
        isDataLoading = false;
        totalPage = 1;

        tvSearchClickBtn.setOnClickListener(this);
        ivClearKeyword.setOnClickListener(this);
        etSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so the clear icon hides and the stored
                // keyword resets.
                if (s != null && s.toString().trim().length() > 0) {
                    ivClearKeyword.setVisibility(View.VISIBLE);
                } else {
                    ivClearKeyword.setVisibility(View.GONE);
                    keyword = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_id: {

                String etKeyword = etSearchKeyword.getText().toString();
                // A blank entry only shows a toast. A non-blank one is stored untrimmed and sent
                // as typed.
                if (etKeyword != null && etKeyword.trim().length() > 0) {
                    keyword = etKeyword;
                    numberListData.clear();
                    listView.clearData();
                    soldOutHandleRefresh();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard through the focused view's window token once the new
                    // search has been posted.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_mall_goods_no_keyword), Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.image_clear_keyword_id:
                // Setting empty text fires the watcher above, which hides the icon and resets
                // keyword.
                etSearchKeyword.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Full reload. Rows and list data are dropped, and paging goes back to page 0 of total 1.
     * loadData then bumps the page, so the request asks for page 1.
     */
    private void soldOutHandleRefresh() {
        if (null != numberListData) {
            numberListData.clear();
        }
        if (null != listView) {
            listView.clearData();
        }
        resetListView();
        loadData();
    }

    /**
     * Continues from the current page. If page 1 was loaded, loadData asks for page 2.
     */
    private void HandleNextPage() {
        loadData();
    }

    private void resetListView() {
        setTotalPageSize(1);
        setCurPage(0);
    }

    /**
     * The page number is incremented before the request, so getCurPage in the request already
     * holds the page being fetched.
     */
    private void loadData() {
        NextPage();
        getGoodByKeywordFromServer();
    }

    private int getCurPage() {
        return currentPage;
    }

    private void setTotalPageSize(int totalSize) {
        totalPage = totalSize;
    }

    private void setCurPage(int curPage) {
        currentPage = curPage;
    }

    private int getTotalPageSize() {
        return totalPage;
    }

    /**
     * 子类继承可以实现自己的数据接口.
     */
    protected MyArrayListAdapter<WeakHashMap<String, Object>> getMyNumberListAdapter() {
        return new SearchResultPackageAdapter(this);
    }

    private List<GetServicePackageList.DoctorProductsByDoctor> list = new ArrayList<GetServicePackageList.DoctorProductsByDoctor>();

    // 從服務端獲取數據
    private void getGoodByKeywordFromServer() {
        final AsyncHttpClientUtils http = new AsyncHttpClientUtils(PackageSearchResultListActivity.this, false);
        // Posts the empty first argument, the current keyword, COLUMN and the page being fetched.
        // The result arrives later through the listener set on the next line.
        http.httpPost(null, "/hrs/servlet/getServicePackageList", new GetServicePackageList("", keyword, COLUMN, getCurPage()));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    GetServicePackageList.DoctorProductsByDoctorListResponse resp = (GetServicePackageList.DoctorProductsByDoctorListResponse) GsonUtil.json2bean(json, GetServicePackageList.DoctorProductsByDoctorListResponse.class);
                    // Clearing only empties the previous response's list. The field is then
                    // replaced by the new response's list, which may be null.
                    if (list != null && list.size() > 0) {
                        list.clear();
                    }
                    list = resp.getList();
                    // The total row count comes from the paging part of the response, not from the
                    // parsed body.
                    totalPage = pagingResult.getTotalCount();

                    if (list != null && list.size() > 0) {
                        updatePutawayDataList(list, totalPage);
                    } else {
                        // A request that returns no rows shows the no-data page only when nothing
                        // is listed yet. Already loaded pages stay visible after an empty
                        // load-more.
                        if (numberListData.isEmpty()) {
                            showNoDataInfo(viewFlipper);
                        }
                        setLoadFinish();
                    }

                } else {
                    // A failed request follows the same rule, keeping existing rows and showing
                    // the no-data page only when the list is empty.
                    if (numberListData.isEmpty()) {
                        showNoDataInfo(viewFlipper);
                    }
                    setLoadFinish();
                }
            }

        });
    }

    // 更新 上架商品
    private void updatePutawayDataList(List<GetServicePackageList.DoctorProductsByDoctor> list, int totalNum) {
        // After a pull-to-refresh the rows are dropped here, so the new page replaces them instead
        // of being appended.
        if (listView.isScrollHeader()) {
            numberListData.clear();
            listView.addFooterView();
        }
        setTotalPageSize(totalNum);
        int listSize = list.size();
        int curSize = listView.getAdapterCount();
        int totalSize = getTotalPageSize();
        // Rows are appended only while the adapter's item count is below the total row count taken from
        // the server response.
        if (curSize < totalSize) {
            for (int k = 0; k < listSize; k++) {
                GetServicePackageList.DoctorProductsByDoctor item = list.get(k);
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put("packageId", item.getId());
                map.put("packageItemPrice", item.getPrice());
                map.put("packageItemStatus", item.getStatus());

                numberListData.add(map);
            }
            listView.setList(numberListData);
        }
        // Flipper child 1 is the list and child 2 is the no-data page. The choice follows the
        // adapter, not the response size.
        if (!listView.getAdapter().isEmpty()) {
            showListViewData(viewFlipper);
        } else {
            showNoDataInfo(viewFlipper);
        }

        resetListViewScrollStatus();
        setLoadFinish();
    }

    public void showNoDataInfo(ViewFlipper mFlipper) {
        mFlipper.setDisplayedChild(2);
    }

    private void resetListViewScrollStatus() {
        // 检查底部状态，关闭或打开底部功能
        listView.checkStatusBar(totalPage);
    }

    private void setLoadFinish() {
        isDataLoading = false;
    }

    public void showListViewData(ViewFlipper mFlipper) {
        mFlipper.setDisplayedChild(1);
    }

    private void NextPage() {
        currentPage++;
    }

    /**
     * Posts the package id with a flag and, on success, reloads the results from page 1 so the
     * list reflects the change. On failure it only shows a toast and the list stays as it was.
     */
    private void editGoodState(String packageId, int flag) {
        AsyncHttpClientUtils http = new AsyncHttpClientUtils(PackageSearchResultListActivity.this, false);
        http.httpPost(null, "/hrs/servlet/delOrUpDownServicePackage", new UpdateProductStatus(packageId, flag));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    clearDataAndShowLoading();
                    soldOutHandleRefresh();
                } else {
                    String showText = getResources().getString(R.string.toast_edit_good_state_fail_tip);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                }
            }

        });

    }

    private void clearDataAndShowLoading() {
        // Scrolls back to the top and switches the flipper to child 0 before the reload that
        // follows in the success callback.
        listView.setSelectionAfterHeaderView();
        listView.clearData();
        resetListView();
        viewFlipper.setDisplayedChild(0);
    }

    @Override
    public void changePackageSoldOutState(String packageId) {

    }

    @Override
    public void changePackagePutAwayState(String packageId) {
    }

    @Override
    public void deletePackageInfo(String packageId) {

    }

    public void searchResultDeletePackageInfo(String packageId) {
        // A delete posts flag 3.
        editGoodState(packageId, 3);
    }

    public void searchResultChangePackageStatus(String packageId, int flag) {
        // Status flag 0 posts 1 and flag 1 posts 2. Any other value sends no request.
        if (flag == 0) {
            editGoodState(packageId, 1);
        } else if (flag == 1) {
            editGoodState(packageId, 2);
        }


    }
}
