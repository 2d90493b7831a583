/*
 * Shows a doctor's past remote-diagnosis service records as a paged list that can be filtered by
 * keyword and by a date chosen on a bottom wheel dialog. The first load, a search, a date choice
 * and pull-to-refresh all go through handleRefresh, which empties the rows and resets paging
 * before loadData advances the page counter and posts a request. Load-more calls loadData alone.
 * Responses arrive in onPlatformExecuted, which turns each record into a map, appends it and
 * switches the ViewFlipper between its loading, list and no-data children. currentPage, totalPage
 * and isDataLoading are shared by these steps.
 */
package cn.sytalor.dc.activity.remoteDiagnosis;

import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_APPLYTIME;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_EVALUATESTATUS;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_PROBLEM;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_SERVICELOGID;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_SERVICEPROVIDERACCOUNT;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_SERVICEPROVIDERNAME;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_SERVICESTATUS;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_TYPE;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_USERACCOUNT;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_USERHEADIMAGE;
import static cn.sytalor.dc.activity.remoteDiagnosis.NewApplicationFragment.NEW_APPLICATION_USERNAME;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.adapter.MyNewApplicationListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchYczdHistoryServiceLogsByDoctor;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

public class HistoricalDiagnosisDataFragment extends BaseFragment implements View.OnClickListener,PlatformExecuteListener {
	private final String TAG = HistoricalDiagnosisDataFragment.class.getSimpleName();
	/**
	 * Request type sent with the HTTP post; onPlatformExecuted only handles a successful response
	 * whose type equals it.
	 */
	private final String SEARCH_YCZD_HISTORYSERVICELOGS_BYDOCTOR = "searchYczdHistoryServiceLogsByDoctor";
	@InjectView(R.id.linear_search_layout_id)
	LinearLayout searchLayout;//搜索栏布局
	@InjectView(R.id.search_edit_id)
	EditText searchEdit;//输入搜索内容
	@InjectView(R.id.cancle_tv)
	TextView cancle_tv;//取消搜索
	@InjectView(R.id.search_tv)
	TextView search_tv;//执行搜索
	@InjectView(R.id.time_layout_id) RelativeLayout mTimeLayout;//时间选择布局
	@InjectView(R.id.calendar_btn_id) TextView mCalendarText;//选择时间文字
	
	@InjectView(value = R.id.flipper_text_loading_data_idd)
	ViewFlipper viewFlipper;
	@InjectView(value=R.id.flipper_list_data_id)
	MyListView listView;
	@InjectView(value = R.id.flipper_text_no_data)
	TextView mListNoData;
	
	/**
	 * Created once in initListView and handed to the list view; rows reach it through
	 * listView.setList.
	 */
	private MyArrayListAdapter<WeakHashMap<String, Object>> historicalNewApplicationListDataAdapter;
	/** 数据是否正在加载中 */
	private boolean isDataLoading;
	/**
	 * Rows shown in the list, one map per record keyed by the NewApplicationFragment constants; it
	 * is created in onViewCreated, emptied on every refresh and grows by one page per successful
	 * load.
	 */
	private ArrayList<WeakHashMap<String, Object>> historicalNewApplicationListData;
	/**
	 * Holds the total count from the last response's paging result and is compared with the
	 * adapter's row count to decide whether a page is appended; it is reset to 1 on refresh.
	 */
	private int totalPage;
	/**
	 * Sent as the last argument of every history request, next to the page index.
	 */
	private final int COLUMN = 21;
	/** 当前页索引 */
	private int currentPage;
	/**
	 * Keyword filter: null until the first search, the trimmed search text after the search
	 * button, and empty after cancel.
	 */
	private String keyWords;//搜索关键字
	/**
	 * Date filter taken from the wheel dialog; null means all dates, which is both the starting
	 * value and what the all-dates button sets.
	 */
	private String date;

	@Override
	public void onClick(View v) {
		// The time layout and its label both open the date dialog; tapping the search box shows
		// the cancel button.
		switch (v.getId()) {
		case  R.id.time_layout_id:
			showBottomCalendarWheelDialog(getActivity());
			break;
		case  R.id.calendar_btn_id:
			showBottomCalendarWheelDialog(getActivity());
			break;
		case R.id.search_edit_id:
				cancle_tv.setVisibility(View.VISIBLE);
				search_tv.setVisibility(View.GONE);
			break;
		case R.id.search_tv:
				// Searching takes the trimmed text as the keyword and reloads from the first page
				// before hiding the keyboard.
				keyWords = searchEdit.getText().toString().trim();
				handleRefresh();
				hideView();
			break;	
		case R.id.cancle_tv:
				keyWords = "";
				// setText can fire the text watcher, which shows the cancel button for empty text,
				// so the two visibility lines below run after it to hide both buttons.
				searchEdit.setText("");
				search_tv.setVisibility(View.GONE);
				cancle_tv.setVisibility(View.GONE);
				hideView();
				handleRefresh();
			break;	
		}
	}
	//显示搜索框
	public void showSearchLayout(){	
			searchLayout.setVisibility(View.VISIBLE);
			search_tv.setVisibility(View.GONE);
			cancle_tv.setVisibility(View.GONE);
			searchEdit.setText("");
	}
	//隐藏键盘
	public void hideView() {
		// peekDecorView returns null when the window has no decor yet; then there is no window
		// token and the keyboard is left alone.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Starts over from the first page: empties the row list and the list view's data, sets the
	 * page counter to 0 and the total to 1, removes the footer, then loadData moves the counter to
	 * 1 and posts the request.
	 */
	private void handleRefresh() {
		if (null != historicalNewApplicationListData) {
			historicalNewApplicationListData.clear();
		}

		if (null != listView) {
			listView.clearData();
		}
		resetListView();
		loadData();
	}
	LinearLayout parentViewLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentViewLayout = (LinearLayout) inflater.inflate(
				R.layout.historcal_diagnosis_data_layout, container, false);
		return parentViewLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 对搜索框的初始化
		search_tv.setOnClickListener(this);
		cancle_tv.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		mTimeLayout.setOnClickListener(this);
		mCalendarText.setOnClickListener(this);
		//初始化listview
		initListView();
		// Created before loadData below, so the row list exists before any response is handled.
		historicalNewApplicationListData = new ArrayList<WeakHashMap<String,Object>>();
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					
					// With focus, the cancel button shows only when the window's soft-input mode
					// is SOFT_INPUT_STATE_VISIBLE; otherwise both buttons are hidden.
					if (getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
						search_tv.setVisibility(View.GONE);
						cancle_tv.setVisibility(View.VISIBLE);
					} else {
						search_tv.setVisibility(View.GONE);
						cancle_tv.setVisibility(View.GONE);
					}
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text offers the search button, empty text offers cancel.
				if (s.length() > 0) {
					search_tv.setVisibility(View.VISIBLE);
					cancle_tv.setVisibility(View.GONE);
				} else {
					search_tv.setVisibility(View.GONE);
					cancle_tv.setVisibility(View.VISIBLE);
				}
			}
		});
		// First load: currentPage is still 0 here, so loadData increments it and asks for page 1.
		loadData();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are read one place behind the click position (0 is the list header), so
				// position 3 opens entry index 2. The size check ignores clicks beyond the last entry.
				if(position >= 1 && historicalNewApplicationListData.size() >= position){
				WeakHashMap<String, Object> map = historicalNewApplicationListData.get(position - 1);
				String serviceLogId = (String) map.get(NEW_APPLICATION_SERVICELOGID);
				Intent intent = new Intent(getActivity(), RemoteDiagnosisInfoActivity.class);
				intent.putExtra("serviceLogId", serviceLogId);
				String problem = (String) map.get(NEW_APPLICATION_PROBLEM);
				intent.putExtra("problem", problem);
				startActivity(intent);
				}
				
			}
		});
		
	}
	  /**
	   * Load-more and refresh run only when no load is in progress and set isDataLoading, which
	   * setLoadFinish clears when a response or exception arrives, so a second pull during a load
	   * is ignored.
	   */
	  private void initListView() {
	    	MyListViewListener ShopListenerListView= new MyListViewListener() {

				@Override
				public void onLoadMore() {
					if (!isDataLoading) {
						isDataLoading = true;
						HandleNextPage();
					}
				}

				@Override
				public void onRefresh() {
					if (!isDataLoading) {
						isDataLoading = true;
						handleRefresh();
					}
				}
			};
			// An existing adapter is reused, so a repeated call keeps the same adapter on the
			// list.
			if (historicalNewApplicationListDataAdapter == null) {
				historicalNewApplicationListDataAdapter = getMyNumberListAdapter();
			}
			if (null != listView) {
				listView.addFooterView();
				listView.setMyAdapter(historicalNewApplicationListDataAdapter);
				listView.setListener(ShopListenerListView);
			}
			isDataLoading = false;
			totalPage = 1;
	    }
	    
	    /**
	     * Protected factory for the list adapter, called by initListView only when no adapter
	     * exists yet.
	     */
	    protected MyArrayListAdapter<WeakHashMap<String, Object>> getMyNumberListAdapter() {
	        return new MyNewApplicationListAdapter(getActivity());
	    }
	    private void HandleNextPage() {
	    	loadData();
	    }

	    /**
	     * Paging reset used before a fresh load: with the counter at 0, the next loadData requests
	     * page 1.
	     */
	    private void resetListView() {
	        setTotalPageSize(1);
	        setCurPage(0);
	        listView.removeFooterView();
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
	     * The counter is incremented before the request reads it, so each call asks for the page
	     * after the last one requested; for example, after pages 1 and 2 have loaded, load-more
	     * sends page 3.
	     */
	    private void loadData() {
	        NextPage();
	        getHistoricalConsultData();
	    }

	/**
	 * 更新数据
	 */
	public void updateDate() {
		handleRefresh();
	}

	/**
	 * 获取历史咨询数据
	 */
	public void getHistoricalConsultData() {
		// Posts with a progress message; the result comes back in onPlatformExecuted or
		// onPlatformException, tagged with the request type.
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(
				getActivity(), this, true,"正在更新数据。。。");
		// The request carries the date and keyword filters, the current page and COLUMN; its first
		// argument is null.
		SearchYczdHistoryServiceLogsByDoctor searchYczdHistoryServiceLogsByDoctor = new SearchYczdHistoryServiceLogsByDoctor(
				null, date,keyWords, getCurPage(), COLUMN);
		clientUtils.httpPost(SEARCH_YCZD_HISTORYSERVICELOGS_BYDOCTOR,
				"/hrs/servlet/searchYczdHistoryServiceLogsByDoctor",
				searchYczdHistoryServiceLogsByDoctor);// 查询远程诊断历史服务记录
	}
	
    private void NextPage() {
        currentPage++;
    }

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if(isSuccess){
			if (SEARCH_YCZD_HISTORYSERVICELOGS_BYDOCTOR.equals(type)) {
				SearchYczdHistoryServiceLogsByDoctor.SearchYczdHistoryServiceResponse rsp = 
						(SearchYczdHistoryServiceLogsByDoctor.SearchYczdHistoryServiceResponse) GsonUtil.json2bean(result, SearchYczdHistoryServiceLogsByDoctor.SearchYczdHistoryServiceResponse.class);
				List<SearchYczdHistoryServiceLogsByDoctor.YczdHistoryServiceBean>  list = rsp.getList();
				// The paging total is stored before rows are added, because updatePutawayDataList
				// compares it with the rows already shown.
				totalPage = pagingResult.getTotalCount();
				if(list != null && list.size() > 0){
					updatePutawayDataList(list, totalPage);
				}else{
					// An empty page shows the no-data view only when nothing is listed yet, so a
					// non-empty list keeps its rows; the page counter is not stepped back on this
					// path.
					if (listView.getAdapter().isEmpty()) {
						showNoDataInfo(viewFlipper);
					}
					setLoadFinish();
				}
				
			}
		}else{
			// On failure the counter steps back, so the next load asks for the same page again;
			// for example, if page 3 fails the counter returns to 2, and the next load increments
			// it to 3.
			setCurPage(getCurPage() - 1);
			if (listView.getAdapter().isEmpty()) {
				showNoDataInfo(viewFlipper);
			}
			setLoadFinish();
		}
	}
	
    /**
     * A pull-to-refresh clears the stored rows and restores the footer first. Rows are added only
     * while the adapter holds fewer entries than the server total: with a total of 45 and 42 rows
     * shown, a 3-row page brings the list to 45, and a later page with 45 already shown adds
     * nothing. The flipper then shows the list or the no-data view, and the loading flag is
     * cleared.
     */
    private void updatePutawayDataList(List<SearchYczdHistoryServiceLogsByDoctor.YczdHistoryServiceBean> list, int totalNum) {
    	//当前是下拉刷新
        if (listView.isScrollHeader()){
        	historicalNewApplicationListData.clear();
        	listView.addFooterView();
        }
        setTotalPageSize(totalNum);
        int listSize = list.size();
        int curSize = listView.getAdapterCount();
        int totalSize = getTotalPageSize();
		if (curSize < totalSize) {
			for (int k = 0; k < listSize; k++) {
				SearchYczdHistoryServiceLogsByDoctor.YczdHistoryServiceBean bean = list.get(k);
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				String serviceLogId = bean.getServiceLogId();
				String userAccount = bean.getUserAccount();
				String userName = bean.getUserName();
				String userHead = bean.getUserHeadImage();
				int serviceStatus = bean.getServiceStatus();
				String serviceProviderAccount = bean.getServiceProviderAccount();
				String serviceProviderName = bean.getServiceProviderName();
				int evaluateStatus = bean.getEvaluateStatus();
				String applyTime = bean.getApplyTime();
				String problem = bean.getProblem();
				//将数据都封装进去
				map.put(NEW_APPLICATION_SERVICELOGID, serviceLogId);
				map.put(NEW_APPLICATION_USERACCOUNT, userAccount);
				map.put(NEW_APPLICATION_USERNAME, userName);
				map.put(NEW_APPLICATION_USERHEADIMAGE, userHead);
				map.put(NEW_APPLICATION_SERVICESTATUS, serviceStatus);
				map.put(NEW_APPLICATION_SERVICEPROVIDERACCOUNT, serviceProviderAccount);
				map.put(NEW_APPLICATION_SERVICEPROVIDERNAME, serviceProviderName);
				map.put(NEW_APPLICATION_EVALUATESTATUS, evaluateStatus);
				map.put(NEW_APPLICATION_APPLYTIME, applyTime);
				map.put(NEW_APPLICATION_PROBLEM, problem);
				// History rows carry false under the type key, while NewApplicationFragment stores
				// true for its rows.
				map.put(NEW_APPLICATION_TYPE, false);
				historicalNewApplicationListData.add(map);
			}
			// The whole accumulated list is handed to the list view after each append.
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
        // Passes the server total to the list view's status check after every appended page.
        listView.checkStatusBar(totalPage);
    }

    private void setLoadFinish() {
        isDataLoading = false;
    }
    /** 向viewFlipper添加加载View */
    public void showLoadingListViewData(ViewFlipper mFlipper) {
        // The flipper's children are used in this order: loading (0), list (1), no data (2).
        mFlipper.setDisplayedChild(0);
    }

    /** 向viewFlipper添加ListView */
    public void showListViewData(ViewFlipper mFlipper) {
        mFlipper.setDisplayedChild(1);
    }

    /** 向viewFlipper添加没有数据项的textview */
    public void showNoDataInfo(ViewFlipper mFlipper) {
        mFlipper.setDisplayedChild(2);
    }

	@Override
	public void onPlatformFinishAll(String type) {
	}

	@Override
	public void onPlatformException(String type, Exception exception) {
		// Handled like a failed response: the page steps back, the no-data view shows only on an
		// empty list, and loading is marked finished.
		setCurPage(getCurPage() - 1);
		if (listView.getAdapter().isEmpty()) {
			showNoDataInfo(viewFlipper);
		}
		setLoadFinish();
	}
	
	private WheelMain wheelMain;
	private View timePicker1;
	private Dialog downDialog;
	 /** 底部向上弹出choose Calendar 对话框 */
	    private void showBottomCalendarWheelDialog(final Activity mActivity) {
	        // A new dialog is built on every call and kept in downDialog so the button listeners
	        // can dismiss it; after it is shown, its window is widened to the screen width and
	        // anchored at the bottom.
	        downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
	        downDialog.setCanceledOnTouchOutside(true);
	        downDialog.setCancelable(true);
	        downDialog.show();

	        // 获取屏幕宽度
	        WindowManager windowManager = mActivity.getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
	        lp.width = display.getWidth(); // 设置宽度
	        downDialog.getWindow().setAttributes(lp);
	        Window window = downDialog.getWindow();
	        //设置弹出的位置
	        window.setGravity(Gravity.BOTTOM);
	        //设置弹出的动画效果
	        window.setWindowAnimations(R.style.dialogWindowAnim);
	        timePicker1 = (View)downDialog.findViewById(R.id.timePicker1);
	    	// The wheel picker wraps the dialog's timePicker1 view, and its getTime() text becomes
	    	// the date filter when the confirm button is pressed.
	    	wheelMain = new WheelMain(timePicker1);
	    	wheelMain.initDateTimePicker(getActivity());
	        //得到view
	        TextView buttonsure = (TextView)downDialog.findViewById(R.id.choose_date_ok_id);
	        TextView tvChooseAllDate = (TextView) downDialog.findViewById(R.id.choose_all_date_id);
	        tvChooseAllDate.setVisibility(View.VISIBLE);
	        tvChooseAllDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the date removes the date filter; handleRefresh reloads from page
					// 1, and the flipper then shows the loading child until the response switches
					// it.
					date = null;
					handleRefresh(); // 选择完成就加载数据
					mCalendarText.setText("全部时间");
					downDialog.dismiss();
					showLoadingListViewData(viewFlipper);
				}
			});
	        buttonsure.setOnClickListener(new View.OnClickListener() { // 确定按钮设置点击事件
	            @Override
	            public void onClick(View view) {
	            	ToolUtil.showLongToast(mActivity,wheelMain.getTime());
	            	// The wheel's time text is shown as a toast and on the label, and becomes the
	            	// date filter for the reload.
	            	String endDate = wheelMain.getTime();
	                mCalendarText.setText(endDate);
	                date = endDate;
	                handleRefresh(); // 选择完成就加载数据
	                downDialog.dismiss();
					showLoadingListViewData(viewFlipper);
	            }
	        });
	    }
}
