/*
 * Shows per-doctor service counts from the server, filtered by doctor and by date range. Each
 * filter change stores its value in dcAccount, startTime or endTime, then calls
 * GetDoctorServiceNumCountMethod, which posts all three. onPlatformExecuted parses the reply and
 * initData rebuilds two lists. The first is the doctor picker inside a drop-down PopupWindow, with
 * an "all" entry first; the second is the statistics list, one row per doctor. The date range
 * takes two passes through a bottom wheel dialog: the first picks the start and the second the
 * end.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetDoctorServiceNumCount;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.wheel.WheelMain;
import cn.sytalor.dc.widget.MyCalendarDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class EvaluationManagementActivity extends BaseActivity implements PlatformExecuteListener {

    /**
     * Tag passed with the request and matched in onPlatformExecuted.
     */
    private final String GET_DOCTOR_SERVICE_NUMCOUNT = "GetDoctorServiceNumCount";
    @InjectView(R.id.no_date_tip_id)
    TextView                tvNoDataText;                           // 无数据提示
    @InjectView(R.id.all_dc_name_layout_id)
    RelativeLayout allDcNameLayout;                       // 全部医生
    @InjectView(R.id.all_time_layout_id)
    RelativeLayout allTimeLayout;                        // 时间筛选
    @InjectView(R.id.is_show_start_and_time_layout_id)
    RelativeLayout isShowTimeLayout;
    @InjectView(R.id.all_time_type_id)
    TextView       tvAllTimeType;                        // 全部时间
    @InjectView(R.id.dc_name_text_id)
    TextView                tvDcNameText;                           // 医生姓名
    @InjectView(R.id.start_time_text_id)
    TextView                tvStartTimeText;                        // 开始时间
    @InjectView(R.id.end_time_text_id)
    TextView                tvEndTimeText;                          // 结束时间
    @InjectView(R.id.data_list_view_id)
    ListView dataListView;
    /**
     * Doctor list for the picker, taken from the first reply that has one. Later, filtered replies
     * do not change the picker entries.
     */
    private List<GetDoctorServiceNumCount.DoctorServiceNumCountBean> listData;                                  // 医生列表
    private Dialog downDialog;
    private View timePicker1;
    private WheelMain wheelMain;                                          // 日期时间选择
    private SimpleAdapter                                       adapter;                                // 医生列表popuwindow适配器
    /**
     * Doctors from the latest reply, used to build the statistics rows.
     */
    private List<GetDoctorServiceNumCount.DoctorServiceNumCountBean> listDataBeans;
    private SimpleAdapter                                       serviceAdapter;
    /**
     * Row maps for the statistics list, cleared before each new reply is shown.
     */
    private List<HashMap<String, String>>                       serviceListData = new ArrayList<HashMap<String, String>>();
    private PopupWindow popu;
    private ListView listView;
    /**
     * Null means no date bound. All three filters are posted as they stand on every request.
     */
    private String startTime = null;
    private String endTime = null;
    private View parentView;
    /**
     * An empty string selects all doctors, matching the "全部" picker entry.
     */
    private String dcAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("数据统计");
        parentView = findViewById(R.id.search_title_layout_id);
        View contentView = LayoutInflater.from(this).inflate(R.layout.sick_popu_layout, null);

        allDcNameLayout.setOnClickListener(this);
        allTimeLayout.setOnClickListener(this);

        // -1 is MATCH_PARENT, so the popup content fills the window. The list inside is half the
        // screen width and 400 pixels tall, and the rest of the content view catches taps outside
        // it.
        popu = new PopupWindow(contentView, -1, -1);
        popu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwin_default_bg));
        popu.update();
        popu.setOutsideTouchable(true);
        popu.setTouchable(true);
        popu.setFocusable(true);

        listView = (ListView) contentView.findViewById(R.id.sick_listview_1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.width = ToolUtil.getScreenWidth(this) / 2;
        params.height = 400;
        // Consumes every touch on the content. On release, a y above the list's top or below its
        // bottom closes the popup, so a tap beside the list but within its height keeps it open.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ListView popLayout = (ListView) contentView.findViewById(R.id.sick_listview_1);
                int top = popLayout.getTop();
                int bottom = popLayout.getBottom();
                int y = (int) event.getY();
                // 点击列表以外的区域时关闭弹窗
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popu.dismiss();
                    }
                }
                return true;
            }
        });

        // First load, with no doctor and no dates.
        GetDoctorServiceNumCountMethod();
    }

    /**
     * 调用接口获取医生服务数量统计数据
     */
    public void GetDoctorServiceNumCountMethod() {
        String tip = getResources().getString(R.string.service_of_progress_content);
        // A new client per request, showing a progress message while it runs.
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, tip);
        clientUtils.httpPost(GET_DOCTOR_SERVICE_NUMCOUNT, "/hrs/servlet/getDoctorServiceNumCount",
                new GetDoctorServiceNumCount(startTime, endTime, dcAccount));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_evaluation_management);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.all_time_layout_id:// 时间筛选
                // Clearing both texts starts a fresh range, because the confirm button reads them
                // to decide whether it is picking the start or the end.
                tvStartTimeText.setText("");
                tvEndTimeText.setText("");
                showBottomCalendarWheelDialog(this);
                break;
            case R.id.all_dc_name_layout_id:// 全部医生
                // The doctor row toggles the picker, dropping it below the title area.
                if (popu.isShowing()) {
                    popu.dismiss();
                } else {
                    popu.showAsDropDown(parentView);
                }
                break;
        }
    }

    @Override
    public void onPlatformExecuted(boolean success, String type,
            String response, AsyncHttpClientUtils.PagingResult pagingResult) {
        // Only successful replies are handled. A reply that does not parse, or any other tag, only
        // shows the no-data tip.
        if (success) {
            if (type.equals(GET_DOCTOR_SERVICE_NUMCOUNT)) {

                GetDoctorServiceNumCount.GetDoctorServiceNumCountResponse rsp = (GetDoctorServiceNumCount.GetDoctorServiceNumCountResponse) GsonUtil.json2bean(response,
                        GetDoctorServiceNumCount.GetDoctorServiceNumCountResponse.class);
                if (rsp != null) {
                    // Old rows are dropped before rebuilding. serviceAdapter exists whenever rows
                    // exist, because rows are only added alongside creating it.
                    if (serviceListData != null && serviceListData.size() > 0) {
                        serviceListData.clear();
                        serviceAdapter.notifyDataSetChanged();
                    }
                    // Set once, so the picker keeps listing every doctor from the unfiltered first
                    // load.
                    if (listData == null) {
                        listData = rsp.getDocSerLogCountList();
                    }
                    listDataBeans = rsp.getDocSerLogCountList();
                    initData();
                } else {
                    tvNoDataText.setVisibility(View.VISIBLE);
                }
            } else {
                tvNoDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initData() {
        // Nothing is rebuilt while listData is null or empty.
        if (listData != null && listData.size() > 0) {
            final List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            {
                HashMap<String, String> mapAll = new HashMap<String, String>();
                mapAll.put("dcName", "全部");
                mapAll.put("dcAccount", "");
                data.add(mapAll);
            }
            for (int i = 0; i < listData.size(); i++) {
                GetDoctorServiceNumCount.DoctorServiceNumCountBean bean = listData.get(i);
                String dcAccount = bean.getDoctorAccount();
                String dcName = bean.getDoctorName();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("dcName", dcName);
                map.put("dcAccount", dcAccount);
                data.add(map);
            }

            // One statistics row per doctor in the latest reply, appended to serviceListData.
            for (int i = 0; i < listDataBeans.size(); i++) {
                GetDoctorServiceNumCount.DoctorServiceNumCountBean bean = listDataBeans.get(i);
                List<GetDoctorServiceNumCount.DoctorServiceBean> dcServiceBean = bean.getDoctorSerNumList();
                String dcName = bean.getDoctorName();
                setSerivceListData(dcName, dcServiceBean);
            }

            adapter = new SimpleAdapter(this, data, R.layout.dc_service_num_popu_layout, new String[] { "dcName", "dcAccount" }, new int[] {
                    R.id.text_name_id, R.id.text_code_id });
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Picking an entry stores its account as the doctor filter, shows its name and
                // re-requests with the current dates. The account is empty for "全部". The popup
                // then closes.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String dcName = data.get(position).get("dcName");
                    String dcaccount = data.get(position).get("dcAccount");
                    if (dcName.equals("全部")) {
                        dcAccount = "";
                        tvDcNameText.setText("全部");
                        GetDoctorServiceNumCountMethod();
                    } else {
                        dcAccount = dcaccount;
                        tvDcNameText.setText(dcName);
                        GetDoctorServiceNumCountMethod();
                    }
                    popu.dismiss();
                }
            });
        }
    }

    /**
     * Builds one row keyed by service code. Codes other than the four listed are ignored, and
     * missing codes leave their cells blank. For example, zx=3 and mftw=5 give {name, zx:3,
     * mftw:5}, filling two of the four count columns.
     */
    private void setSerivceListData(String dcName, List<GetDoctorServiceNumCount.DoctorServiceBean> dcServiceBean) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", dcName);
        for (int i = 0; i < dcServiceBean.size(); i++) {
            String serviceCode = dcServiceBean.get(i).getServiceCode();
            String serviceNum = dcServiceBean.get(i).getServiceNumber();
            if (serviceCode.equals("mftw")) {
                map.put("mftw", serviceNum);
            } else if (serviceCode.equals("zx")) {
                map.put("zx", serviceNum);
            } else if (serviceCode.equals("yczd")) {
                map.put("yczd", serviceNum);
            } else if (serviceCode.equals("pgjy")) {
                map.put("pgjy", serviceNum);
            }
        }
        serviceListData.add(map);
        // A new adapter is set after each added row, so the list shows every row added so far.
        serviceAdapter = new SimpleAdapter(this, serviceListData, R.layout.service_num_item_layout, new String[] { "name", "pgjy", "zx", "yczd",
                "mftw" }, new int[] { R.id.dc_name_text_id, R.id.home_service_text_id, R.id.zhuanjia_zixun_text_id, R.id.yuancheng_zhenduan_text_id,
                R.id.free_ask_text_id });
        dataListView.setAdapter(serviceAdapter);
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the wheel date picker as a full-width dialog at the bottom of the screen, using the
     * given activity's display width.
     */
    private void showBottomCalendarWheelDialog(final Activity mActivity) {
        downDialog = new MyCalendarDialog(mActivity, R.style.MyCalendarDialog);
        downDialog.setCanceledOnTouchOutside(true);
        downDialog.setCancelable(true);
        downDialog.show();

        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
        lp.width = (int) display.getWidth(); // 设置宽度
        downDialog.getWindow().setAttributes(lp);
        Window window = downDialog.getWindow();
        // 设置显示位置和动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        timePicker1 = (View) downDialog.findViewById(R.id.timePicker1);
        wheelMain = new WheelMain(timePicker1);
        wheelMain.initDateTimePicker(this);

        TextView buttonsure = (TextView) downDialog.findViewById(R.id.choose_date_ok_id);
        TextView tvChooseAllDate = (TextView) downDialog.findViewById(R.id.choose_all_date_id);
        tvChooseAllDate.setVisibility(View.VISIBLE);
        // The "all dates" button clears both date bounds and reloads, but only once the statistics
        // list exists. Before that it just closes the dialog.
        tvChooseAllDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (serviceAdapter != null) {
                    tvAllTimeType.setText("全部");
                    startTime = null;
                    endTime = null;
                    isShowTimeLayout.setVisibility(View.GONE);
                    tvAllTimeType.setVisibility(View.VISIBLE);
                    tvStartTimeText.setText("");
                    tvEndTimeText.setText("");
                    GetDoctorServiceNumCountMethod();
                }
                downDialog.dismiss();
            }
        });

        buttonsure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String timeDate;
                timeDate = wheelMain.getTime();
                isShowTimeLayout.setVisibility(View.VISIBLE);
                tvAllTimeType.setVisibility(View.GONE);
                // The two texts drive the steps. An empty start means this pick is the start. A
                // set start with an empty end means this pick is the end, and the query runs. With
                // both set, confirm does nothing until the time row is tapped again and clears
                // them.
                String startTimeStr = tvStartTimeText.getText().toString().trim();
                String endTimeStr = tvEndTimeText.getText().toString().trim();
                if (TextUtils.isEmpty(startTimeStr)) {
                    startTime = timeDate;
                    downDialog.dismiss();
                    ToolUtil.showLongToast(mActivity, "请选择结束时间");
                    // A new dialog opens for the end date. Filling the start text means that
                    // dialog's confirm takes the end branch.
                    showBottomCalendarWheelDialog(EvaluationManagementActivity.this);
                    tvStartTimeText.setText(timeDate);
                } else if (TextUtils.isEmpty(endTimeStr)) {
                    endTime = timeDate;
                    tvEndTimeText.setText(timeDate);
                    // The request goes out with both bounds and the current doctor account.
                    GetDoctorServiceNumCountMethod();
                    downDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }
}
