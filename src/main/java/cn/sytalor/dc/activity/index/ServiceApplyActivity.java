/*
 * Shows a paged list of service applications filtered by a status and a yyyy-MM-dd date, fetched
 * by an HTTP POST whose reply comes back through onPlatformExecuted. A wheel dialog picks the
 * status and a bottom calendar dialog picks the date, and each change requests page 1 again. Page
 * 1 replaces the list and later pages are appended. A row with status "0", "1" or "2" opens the
 * detail screen, and any other status opens the order detail screen. On resume the list reloads if
 * the detail screen's static instance reports that an examination succeeded.
 */
package cn.sytalor.dc.activity.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.ServiceApplyAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetServiceApplyMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.ServiceApplyEntity;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyOrderListView;
import cn.sytalor.dc.widget.MyWheelDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 描述：服务申请列表
 */
public class ServiceApplyActivity extends BaseActivity implements PlatformExecuteListener {

    /**
     * Tags the list request and is matched in onPlatformExecuted to pick out its reply.
     */
    public static final String GET_SERVICE_APPLY_MESSAGE = "GetServiceApplyMessage";

    /**
     * Every request asks for up to 100 rows per page.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Set by pull-to-refresh and load-more so the reply handler stops the matching indicator and
     * clears the flag.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    private List<ServiceApplyEntity> serviceApplies;
    private AsyncHttpClientUtils clientUtilsGetServiceApply;
    private ServiceApplyAdapter adapter;
    /**
     * Paging info from the last parsed reply; onLoadMore reads its page number to ask for the next
     * page.
     */
    private AsyncHttpClientUtils.PagingResult pagingResult;
    /**
     * Date filter in yyyy-MM-dd form; it starts as today and is replaced by the calendar choice.
     */
    private String mTime;
    /**
     * Null asks for every status; otherwise it holds the wheel position minus one as a string.
     */
    private String status = null;

    @InjectView(R.id.service_apply_status_icon)
    ImageView serviceApplyStatusIcon;

    @InjectView(R.id.choose_date_image_id)
    ImageView chooseDate;

    @InjectView(R.id.service_apply_status)
    TextView serviceApplyStatus;

    @InjectView(R.id.service_apply_time)
    TextView serviceApplyTime;

    @InjectView(R.id.service_apply_list)
    MyOrderListView serviceApplyListView;

    private MyWheelDialog statusDilaog;
    private WheelMain wheelMain;
    private Dialog downDialog;
    private View timePicker1;

    @InjectResource(R.array.service_apply_status)
    String[] arrayStatus;

    @Override
    protected void setContentView() {
        setContentView(R.layout.index_service_apply_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.index_frament_all_service_apply);
        clientUtilsGetServiceApply = new AsyncHttpClientUtils(this, this, true, null);

        // Formats the device's current date, so the first load covers today's applications.
        mTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        serviceApplyTime.setText(mTime);

        // Entry 0 of the status array stands for "no status filter", matching the null status
        // above and wheel position 0.
        serviceApplyStatus.setText(arrayStatus[0]);

        chooseDate.setOnClickListener(this);
        serviceApplyStatus.setOnClickListener(this);
        serviceApplyStatusIcon.setOnClickListener(this);

        initListView();
        createStatusDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail screen keeps its static instance after closing only when an examination
        // succeeded, so isEditor being true means page 1 must be reloaded.
        if (ServiceApplyDetailActivity.getInstance() != null) {
            if (ServiceApplyDetailActivity.getInstance().isEditor) {
                getServiceApply(status, mTime, PAGE_SIZE, 1);
            }
        }
    }

    public void createStatusDialog() {
        statusDilaog = new MyWheelDialog(this, Arrays.asList(arrayStatus));
        statusDilaog.setOnWheelSelectedListener(new MyWheelDialog.OnWheelSelectedListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Position 0 clears the filter; otherwise the position shifts down by one, e.g.
                // position 1 sends "0" and position 3 sends "2", the same offset the detail screen
                // uses to index arrayStatus.
                if (position == 0) {
                    status = null;
                } else {
                    status = position-1+"";
                }
                statusDilaog.dismiss();
                serviceApplyStatus.setText(data);
                getServiceApply(status, mTime, PAGE_SIZE, 1);
            }
        });

    }

    /**
     * Binds the adapter to the shared serviceApplies list, which the reply handler mutates in
     * place, then loads page 1 and wires row clicks and paging gestures.
     */
    public void initListView() {
        serviceApplies = new ArrayList<ServiceApplyEntity>();
        adapter = new ServiceApplyAdapter(this, serviceApplies);
        serviceApplyListView.setAdapter(adapter);
        getServiceApply(status, mTime, PAGE_SIZE, 1);

        serviceApplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 表头（下拉刷新）和表尾（加载更多）不是数据行
                if (arg2 < 1 || arg2 > serviceApplies.size()) {
                    return;
                }
                // The header takes position 0, so position 1 maps to list index 0.
                ServiceApplyEntity service = serviceApplies.get(arg2 - 1);
                if (service != null) {
                    Intent intent = new Intent();
                    // Statuses "0", "1" and "2" open the detail screen with the whole entity; any
                    // other status opens the order screen with only the order number.
                    if (service.getStatus().equals("0") || service.getStatus().equals("1")
                            || service.getStatus().equals("2")) {
                        intent.setClass(ServiceApplyActivity.this, ServiceApplyDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("serviceApply", service);
                        intent.putExtras(bundle);
                    } else {
                        intent.setClass(ServiceApplyActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderNo", service.getOrderNo());
                    }
                    startActivity(intent);
                }

            }
        });

        serviceApplyListView.setListener(new MyListViewListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                // The indicator is stopped at once, and the reply handler also stops it because
                // isRefresh is set.
                serviceApplyListView.stopRefresh();
                getServiceApply(status, mTime, PAGE_SIZE, 1);
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                serviceApplyListView.stopLoadMore();
                // Asks for the page after the last one received, e.g. page 2 after page 1.
                getServiceApply(status, mTime, PAGE_SIZE, pagingResult.getPageNum() + 1);
            }
        });

    }

    /**
     * 描述：获取服务申请列表
     */
    private void getServiceApply(String status, String applyTime, int pageSize, int pageNum) {
        // Posts the filters with the fixed value 2, two nulls, page size and page number; the
        // reply arrives in onPlatformExecuted under GET_SERVICE_APPLY_MESSAGE.
        clientUtilsGetServiceApply
                .httpPost(GET_SERVICE_APPLY_MESSAGE, "/hrs/servlet/getDoctorServiceApplyList",
                        new GetServiceApplyMessage(status, 2, null, null, applyTime,
                                pageSize, pageNum));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The calendar icon opens the date dialog, and both the status text and its icon open the
        // status wheel.
        switch (v.getId()) {

            case R.id.choose_date_image_id:
                showBottomCalendarWheelDialog(this);
                break;
            case R.id.service_apply_status:
            case R.id.service_apply_status_icon:
                statusDilaog.show();
                break;
        }
    }

    /**
     * Builds a new calendar dialog on each call, shown at the bottom at full screen width with its
     * own window animation.
     */
    private void showBottomCalendarWheelDialog(Activity mActivity) {

        downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
        downDialog.setCanceledOnTouchOutside(true);
        downDialog.setCancelable(true);
        downDialog.show();
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
        // The width is set after show() so the window already exists, stretching the dialog to the
        // display width.
        lp.width = display.getWidth(); // 设置dialog的宽度、
        downDialog.getWindow().setAttributes(lp);

        Window window = downDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        timePicker1 = downDialog.findViewById(R.id.timePicker1);
        wheelMain = new WheelMain(timePicker1);
        wheelMain.initDateTimePicker(getApplicationContext());

        TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_date_ok_id);

        buttonsure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ToolUtil.showLongToast(mActivity, wheelMain.getTime());
                // The chosen date replaces the filter and page 1 is reloaded under the current
                // status.
                mTime = wheelMain.getTime();
                serviceApplyTime.setText(mTime);
                getServiceApply(status, mTime, PAGE_SIZE, 1);
                downDialog.dismiss();
            }
        });

    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        if (type.equals(GET_SERVICE_APPLY_MESSAGE)) {
            // Indicators are stopped before the success check, so a failed request still ends the
            // refresh or load-more state.
            if (isRefresh) {
                serviceApplyListView.stopRefresh();
                isRefresh = false;
            }
            if (isLoadMore) {
                serviceApplyListView.stopLoadMore();
                isLoadMore = false;
            }
            if (isSuccess) {
                GetServiceApplyMessage.GetServiceApplyResponse rsp = GsonUtil.json2bean(result,
                        GetServiceApplyMessage.GetServiceApplyResponse.class);
                if (rsp != null) {
                    // The footer is shown only while the server reports another page.
                    if (pagingResult.hasNextPage()) {
                        serviceApplyListView.addFooterView();
                    } else {
                        serviceApplyListView.removeFooterView();
                    }
                    this.pagingResult = pagingResult;
                    // Page 1 clears the old rows first, so a filter change or refresh replaces the
                    // list, while page 2 onward is appended.
                    if (pagingResult.getPageNum() == 1) {
                        serviceApplies.clear();
                    }
                    serviceApplies.addAll(rsp.getList());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

}
