/*
 * Searches goods by keyword and shows the results, page by page, in a list inside a ViewFlipper. A
 * search click stores the typed keyword and calls soldOutHandleRefresh. That method clears the
 * rows and resets paging, then loadData bumps the page number and posts the keyword, COLUMN and
 * page to the server. The reply is turned into one map per item and appended to the list, and the
 * flipper then shows child 1 for rows or child 2 for no data. The activity is also registered with
 * RefreshGoodUISubject: delete and status-change notifications from search results post a state
 * edit and, on success, reload the list from page 1.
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
import cn.sytalor.dc.adapter.SearchResultGoodAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.EditCommodityState;
import cn.sytalor.dc.platform.FindSellerCommodityList;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.RefreshGoodUIObserver;
import cn.sytalor.dc.util.RefreshGoodUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

public class GoodSearchResultListActivity extends BaseActivity implements RefreshGoodUIObserver{
	@InjectView(R.id.number_vf_listView)
	private ViewFlipper viewFlipper;
	
	@InjectView(R.id.lv_number_list)
	private MyListView listView;
	
	@InjectView(R.id.keyword)
	EditText etSearchKeyword ;
	
	@InjectView(R.id.search_id)
	TextView tvSearchClickBtn;
	
	@InjectView(R.id.image_clear_keyword_id)
	ImageView ivClearKeyword;
	
	/**
	 * Set before every refresh or load-more and cleared only in setLoadFinish, so a second pull is
	 * ignored until the current request has finished.
	 */
	private boolean isDataLoading;
	
	/**
	 * Despite its name, this holds the server's total row count from the last reply, and
	 * updateSoldOutDataList compares it against the adapter's row count.
	 */
	private int totalPage;
	
	/**
	 * Reset to 0 and incremented before each request, so the first request after a reset asks for
	 * page 1.
	 */
	private int currentPage;
	
	private ArrayList<WeakHashMap<String, Object>> numberListData;
	
	private MyArrayListAdapter<WeakHashMap<String, Object>> numberListDataAdapter;
	
	private final int COLUMN = 21;
	
	/**
	 * Set only by a search click, and cleared to "" whenever the box becomes blank. Non-blank
	 * edits leave it unchanged until the next search click.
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
		numberListData = new ArrayList<WeakHashMap<String, Object>>();
		initSoldOutView();
		// Registers this activity so the searchResult... observer methods below are called on it.
		RefreshGoodUISubject.getInstance().registObserver(this);
		etSearchKeyword.setHint(getResources().getString(R.string.service_frament_search_hint_good));
		etSearchKeyword.setHintTextColor(getResources().getColor(R.color.project_search_text_hint_color));
	}
	
	private void initSoldOutView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
		
		// The adapter is created only once, and the same instance is handed to the list.
		if (numberListDataAdapter == null) {
			numberListDataAdapter = getMyNumberListAdapter();
		}
		
		if(listView != null){
			listView.addFooterView();
			listView.setMyAdapter(numberListDataAdapter);
			// The refresh and load-more callbacks only start a request when isDataLoading is
			// false, then set it; setLoadFinish clears it when the reply arrives.
			listView.setListener(ShopListenerListView);
		}
		
        isDataLoading = false;
		
		totalPage = 1;
		tvSearchClickBtn.setOnClickListener(this);
		ivClearKeyword.setOnClickListener(this);
		etSearchKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty, so it hides the clear icon and resets
				// keyword.
				if(s != null && s.toString().trim().length()>0){
					ivClearKeyword.setVisibility(View.VISIBLE);
				}else{
					ivClearKeyword.setVisibility(View.GONE);
					keyword = "";
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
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
		case R.id.search_id:
			String etKeyword = etSearchKeyword.getText().toString();
			// A blank or whitespace-only entry shows a toast and starts no request.
			if(etKeyword != null && etKeyword.trim().length()>0){
			    	// The keyword is stored untrimmed, so " shoe " is sent exactly as typed.
			    	keyword = etKeyword;
			    	numberListData.clear();
				listView.clearData();
				soldOutHandleRefresh();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_mall_goods_no_keyword), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.image_clear_keyword_id:
			etSearchKeyword.setText("");
			break;
		default:
			break;
		}
	}
	
	private void soldOutHandleRefresh() {
		if (numberListData != null) {
			numberListData.clear();
		}
		if (listView != null) {
			listView.clearData();
		}
		resetListView();
		loadData();
	}
	
	private void HandleNextPage() {
		loadData();
	}
	
	/**
	 * 刷新页面重置及初始化
	 */
	private void resetListView() {
		// Page 0 plus the increment in loadData gives page 1 for the first request; a total of 1
		// is a placeholder until a reply arrives.
		setTotalPageSize(1);
		setCurPage(0);
	}
	
	private void loadData() {
		// The increment runs before the request is built, so the request carries the new number.
		// For example, after a reset to 0 this asks for page 1, and each later load-more asks for
		// the next page.
		NextPage();
		getGoodByKeywordFromServer();
	}
	
	private int getCurPage() {
		return currentPage;
	}
	

	private void setTotalPageSize(int size) {
		totalPage = size;
	}
	
	private void setCurPage(int size) {
		currentPage = size;
	}
	
	private int getTotalPageSize() {
		return totalPage;
	}
	
	protected MyArrayListAdapter<WeakHashMap<String, Object>> getMyNumberListAdapter() {
		return new SearchResultGoodAdapter(this);
	}
	
	private void getGoodByKeywordFromServer(){
		AsyncHttpClientUtils http = new AsyncHttpClientUtils(this,false);
        // The arguments are keyword, an empty string, COLUMN and the current page; the reply is
        // handled by the listener registered next.
        http.httpPost(null,"/mms/servlet/findSellerCommodityList",new FindSellerCommodityList(keyword, "", COLUMN, getCurPage()));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(final boolean isSuccess, final String json, final AsyncHttpClientUtils.PagingResult pagingResult) {
            	// A failed request or an empty page switches the flipper to its no-data child when no rows are shown.
            	if (isSuccess){
            		// Parses the JSON array in the reply into commodity objects.
            		List<FindSellerCommodityList.CommodityInfoClass> list = GsonUtil.jsonArray2List(json, FindSellerCommodityList.CommodityInfoClass.class);
                	// Replaces the total with the server's row count before the rows are merged.
                	totalPage = pagingResult.getTotalCount();
                	if(list != null && list.size()>0){
                		updateSoldOutDataList(list,totalPage);
                	}else{
                		// An empty page keeps rows that are already shown; the no-data child
                		// appears only when nothing has been loaded.
                		if (numberListData.isEmpty()) {
                			showNoDataInfo(viewFlipper);
                		}
                		setLoadFinish();
                	}
            	}else{
            		if (numberListData.isEmpty()) {
            			showNoDataInfo(viewFlipper);
            		}
            		setLoadFinish();
            	}

            }
        });
	}
	
	public void showNoDataInfo(ViewFlipper mFlipper){
		mFlipper.setDisplayedChild(2);
	}
	
	/**
	 * On a header refresh the old rows are dropped first. Rows are appended only while the adapter
	 * count is below the total. For example, with a total of 45 and 40 rows shown, the page is
	 * appended; with 45 shown, the page is ignored. The flipper then shows rows or no data, and
	 * isDataLoading is cleared.
	 */
	private void updateSoldOutDataList(List<FindSellerCommodityList.CommodityInfoClass> list, int totalNum){
		if (listView.isScrollHeader()) {
			numberListData.clear();
			listView.addFooterView();
		}
		setTotalPageSize(totalNum);
		int listSize = list.size();
		int curSize = listView.getAdapterCount();
		int totalSize = getTotalPageSize();
		if (curSize < totalSize) {
			FindSellerCommodityList.CommodityInfoClass item ;
			for (int i = 0; i < listSize; i++) {
				item = list.get(i);
				// Each item becomes a map with fixed string keys holding its display fields.
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("goodId", item.getId());
				map.put("goodName", item.getName());
				map.put("goodcurrentPrice", item.getCurrentPrice());
				map.put("salesVolume", item.getSalesVolume());
				map.put("photoPath", item.getThumLogo());
				map.put("sellerName", item.getSellerName());
				map.put("goodStatus", item.getStatus());
				numberListData.add(map);
			}
			// Passes the whole accumulated list, not just the new page.
			listView.setList(numberListData);
		}
		if (!listView.getAdapter().isEmpty()) {
			showListViewData(viewFlipper);
		} else {
			showNoDataInfo(viewFlipper);
		}
		resetListViewScrollStatus();
		setLoadFinish();
	}
	
	private void resetListViewScrollStatus() {
		// Passes the total row count, which the list uses to update its status.
		listView.checkStatusBar(totalPage);
	}
	
	private void setLoadFinish() {
		isDataLoading = false;
	}
	
	public void showListViewData(ViewFlipper mFlipper){
		mFlipper.setDisplayedChild(1);
	}
	
	private void NextPage() {
		currentPage++;
	}

	/**
	 * These three notifications are ignored here; only the searchResult... callbacks act.
	 */
	@Override
	public void changeGoodSoldOutState(String goodId) {
		
	}

	@Override
	public void changeGoodPutAwayState(String goodId) {
		
	}

	@Override
	public void deleteGoodInfo(String goodId) {
		
	}

	@Override
	public void searchResultDeleteGoodInfo(String goodId) {
		// State 3 is sent for a delete.
		editGoodState(goodId,3);
	}

	@Override
	public void searchResultChangeGoodStatus(String goodId, int flag) {
		// Flag 0 sends state 1 and flag 1 sends state 2; any other flag sends nothing.
		if(flag == 0){
			editGoodState(goodId,1);
		}else if (flag == 1) {
			editGoodState(goodId,2);
		}
	}
	
	private void editGoodState(String goodId,int flag){
		AsyncHttpClientUtils http = new AsyncHttpClientUtils(this,false);
        http.httpPost(null,"/mms/servlet/editCommodityState",new EditCommodityState(goodId,flag));
        http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(final boolean isSuccess, final String json, final AsyncHttpClientUtils.PagingResult pagingResult) {
            	if (isSuccess){
            		// On success the list is emptied and shows the loading child, then reloads
            		// from page 1. On failure only a toast appears and the rows stay.
            		clearDataAndShowLoading();
            		soldOutHandleRefresh();
            	}else{
            		String showText = getResources().getString(R.string.toast_edit_good_state_fail_tip);
        			ToolUtil.showShortToast(getApplicationContext(), showText);
            	}
            }
        });
	}
	
	private void clearDataAndShowLoading(){
		listView.setSelectionAfterHeaderView();
		listView.clearData();
		resetListView();
		// Child 0 stays visible until the reload's reply switches to child 1 or 2.
		viewFlipper.setDisplayedChild(0);
	}
}
