/*
 * Shows a doctor's paged history of consultation service records in a pull-to-refresh list,
 * filtered by an optional keyword and an optional date. onViewCreated wires the list listener,
 * search box and calendar dialog, then calls loadData. loadData increments currentPage and posts a
 * request for that page of COLUMN rows. The async client answers through onPlatformExecuted or
 * onPlatformException, which turn returned records into row maps for the list and flip a
 * ViewFlipper between the list and a no-data view. The list listener's refresh and load-more calls
 * are guarded by isDataLoading, which each callback path clears.
 */
package cn.sytalor.dc.activity.consultService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.MyArrayListAdapter;
import cn.sytalor.dc.adapter.MyHistoricalConsultListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchHistoryServiceLogsByDoctor;
import cn.sytalor.dc.platform.SearchHistoryServiceLogsByDoctor.HistoryServiceBean;
import cn.sytalor.dc.platform.SearchHistoryServiceLogsByDoctor.SearchHistoryServiceLogsByDoctorResponse;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;
import cn.sytalor.dc.widget.MyListView;
import cn.sytalor.dc.widget.MyListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import roboguice.inject.InjectView;

/**
 * 历史咨询
 *
 */
public class HistoricalConsultFragment extends BaseFragment implements PlatformExecuteListener ,View.OnClickListener{
    private final String TAG = HistoricalConsultFragment.class.getSimpleName();
    /**
     * Passed to httpPost as the method name and compared in onPlatformExecuted, so the response is
     * handled only when the callback echoes this name.
     */
    private final static String SEARCH_HISTORYSERVICE_LOGSBYDOCTOR = "SearchHistoryServiceLogsByDoctor";
    /**
     * 每页显示条数
     */
    private final int COLUMN = 21;
    /**
     * Rows handed to the list, one map per record keyed by the HIS_CONSULT_FRAGMENT_* constants;
     * cleared on refresh and when a pull-down reload returns rows.
     */
    private ArrayList<WeakHashMap<String, Object>> historicalConsultListData;
    private MyArrayListAdapter<WeakHashMap<String, Object>> historicalConsultListDataAdapter;
    /**
     * Both filters stay null until the user searches or picks a date; cancel and "all dates" set
     * them to an empty string instead, and either value is sent as it is.
     */
    private String search = null;
    private String date = null;

    /**
     * Replaced by the paging result's total count on every successful response.
     */
    private int totalPage;
    /**
     * Number of the last page requested; 0 after a reset, raised before each request and lowered
     * again when a request fails.
     */
    private int currentPage;
    /**
     * Set only by the list listener before a refresh or load-more and cleared by every callback
     * path, so a second pull while a request is pending is ignored.
     */
    private boolean isDataLoading;


    @InjectView(R.id.lv_historical_consult_list)
    private MyListView listView;

    @InjectView(R.id.search_tv)
    TextView search_tv; //搜索

    @InjectView(R.id.cancle_tv)
    TextView cancle_tv; //取消

    @InjectView(R.id.search_edit_id)
    EditText searchEdit;

    @InjectView(R.id.calendar_btn_id)
    TextView mCalendarTv;

    @InjectView(R.id.choose_date_image_btn)
    ImageView mCalendarImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is cast to RelativeLayout, so the layout's top element has to stay that
        // type.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.historcal_consult_data_layout, container, false);
        return view;
    }

    /**
     * Service type code sent with every history request.
     */
    public static final String HISTORICAL_CONSULT_FRAGMENT_SERVICE_TYPE = "zx";
    public static final String HIS_CONSULT_FRAGMENT_SERVICELOGID = "serviceLogId";
    public static final String HIS_CONSULT_FRAGMENT_USERACCOUNT = "userAccount";
    public static final String HIS_CONSULT_FRAGMENT_SICKNAME = "sickName";
    public static final String HIS_CONSULT_FRAGMENT_SICKHEAD = "sickHead";
    public static final String HIS_CONSULT_FRAGMENT_SERVICESTATUS = "serviceStatus";
    /**
     * The key is named for a wait time but holds the record's service end time.
     */
    public static final String HIS_CONSULT_FRAGMENT_WAITTIME = "endTime";



    /**
     * Child 1 is the list and child 2 is the no-data view; child 0 is never selected here.
     */
    @InjectView(R.id.historical_vf_listView)
    private ViewFlipper viewFlipper;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
        // Must exist before the first response arrives, since updatePutawayDataList clears and
        // appends to it.
        historicalConsultListData = new ArrayList<WeakHashMap<String, Object>>();

        search_tv.setOnClickListener(this);
        cancle_tv.setOnClickListener(this);
        searchEdit.setOnClickListener(this);

        mCalendarImage.setOnClickListener(this);
        mCalendarTv.setText("全部时间");

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the search button is hidden; cancel is shown only when the activity's
                // soft input mode is exactly SOFT_INPUT_STATE_VISIBLE.
                if(hasFocus){
                    if(getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
                        search_tv.setVisibility(View.GONE);
                        cancle_tv.setVisibility(View.VISIBLE);
                    }else{
                        search_tv.setVisibility(View.GONE);
                        cancle_tv.setVisibility(View.GONE);
                    }
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed text offers the search button; an empty box offers cancel instead.
                if(s.length() >0){
                    search_tv.setVisibility(View.VISIBLE);
                    cancle_tv.setVisibility(View.GONE);
                }else{
                    search_tv.setVisibility(View.GONE);
                    cancle_tv.setVisibility(View.VISIBLE);
                }
            }
        });
        // currentPage goes from 0 to 1, so page 1 is requested with no keyword or date filter.
        loadData();
    }

    @Override
    public void onClick(View v ){
        switch (v.getId()){
            case R.id.choose_date_image_btn:
                showBottomCalendarWheelDialog(getActivity());
                break;
            case R.id.search_edit_id: //显示叉号
                cancle_tv.setVisibility(View.VISIBLE);
                search_tv.setVisibility(View.GONE);
                break;
            case R.id.search_tv://搜索
                // The trimmed text becomes the keyword; an empty box searches with "".
                search = searchEdit.getText().toString().trim();
                // Resets to page 0 and reloads, so results for the new keyword start at page 1.
                handleRefresh();
                hideView();
                break;
            case R.id.cancle_tv://取消
                search = "";
                // Clearing the text fires afterTextChanged, which makes cancel visible, so the two
                // hide calls below must follow it.
                searchEdit.setText("");
                search_tv.setVisibility(View.GONE);
                cancle_tv.setVisibility(View.GONE);
                hideView();
                handleRefresh();
                break;
            default:
                break;
        }
    }

    public void hideView() {
        // peekDecorView returns null if the window's decor has not been created; then there is no
        // keyboard to hide.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private Dialog downDialog;
    private View timePicker1;
    private WheelMain wheelMain;

    private void showBottomCalendarWheelDialog(Activity mActivity) {

        // A new dialog is built on every click and replaces the previous one in downDialog.
        downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
        downDialog.setCanceledOnTouchOutside(true);
        downDialog.setCancelable(true);
        downDialog.show();
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
        // Widens the dialog to the full display width; with bottom gravity below, it sits as a
        // sheet along the bottom edge.
        lp.width = display.getWidth();
        downDialog.getWindow().setAttributes(lp);

        Window window = downDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        /*初始化Dialog的UI*/
        timePicker1 = downDialog.findViewById(R.id.timePicker1);
        // The wheel works on the timePicker1 view inside the dialog, so the dialog's layout must
        // contain that id.
        wheelMain = new WheelMain(timePicker1);
        wheelMain.initDateTimePicker(getActivity());

        TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_date_ok_id);
        TextView tvChooseAllDate = (TextView) downDialog.findViewById(R.id.choose_all_date_id);
        tvChooseAllDate.setVisibility(View.VISIBLE);

        tvChooseAllDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // "All dates" drops the date filter and reloads from page 1.
                date = "";
                mCalendarTv.setText("全部时间");
                handleRefresh();
                downDialog.dismiss();
                downDialog.dismiss();
            }
        });
        buttonsure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The wheel's text is used both as the date filter sent to the server and as the
                // label shown.
                String endDate = wheelMain.getTime();
                date = endDate ;
                mCalendarTv.setText(endDate );
                handleRefresh();
                downDialog.dismiss();
            }
        });

    }


    /**
     *  初始化ListView,添加监听回调接口
     *
     */
    private void initListView() {

        // Callbacks from the list's pull-down and scroll-to-bottom gestures; each sets
        // isDataLoading before starting so overlapping gestures start no second request.
        MyListViewListener ShopListenerListView = new MyListViewListener() {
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

        // The adapter is built only once; a later call only tells the existing one that its data
        // changed.
        if (historicalConsultListDataAdapter == null) {
            historicalConsultListDataAdapter = getMyNumberListAdapter();
        } else {
            historicalConsultListDataAdapter.notifyDataSetChanged();
        }

        if (listView != null) {
            // The footer is added before the adapter is attached to the list.
            listView.addFooterView();
            listView.setMyAdapter(historicalConsultListDataAdapter);
            listView.setListener(ShopListenerListView);
        }

        isDataLoading = false;
        // Starts at 1 so paging has a value before the first response replaces it.
        totalPage = 1;

    }

    /**
     * Overridable factory for the row adapter.
     */
    protected MyArrayListAdapter<WeakHashMap<String, Object>> getMyNumberListAdapter(){
        return new MyHistoricalConsultListAdapter(getActivity());
    }

    private void HandleNextPage() {
        loadData();
    }

    private void handleRefresh() {
        // Empties both the local rows and the list's own data, then resetListView sets currentPage
        // to 0 so loadData requests page 1 again.
        if (historicalConsultListData != null) {
            historicalConsultListData.clear();
        }

        if (listView != null) {
            listView.clearData();
        }

        resetListView();
        loadData();
    }

    private void resetListView() {
        setTotalPageSize(1);
        setCurPage(0);
        // The footer is removed on reset; updatePutawayDataList re-adds it only when the list
        // reports a header pull.
        listView.removeFooterView();
    }

    private int getCurPage() {
        return currentPage;
    }

    private void setTotalPageSize(int totalSize) {
        totalPage = totalSize;
    }

    private void setCurPage(int curPage){
        currentPage = curPage;
    }
    private int getTotalPageSize() {
        return totalPage;
    }

    private void loadData() {
        // The counter rises before the request so getCurPage sends the new page; after page 2 has
        // loaded, load-more requests page 3.
        NextPage();
        getHistoricalConsultData();
    }

    public void updateDate() {
        handleRefresh();
    }
    public void getHistoricalConsultData(){
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(getActivity(),  this, true,"正在更新数据。。。");
        // Posts the service type, date, keyword, page number and page size of 21.
        clientUtils.httpPost(SEARCH_HISTORYSERVICE_LOGSBYDOCTOR,"/hrs/servlet/searchHistoryServiceLogsByDoctor", new SearchHistoryServiceLogsByDoctor(HISTORICAL_CONSULT_FRAGMENT_SERVICE_TYPE,date,search,getCurPage(),COLUMN));
    }

    private void NextPage() {
        currentPage++;
    }
    @Override
    public void onPlatformExecuted(boolean success, String methodName, String resultValue, AsyncHttpClientUtils.PagingResult pageResult) {
        if (success) {
            if (SEARCH_HISTORYSERVICE_LOGSBYDOCTOR.equals(methodName)) {
                SearchHistoryServiceLogsByDoctorResponse rsp = GsonUtil.json2bean(resultValue, SearchHistoryServiceLogsByDoctorResponse.class);
                List<HistoryServiceBean> list = rsp.getList();
                // Holds the reported total count, which updatePutawayDataList compares with the
                // number of rows already in the adapter.
                totalPage = pageResult.getTotalCount();

                // An empty or failed result switches to the no-data view only when no rows are
                // shown, and leaves the list contents as they were; refresh and load-more work again.
                if (list != null && list.size() > 0) {
                    //下拉刷新的时候，需要清空数据
                    updatePutawayDataList(list, totalPage);
                } else {
                    // On an empty page the counter keeps its increment, so the next load-more asks
                    // for the following page.
                    if (listView.getAdapter().isEmpty()) {
                        showNoDataInfo(viewFlipper);
                    }
                    setLoadFinish();
                }
            }
        }else{
            // Undoes the increment from loadData, so a failed request for page 3 leaves
            // currentPage at 2 and the next load-more asks for page 3 again.
            currentPage--;
            if (listView.getAdapter().isEmpty()) {
                showNoDataInfo(viewFlipper);
            }
            setLoadFinish();
        }
    }

    private void updatePutawayDataList(List<HistoryServiceBean> list, int totalNum) {
        // After a pull-down reload the previous rows are dropped and the footer restored before
        // new rows are added.
        if (listView.isScrollHeader()) {
            historicalConsultListData.clear();
            listView.addFooterView();
        }
        setTotalPageSize(totalNum);
        int listSize = list.size();
        int curSize = listView.getAdapterCount();
        int totalSize = getTotalPageSize();

        // Rows are appended only while the adapter holds fewer rows than the total; with a total
        // of 30 and 21 shown, a second page of 9 is added, but once 30 are shown a further page is
        // ignored.
        if (curSize < totalSize) {
            for (int k = 0; k < listSize; k++) {
                HistoryServiceBean item = list.get(k);
                WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
                map.put(HIS_CONSULT_FRAGMENT_SERVICELOGID, item.getServiceLogId());//服务订单号
                map.put(HIS_CONSULT_FRAGMENT_USERACCOUNT, item.getUserAccount());  //用户账号
                map.put(HIS_CONSULT_FRAGMENT_SICKNAME, item.getUserName());   //用户名称
                map.put(HIS_CONSULT_FRAGMENT_SICKHEAD, item.getUserHeadImage()); //用户头像
                map.put(HIS_CONSULT_FRAGMENT_SERVICESTATUS, item.getServiceStatus()); //服务状态
                map.put(HIS_CONSULT_FRAGMENT_WAITTIME, item.getServiceEndTime()); //服务时间
                historicalConsultListData.add(map);
            }
            // Hands the whole accumulated list to the view, not only the new page.
            listView.setList(historicalConsultListData);
        }
        // Chooses the view by what the adapter holds after the update, not by whether this page
        // added rows.
        if (!listView.getAdapter().isEmpty()) {
            showListViewData(viewFlipper);
        } else {
            showNoDataInfo(viewFlipper);
        }

        resetListViewScrollStatus();
        setLoadFinish();
    }

    private void resetListViewScrollStatus() {
        // Passes the stored total count to the list.
        listView.checkStatusBar(totalPage);
    }

    private void setLoadFinish() {
        isDataLoading = false;
    }

    public void showListViewData(ViewFlipper mFlipper) {
        // Child 1 shows the list.
        mFlipper.setDisplayedChild(1);
    }

    public void showNoDataInfo(ViewFlipper mFlipper) {
        // Child 2 shows the no-data view.
        mFlipper.setDisplayedChild(2);
    }

    @Override
    public void onPlatformFinishAll(String methodName) {

    }

    @Override
    public void onPlatformException(String methodName, Exception e) {
        // Same rollback as a failed response, but the displayed view is left unchanged.
        currentPage--;
        setLoadFinish();
    }
}
