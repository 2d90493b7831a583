/*
 * Shows the registration time slots of one service code as a paged list that can be refreshed and
 * extended, lets the user tick rows that may be deleted, and posts the ticked ids to the server
 * for deletion. onCreate reads the service code and doctor service id from the intent, wires the
 * list, then fetches page 1. Each fetch first advances currentPage, and isDataLoading keeps
 * pull-to-refresh and load-more from overlapping. Server rows become maps in numberListData, which
 * the list view shows through a MyTimeListAdapter. Delete results come back through the
 * PlatformExecuteListener callbacks, matched by the DELETE_REG_INFO tag.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.adapter.MyTimeListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.DeleteRegInfo;
import cn.sytalor.dc.platform.DoctorRegInfoList;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneImageTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

public class TimeListActivity extends BaseActivity implements PlatformExecuteListener{

	/**
	 * Kept from createTitleBar so that onCreate can put the delete icon on it.
	 */
	private OneImageTitleBar titleBar;
	@InjectView(R.id.number_vf_listView)
	private ViewFlipper viewFlipper;
	@InjectView(R.id.lv_number_list)
	private MyListView listView;
	@InjectView(R.id.add_foot_text_id)
	TextView addFootText;
	@InjectView(R.id.add_number_layout_id)
	RelativeLayout addNumberLayout;

	
	/**
	 * One map per time slot, built in updateDataList with keys prefixed "number"; item clicks read
	 * "numberCanDel" and "numberId" back from it.
	 */
	private ArrayList<WeakHashMap<String, Object>> numberListData;

	/**
	 * True while a fetch started by load-more or refresh is pending; each result branch clears it
	 * through setSoldOutLoadFinish.
	 */
	private boolean isDataLoading; 
	/**
	 * The page last requested: 0 before any fetch, and loadData increments it before sending, so
	 * the first request asks for page 1.
	 */
	private int currentPage; 
	/**
	 * Despite its name, it holds the total row count from the paging result, which updateDataList
	 * compares with the number of rows shown.
	 */
	private int totalPage; 
	
	private MyArrayListAdapter<WeakHashMap<String, Object>> numberListDataAdapter;
	private String code, doc_serId;
	/**
	 * Tag sent with the delete request and checked in onPlatformExecuted to pick out its response.
	 */
	private final String DELETE_REG_INFO = "deleteRegInfo";
	
	/**
	 * Sent as the second argument of every DoctorRegInfoList request.
	 */
	private final int COLUMN = 21;
	
	/**
	 * Ids of the ticked rows; item clicks toggle them, and the delete icon sends the list as it
	 * stands.
	 */
	private List<String> idList = new ArrayList<String>();
	
	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneImageTitleBar();
		return titleBar;
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.time_list_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(this.getResources().getString(R.string.base_service_add_time_list_text));
		titleBar.setIcon(R.drawable.number_icon_delete);
		addNumberLayout.setOnClickListener(this);
		addFootText.setText(this.getResources().getString(R.string.base_service_add_time_list_text));
		numberListData = new ArrayList<WeakHashMap<String, Object>>();
		// Must run before loadData, because it installs the adapter and the refresh listener that
		// the fetch result relies on.
		initSoldOutView();
		Intent intent = getIntent();
		if (intent != null) {
			code = intent.getStringExtra("serviceCode");
			doc_serId = intent.getStringExtra("serviceDocSerId");
		}
		// currentPage starts at 0, so this first load requests page 1.
		loadData();
	
	}
	
	private void initSoldOutView() {
		if (idList != null && idList.size() > 0) {
			idList.clear();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of numberListData indexes, e.g. clicking position 3
				// reads row 2.
				int canDel = (Integer)numberListData.get(position - 1).get("numberCanDel");
				String numberId = (String)numberListData.get(position - 1).get("numberId");
				// Only rows with canDel 1 react; a second click on the same row unticks it and
				// removes its id.
				if (canDel == 1) {
					ImageView selectedImage = (ImageView) view.findViewById(R.id.delete_this_number_id);
					if (idList.contains(numberId)) {
						selectedImage.setImageResource(R.drawable.icon_choise_normal);
						idList.remove(numberId);
					}else {
						selectedImage.setImageResource(R.drawable.icon_choise_pressed);
						idList.add(numberId);
					}
				}
			}
		});

		MyListViewListener ShopListenerListView = new MyListViewListener() {

			@Override
			public void onLoadMore() {
				// A load-more that arrives while a fetch is pending is dropped, not queued.
				if (!isDataLoading) {
					isDataLoading = true;
					HandleNextPage();
				}
			}

			@Override
			public void onRefresh() {
				
				if (!isDataLoading) {
					isDataLoading = true;
					soldOutHandleRefresh();
				}
			}
		};
		
		if (numberListDataAdapter == null) {
			
			numberListDataAdapter = getMyNumberListAdapter();
		}
		
		if (listView != null) {
			listView.addFooterView();
			listView.setMyAdapter(numberListDataAdapter);
			listView.setListener(ShopListenerListView);
		}
		// Starting values; currentPage stays 0 until the first loadData.
		isDataLoading = false;
		totalPage = 1;
	}
	
	//刷新
	private void soldOutHandleRefresh() {
		// Clears the rows and resets currentPage to 0, so the following loadData fetches page 1
		// again.
		if (numberListData != null) {
			numberListData.clear();
		}
		if (listView != null) {
			listView.clearData();
		}
		resetListView();
		loadData();
	}
	
	//下一页
	private void HandleNextPage() {
		// currentPage still holds the last page fetched; loadData moves it on by one.
		loadData();
	}
	
	private void resetListView() {
		this.setTotalPageSize(1);
		this.setCurPage(0);
	}
	
	/**
	 * The order matters: getNumberListFromServer reads getCurPage() into the request, so the page
	 * must be advanced first.
	 */
	private void loadData() {
		this.NextPage();
		getNumberListFromServer();
	}
	
	private int getCurPage() {
		return currentPage;
	}
	
	private void setTotalPageSize(int totalSize) {
		this.totalPage = totalSize;
	}
	
	private void setCurPage(int curPage) {
		this.currentPage = curPage;
	}
	
	private int getTotalPageSize() {
		return totalPage;
	}
	
	protected MyArrayListAdapter<WeakHashMap<String, Object>> getMyNumberListAdapter() {
		
		return new MyTimeListAdapter(this);
	}
	//获取数据
	private void getNumberListFromServer(){
		AsyncHttpClientUtils http = new AsyncHttpClientUtils(this, false);
		http.httpPost(null, "/hrs/servlet/doctorRegInfoList", new DoctorRegInfoList(code, COLUMN, getCurPage()));
		http.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			
			@Override
			public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
				// Each branch ends in setSoldOutLoadFinish, directly or at the end of
				// updateDataList, so isDataLoading is cleared after every response.
				if (isSuccess) {
					List<DoctorRegInfoList.NumberClass> list = GsonUtil.jsonArray2List(json, DoctorRegInfoList.NumberClass.class);
					// The total row count is stored before updateDataList runs, which reads it back
					// through setTotalPageSize.
					totalPage = pagingResult.getTotalCount();
					if (list != null && list.size() > 0) {
						updateDataList(list);
					}else {
						// An empty page and a failed request show flipper child 2 only when no rows are shown.
						if (numberListData.isEmpty()) {
							showNoDataInfo(viewFlipper);
						}
						setSoldOutLoadFinish();
					}
				}else {
					if (numberListData.isEmpty()) {
						showNoDataInfo(viewFlipper);
					}
					setSoldOutLoadFinish();
				}
			}
		});
		
	}
	
	/**
	 * Flipper child 2 is the no-data view; showListViewData uses child 1 for the list.
	 */
	public void showNoDataInfo(ViewFlipper mFlipper) {
        mFlipper.setDisplayedChild(2);
    }
	
	private void updateDataList(List<DoctorRegInfoList.NumberClass> list) {
		// When the list view reports its header state, the incoming page replaces the rows instead
		// of adding to them, and the footer is added again.
		if(listView.isScrollHeader()) {
        	numberListData.clear();
        	listView.addFooterView();
        }
        this.setTotalPageSize(totalPage);
        
        int listSize = list.size();
        int curSize = listView.getAdapterCount();
        
        int totalSize = this.getTotalPageSize();
       
        // Rows are appended only while fewer are shown than the total count: with a total of 30
        // and 21 shown, the page is added; once 30 are shown, a further page is ignored.
        if (curSize < totalSize) {
        	DoctorRegInfoList.NumberClass item;
            
        	for (int k = 0; k < listSize; k++) {
                item = list.get(k);
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                
                map.put("numberId", item.getId());
                map.put("numberEndTime", item.getEndTime());
                map.put("numberIsTimeReg", item.getIsTimeReg());
                map.put("numberLeaveCount", item.getLeaveCount());
                map.put("numberRegStatus", item.getRegStatus());
                map.put("numberStartTime", item.getStartTime());
                map.put("numberRegDate", item.getRegDate());
                map.put("numberTimeFlagText", item.getTimeFlagText());
                map.put("numberTotalCount", item.getTotalCount());
                map.put("numberCanDel", item.getCanDel());
                map.put("numberCanStop", item.getCanStop());
                map.put("numberPrice", item.getPrice());
                
                numberListData.add(map);
            }
        	// Hands numberListData itself to the list view, so later edits to it change what the
        	// adapter holds.
        	listView.setList(numberListData); 
        }
        
        // Chooses the flipper child from the adapter's contents after the append, not from the
        // size of this page.
        if (!listView.getAdapter().isEmpty()) {
            this.showListViewData(viewFlipper);
        } else {
            this.showNoDataInfo(viewFlipper);
        }
        resetSoldOutListViewScrollStatus();
        setSoldOutLoadFinish();
	}
	
	private void resetSoldOutListViewScrollStatus() {
		// Gives the total row count to the list view's checkStatusBar.
		listView.checkStatusBar(totalPage);
	}
	
	private void setSoldOutLoadFinish() {
		isDataLoading = false;
	}
	
	public void showListViewData(ViewFlipper mFlipper) {
        mFlipper.setDisplayedChild(1);
    }
	
	private void NextPage() {
		currentPage++;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_number_layout_id:
			Intent intent = new Intent(this, AddTimeListActivity.class);
			intent.putExtra("serviceCode", code);//服务编码
			intent.putExtra("serviceDocSerId", doc_serId);//医生服务ID
			startActivity(intent);
			// finish() removes this screen from the back stack, so going back from the add screen
			// does not return to it.
			this.finish();
			break;
		case R.id.view_right_layout_icon://删除图标
			// Sends idList as it stands; nothing checks for an empty selection first.
			deleteRegInfo(idList);
			break;
		default:
			break;
		}
		
	}
	
	public void deleteRegInfo(List<String> ids){
		// Passing this as listener routes the response to onPlatformExecuted or
		// onPlatformException.
		AsyncHttpClientUtils http = new AsyncHttpClientUtils(this, this, false, null);
		http.httpPost(DELETE_REG_INFO, "/hrs/servlet/deleteRegInfo", new DeleteRegInfo(ids));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		String showText;
		// Only delete responses are handled: success shows a toast and closes the screen, and
		// failure shows the server's text, or the generic failure string when that text is null or
		// empty.
		if (type.equals(DELETE_REG_INFO)) {
			if (isSuccess) {
				showText = this.getResources().getString(R.string.personal_center_delete_success);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				finish();
			}else {
				if (TextUtils.isEmpty(result)) {
					showText = this.getResources().getString(R.string.personal_center_delete_failure);
				}else {
					showText = result;
				}
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {
	}
	
	@Override
	public void onPlatformException(String type, Exception exception) {
		// Any exception, whatever its request type, shows the delete-failure message.
		String showText = this.getResources().getString(R.string.personal_center_delete_failure);
		ToolUtil.showShortToast(getApplicationContext(), showText);
	}

}
