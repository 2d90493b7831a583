/*
 * Lists the doctor's assessment-advice service logs page by page in a refreshable list, and opens
 * EvluatingProposalInfoActivity for a tapped row. Each load increments currentPage before posting
 * the search. A failed response or an exception decrements it again, so the same page is requested
 * next time. isDataLoading blocks overlapping load-more and refresh calls from the list listener,
 * and every response path clears it. A full reload from page 1 runs on each onResume and on the
 * "android.intent.action.pgjy.refresh" broadcast, whose receiver is registered in onViewCreated
 * and unregistered in onDestroy.
 */
package cn.sytalor.dc.activity.remoteMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.adapter.MyPGJYListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchPgjyServiceLogsByDoctor;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

/**
 * 远程监护 评估建议 Fragment
 */
@SuppressWarnings("unused")
public class PGJYFragment extends BaseFragment implements PlatformExecuteListener {
	@InjectView(R.id.flipper_text_loading_data_idd)
	ViewFlipper viewFlipper;
	@InjectView(R.id.flipper_list_data_id)
	MyListView listView;
	private LinearLayout homePGJYLayout;
	/**
	 * Set by the list listener before loading and cleared by setLoadFinish on every response path.
	 */
	private boolean isDataLoading;
	/**
	 * Holds pagingResult.getTotalCount() after a response, which is compared with the number of
	 * rows already shown.
	 */
	private int totalPage;
	/**
	 * Incremented before each request, so 0 after a reset makes the first request ask for page 1.
	 */
	private int currentPage;
	private ArrayList< WeakHashMap< String, Object >> historicalNewApplicationListData;
	private MyArrayListAdapter< WeakHashMap< String, Object >> historicalNewApplicationListDataAdapter;

	private final String SEARCH_PGJY_SERVICE_LOGSBYDOCTOR = "searchPgjyServiceLogsByDoctor";
	/**
	 * Sent with every search request alongside the current page.
	 */
	private final int COLUMN = 21;

	/**
	 * Rows and counters are reset before loadData, so its increment turns page 0 into page 1.
	 */
	private void handleRefresh() {
		if (historicalNewApplicationListData != null) {
			historicalNewApplicationListData.clear();
		}
		if (listView != null) {
			listView.clearData();
		}
		resetListView();
		loadData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onViewCreated.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout of this fragment
		homePGJYLayout = (LinearLayout) inflater.inflate(
				R.layout.home_remote_monitor_layout, container, false);
		return homePGJYLayout;
	}
	
	String messageList=null;
	String tagId=null;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(getActivity().getIntent()!=null){
			messageList = getActivity().getIntent().getStringExtra("messageList");
			tagId=getActivity().getIntent().getStringExtra("tagId");
		}
		initListView();
		historicalNewApplicationListData = new ArrayList< WeakHashMap< String, Object >>();
		
		
		//OnItemClicklistener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 是列表头
				if(position>=1 && historicalNewApplicationListData.size()>=position){
					// The "serviceLogId" key is written by updatePutawayDataList.
					String serviceLogId =(String) historicalNewApplicationListData.get(position-1).get("serviceLogId");
					Intent intent = new Intent(PGJYFragment.this.getActivity(), EvluatingProposalInfoActivity.class);
					intent.putExtra("serviceLogId", serviceLogId);
					startActivity(intent);
				}
				
			}
		});
		
		
		
		//注册广播
		IntentFilter filter = new IntentFilter("android.intent.action.pgjy.refresh");
		// 注册相应的监听
		getActivity().registerReceiver(receiver, filter);
	}

	private void initListView() {

		MyListViewListener ShopListenerListView = new MyListViewListener() {
			@Override
			public void onLoadMore() {
				if (!PGJYFragment.this.isDataLoading) {
					PGJYFragment.this.isDataLoading = true;
					HandleNextPage();
				}
			}

			@Override
			public void onRefresh() {
				if (!PGJYFragment.this.isDataLoading) {
					PGJYFragment.this.isDataLoading = true;
					handleRefresh();
				}
			}
		};
		// Created only once, so it survives view recreation while the fragment lives.
		if (historicalNewApplicationListDataAdapter == null) {
			historicalNewApplicationListDataAdapter = getMyNumberListAdapter();
		}
		if (listView != null) {
			listView.addFooterView();
			listView.setMyAdapter(historicalNewApplicationListDataAdapter);
			listView.setListener(ShopListenerListView);
		}
		isDataLoading = false;
		totalPage = 1; // initial value
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume (the first load too), so returning from the detail
		// screen shows the log's new state.
		handleRefresh();
	}

	
	protected MyArrayListAdapter<WeakHashMap<String, Object>> getMyNumberListAdapter() {
		return new MyPGJYListAdapter(getActivity());
	}

	/**
	 * Advancing the page happens inside loadData.
	 */
	private void HandleNextPage() {
		loadData();
	}

	private void resetListView() {
		setTotalPageSize(1);
		setCurPage(0);
		listView.removeFooterView();
	}

	private int getCurPage() {
		return currentPage;
	}

	private void setTotalPageSize(int totalSize) {
		this.totalPage = totalSize;
	}

	private void setCurPage(int curPage) {
		currentPage = curPage;
	}

	private int getTotalPageSize() {
		return totalPage;
	}
	/**
	 * Page 1 is requested after a reset, page 2 after that, and so on.
	 */
	private void loadData() {
		NextPage();
		getHistoricalConsultData();
	}
	
	public void getHistoricalConsultData() {
		Log.i("kkk","评估建议------正在从平台获取数据");
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(
				getActivity(), this, true, "正在获取数据");
		clientUtils.httpPost(SEARCH_PGJY_SERVICE_LOGSBYDOCTOR, // 任务的ID
				"/hrs/servlet/searchPgjyServiceLogsByDoctor",
				new SearchPgjyServiceLogsByDoctor(
				null,
				null,
				"",
						getCurPage(), COLUMN));
	}
	
	private void NextPage() {
		this.currentPage++;
	}
	
	
	@Override
	public void onPlatformExecuted(boolean isSuccess, String sourceType,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (isSuccess) {
			if (SEARCH_PGJY_SERVICE_LOGSBYDOCTOR.equals(sourceType)) {// 搜索历史数据
				SearchPgjyServiceLogsByDoctor.SearchPgjyHistoryServiceResponse rsp = (SearchPgjyServiceLogsByDoctor.SearchPgjyHistoryServiceResponse) GsonUtil
						.json2bean(
								result,
								SearchPgjyServiceLogsByDoctor.SearchPgjyHistoryServiceResponse.class);

				List<SearchPgjyServiceLogsByDoctor.pgjyHistoryServiceBean> list = rsp
						.getList();
				// Stored before the list update so the row-count check below uses the new total.
				totalPage = pagingResult.getTotalCount();
				if (list != null && list.size() > 0) {
					updatePutawayDataList(list, totalPage);// 更新数据
				} else {
					// An empty page switches the flipper to the no-data view only when no rows
					// are listed.
					if (listView.getAdapter().isEmpty()) {
						showNoDataInfo(viewFlipper);
					}
					// The load ended without new rows, so further load-more calls are allowed
					// again.
					setLoadFinish();
				}

			}
		} else {
			// Undoes the increment from loadData, e.g. a failed page 3 sets currentPage back to 2,
			// so the next load asks for page 3 again.
			setCurPage(getCurPage() - 1);
			if (listView.getAdapter().isEmpty()) {
				showNoDataInfo(viewFlipper);
			}
			setLoadFinish();
		}

	}

	private void updatePutawayDataList(
			List<SearchPgjyServiceLogsByDoctor.pgjyHistoryServiceBean> list, int totalNum) {
		// When the list reports a header-triggered scroll, old rows are dropped and the footer
		// that resetListView removed is added back.
		if (listView.isScrollHeader()) {
			historicalNewApplicationListData.clear();
			listView.addFooterView();
		}
		setTotalPageSize(totalNum);
		int listSize = list.size(); // 此次获取数据的总数
		int curSize = listView.getAdapterCount();// 获取列表listview 的当前数量
		int totalSize = getTotalPageSize();
		// Rows are appended only while fewer are shown than the total; with a total of 30 and 21
		// shown, the next 9 are added, and once 30 are shown later pages are ignored.
		if (curSize < totalSize) {
			for (int k = 0; k < listSize; k++) {
				SearchPgjyServiceLogsByDoctor.pgjyHistoryServiceBean bean = list.get(k);
				// Each bean is flattened into a map whose keys the adapter and the click handler
				// read.
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				String serviceLogId = bean.getServiceLogId();
				String userAccount = bean.getUserAccount();
				String userName=bean.getUserName();
				String userHead=bean.getUserHeadImage();
				int serviceStatus=bean.getServiceStatus();
				String serviceProviderAccount=bean.getServiceProviderAccount();
				String serviceProviderName=bean.getServiceProviderName();
				int evaluateStatus=bean.getEvaluateStatus();
				String applyTime=bean.getApplyTime();
				String problem = bean.getAlarmInfoText();
				
				map.put("serviceLogId", serviceLogId);
				map.put("userAccount",userAccount);
				map.put("userName", userName);
				map.put("userHeadImage", userHead);
				map.put("serviceStatus", serviceStatus);
				map.put("serviceProviderAccount", serviceProviderAccount);
				map.put("serviceProviderName", serviceProviderName);
				map.put("evaluateStatus", evaluateStatus);
				map.put("applyTime", applyTime);
				map.put("problem", problem);
						
				historicalNewApplicationListData.add(map);
			}
			// Passes the whole accumulated list, not only this page.
			listView.setList(historicalNewApplicationListData);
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
		// Gives the list view the total so it can update its footer state.
		listView.checkStatusBar(totalPage);
	}
	
	private void setLoadFinish() {
		isDataLoading = false;
	}
	
	/**
	 * Flipper children are used as 0 for loading, 1 for the list and 2 for no data.
	 */
	public void showLoadingListViewData(ViewFlipper mFlipper) {
		mFlipper.setDisplayedChild(0);
	}

	public void showListViewData(ViewFlipper mFlipper) {
		mFlipper.setDisplayedChild(1);
	}

	public void showNoDataInfo(ViewFlipper mFlipper) {
		mFlipper.setDisplayedChild(2);
	}
	
	private RefreshUIObsever receiver = new RefreshUIObsever();
	class RefreshUIObsever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action of the filter registered in onViewCreated.
			if (intent.getAction().equals("android.intent.action.pgjy.refresh")) {
				Log.i("kkk","评估建议有新的数据 //医生处理完“评估建议”的服务时，推送同团队的负责此服务在线且在排班的医生的系统消息");
				handleRefresh();
			}
		}
	}

	
	@Override
	public void onPlatformException(String type, Exception exception) {
		// Same page rollback as a failed response, so the next load repeats this page.
		setCurPage(getCurPage() - 1);
		if (listView.getAdapter().isEmpty()) {
			showNoDataInfo(viewFlipper);
		}
		setLoadFinish();
	}

	@Override
	public void onPlatformFinishAll(String type) {

	}
	
	
}
