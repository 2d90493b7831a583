/*
 * Home screen fragment that shows four order-status counters, an unread-message badge and a list
 * of service applications and orders for a date window. Two AsyncHttpClientUtils instances each
 * post one request type, and both report back to onPlatformExecuted, which tells the replies apart
 * by the type string. The window is held in startDate and endDate. These are set at creation to
 * today and two days earlier, and are changed by the calendar dialog. Every list fetch,
 * pull-to-refresh and dialog confirm reuses those two fields. Taps on the counters, the message
 * button and list rows open other screens.
 */
package cn.sytalor.dc.activity.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.ServiceApplyAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetOrderCountMessage;
import cn.sytalor.dc.platform.GetServiceApplyMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.ServiceApplyEntity;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyOrderListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class IndexFragment extends BaseFragment implements View.OnClickListener, PlatformExecuteListener {


    // 定义组件
    @InjectView(R.id.index_frament_payment_layout_id)
    private RelativeLayout mPaymentLayout; // 待付款
    @InjectView(R.id.index_frament_history_layout_id)
    private RelativeLayout mHistoryLayout; // 历史订单
    @InjectView(R.id.index_frament_shellopping_layout_id)
    private RelativeLayout mShelloppingLayout; // 待服务订单
    @InjectView(R.id.index_frament_afterSale_refund_layout_id)
    private RelativeLayout mAftersaleAndRefundLayout; // 售后/退款

    @InjectView(R.id.index_frament_payment_text_id)
    private TextView tvPaymentView; // 待付款
    @InjectView(R.id.index_frament_history_text_id)
    private TextView tvHistoryView; // 历史订单
    @InjectView(R.id.index_frament_shellopping_text_id)
    private TextView tvShelloppingView; // 待服务
    @InjectView(R.id.index_frament_afterSale_refund_text_id)
    private TextView tvAfterSaleRefundView; // 售后/退款

    @InjectView(R.id.index_frament_title_right_btn_id)
    private RelativeLayout mTitleRightLayout;
    @InjectView(R.id.index_frament_message_tip_text_id)
    private TextView tvMessageNumView;
    /**
     * Last count passed to setSystemMessageCount; updateSystemMessageCounte shows it as a badge
     * when it is above zero and hides the badge otherwise, and onResume redraws it.
     */
    private int unReadSystemMessageCount = 0;

    @InjectView(R.id.worksheet_list_id)
    private MyOrderListView worksheetList; // 工单
    private ServiceApplyAdapter adapter;
    /**
     * This is the same list instance the adapter was built with, so replies refill it in place and
     * the adapter picks up the change after notifyDataSetChanged.
     */
    private List<ServiceApplyEntity> serviceApplies;
    /**
     * One client per request type; both hand their results back to this fragment through the
     * PlatformExecuteListener callbacks.
     */
    private AsyncHttpClientUtils clientUtilsGetOrderCount;//获取医生订单状态
    private AsyncHttpClientUtils clientUtilsGetServiceApply;// 获取医生服务申请单

    /**
     * Type tags passed with each httpPost and compared in onPlatformExecuted to route the reply to
     * the right handler.
     */
    public static final String GET_ORDER_COUNT_MESSAGE = "GetOrderCountMessage";
    public static final String GET_SERVICE_APPLY_MESSAGE = "GetServiceApplyMessage";

    @InjectView(R.id.choose_date_image_id)
    private ImageView ivChooseImage;
    @InjectView(R.id.all_service_apply_id)
    private TextView tvServiceApply;
    private WheelMain wheelMain;
    private View timePicker1;

    /**
     * Fetch window as yyyy-MM-dd strings; startDate is always derived from endDate by
     * getStartDate, two days earlier.
     */
    private String startDate;
    private String endDate;

    private Dialog downDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeLayout = inflater.inflate(R.layout.index_fragment_layout, container, false);
        return homeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取医生订单状态
        clientUtilsGetOrderCount = new AsyncHttpClientUtils(getActivity(), this, false, null);
        // 获取医生服务申请单
        clientUtilsGetServiceApply = new AsyncHttpClientUtils(getActivity(), this, false, null);
        // Order matters: the clients must exist and the dates must be set before initListView,
        // because initListView issues the first list request with startDate and endDate.
        initDate();
        initListener();
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are re-fetched and the badge is redrawn from the stored count on every resume.
        // The list is re-fetched only when ServiceApplyDetailActivity still has an instance with
        // isEditor set, and the current window is kept.
        getOrderCount();
        updateSystemMessageCounte();
        if (null != ServiceApplyDetailActivity.getInstance()) {
            if (ServiceApplyDetailActivity.getInstance().isEditor) {
                getServiceApply(startDate, endDate);
            }
        }
    }

    private void initDate() {
        // SimpleDateFormat uses the device's default time zone, so this is today's local calendar
        // day.
        endDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
        startDate = getStartDate(endDate);
    }

    /**
     * Parses yyyy-MM-dd text; on a ParseException it prints the stack trace and returns null.
     */
    public Date StringToDate(String dateStr) {
        java.text.SimpleDateFormat formater = new java.text.SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formater.parse(dateStr);

        } catch (ParseException e) {

            e.printStackTrace();

        }
        return date;
    }

    // 根据结束日期获取扩展两天的开始日期
    private String getStartDate(String endDate) {
        Date datesBefore = StringToDate(endDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datesBefore);
        // Calendar.add carries across month and year boundaries: an endDate on day 3 of a month
        // gives day 1, while an endDate on day 1 gives a start two days earlier in the previous
        // month.
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private void initListener() {
        mPaymentLayout.setOnClickListener(this);
        mHistoryLayout.setOnClickListener(this);
        mShelloppingLayout.setOnClickListener(this);
        mAftersaleAndRefundLayout.setOnClickListener(this);

        ivChooseImage.setOnClickListener(this);
        mTitleRightLayout.setOnClickListener(this);
        tvServiceApply.setOnClickListener(this);
    }

    public void initListView() {
        serviceApplies = new ArrayList<ServiceApplyEntity>();
        adapter = new ServiceApplyAdapter(getActivity(), serviceApplies);
        worksheetList.setAdapter(adapter);

        // 获取工单
        getServiceApply(startDate, endDate);
        // Row positions count the pull-to-refresh header as 0, so position 1 maps to
        // serviceApplies index 0 and position size() maps to the last entry.
        worksheetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 表头（下拉刷新）和表尾（加载更多）不是数据行
                if (position < 1 || position > serviceApplies.size()) {
                    return;
                }
                // An entry with a non-null status is sent as a Parcelable to
                // ServiceApplyDetailActivity, so ServiceApplyEntity must implement Parcelable or
                // the cast throws. An entry without a status opens OrderDetailActivity by its
                // order number.
                if (serviceApplies.get(position - 1).getStatus() != null) { // 如果有状态，则为服务申请单
                    Intent intent = new Intent(getActivity(), ServiceApplyDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("serviceApply", (Parcelable) serviceApplies.get(position - 1));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("orderNo", serviceApplies.get(position - 1).getOrderNo());
                    startActivity(intent);
                }

            }
        });
        worksheetList.setListener(new MyListViewListener() {
            @Override
            public void onRefresh() {
                // Re-posts with the current window and stops the header indicator right away,
                // without waiting for the reply.
                getServiceApply(startDate, endDate);
                worksheetList.stopRefresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // One intent is built up front. Each counter layout sends it with a type extra: 1 for
        // pending payment, 2 for history, 3 for awaiting service and 4 for after-sale/refund.
        Intent i = new Intent(getActivity(), OrderListActivity.class);
        switch (v.getId()) {
            case R.id.index_frament_payment_layout_id:// 待付款
                i.putExtra("type", 1);
                startActivity(i);
                break;
            case R.id.index_frament_history_layout_id:// 历史
                i.putExtra("type", 2);
                startActivity(i);
                break;
            case R.id.index_frament_shellopping_layout_id:// 待服务订单
                i.putExtra("type", 3);
                startActivity(i);
                break;
            case R.id.index_frament_afterSale_refund_layout_id:// 售后/退款
                i.putExtra("type", 4);
                startActivity(i);
                break;
            case R.id.index_frament_title_right_btn_id:// 消息
                startActivity(MessageListActivity.class);
                break;
            case R.id.choose_date_image_id: // 选择日期
                showBottomCalendarWheelDialog(getActivity());
                break;
            case R.id.all_service_apply_id:
                startActivity(ServiceApplyActivity.class);
            default:
                break;
        }

    }

    private void showBottomCalendarWheelDialog(Activity mActivity) {

        // 声明一个对话框
        downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
        // 在对话框之外点击，可以取消对话框
        downDialog.setCanceledOnTouchOutside(true);
        downDialog.setCancelable(true);
        // The dialog is shown before its window is adjusted and its views are looked up. The
        // window is then widened to the full display width and pinned to the bottom with the given
        // animation style.
        downDialog.show();

        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth()); // 设置宽度
        downDialog.getWindow().setAttributes(lp);

        Window window = downDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        // 数据选择器

        timePicker1 = downDialog.findViewById(R.id.timePicker1);
        // WheelMain wraps the picker view inside the dialog and is read back through getTime when
        // the user confirms.
        wheelMain = new WheelMain(timePicker1);
        wheelMain.initDateTimePicker(getActivity());

        TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_date_ok_id);
        buttonsure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToolUtil.showLongToast(mActivity, wheelMain.getTime());
                // The picked text becomes endDate and is parsed by getStartDate as yyyy-MM-dd, so
                // getTime must return that format. For example, picking day 10 of a month fetches
                // days 8 to 10, then the dialog closes.
                endDate = wheelMain.getTime();
                startDate = getStartDate(endDate);

                getServiceApply(startDate, endDate);

                downDialog.dismiss();

            }

        });

    }

    // 设置未读推送消息数量，并更新提示
    public void setSystemMessageCount(int count) {


        // The count is stored only once the view has been injected, so a count given earlier is
        // dropped. onResume later redraws whatever was stored.
        if (null != tvMessageNumView) {
            unReadSystemMessageCount = count;
            updateSystemMessageCounte();
        }

    }

    private void updateSystemMessageCounte() {

        if (null != tvMessageNumView) {
            if (unReadSystemMessageCount > 0) {
                tvMessageNumView.setText(String.valueOf(unReadSystemMessageCount));
                tvMessageNumView.setVisibility(View.VISIBLE);
            } else {
                tvMessageNumView.setVisibility(View.GONE);
            }
        }
    }



    /**
     * 获取订单各种状态的数量
     */
    private void getOrderCount() {
        // The reply's four count fields fill the counter texts in onPlatformExecuted.
        clientUtilsGetOrderCount.httpPost(GET_ORDER_COUNT_MESSAGE, "/mms/servlet/doctorEndPointStst",
                new GetOrderCountMessage());
    }

    /**
     * 获取服务申请单
     */
    private void getServiceApply(String startDate, String endDate) {

        clientUtilsGetServiceApply.httpPost(GET_SERVICE_APPLY_MESSAGE, "/hrs/servlet/getDoctorServiceApplyList",
                new GetServiceApplyMessage(null, 1, startDate, endDate, null));
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        // The type tag picks the handler. A failure or a null parse result leaves the views as
        // they were.
        if (type.equals(GET_ORDER_COUNT_MESSAGE)) {
            if (isSuccess) {
                GetOrderCountMessage.GetOrderContResponse rsp = (GetOrderCountMessage.GetOrderContResponse) GsonUtil
                        .json2bean(result, GetOrderCountMessage.GetOrderContResponse.class);
                if (rsp != null) {
                    // Each count is concatenated into a String because TextView.setText(int) would
                    // treat the number as a resource id.
                    tvPaymentView.setText("" + rsp.getBeingPay());
                    tvHistoryView.setText("" + rsp.getFinlish());
                    tvShelloppingView.setText("" + rsp.getPayed());
                    tvAfterSaleRefundView.setText("" + rsp.getRefund());
                }
            }
        } else if (type.equals(GET_SERVICE_APPLY_MESSAGE)) {
            if (isSuccess) {
                GetServiceApplyMessage.GetServiceApplyResponse rsp = (GetServiceApplyMessage.GetServiceApplyResponse) GsonUtil
                        .json2bean(result, GetServiceApplyMessage.GetServiceApplyResponse.class);
                if (rsp != null) {
                    // The shared list is cleared and refilled rather than replaced, because the
                    // adapter keeps the reference it got in initListView.
                    serviceApplies.clear();
                    serviceApplies.addAll(rsp.getList());
                    adapter.notifyDataSetChanged();
                }

            }

        }
    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

}
