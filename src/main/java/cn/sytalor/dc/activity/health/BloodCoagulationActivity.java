/*
 * Shows blood coagulation (PT/INR) records for one person, as a list and as a line chart, over a
 * date range that defaults to about the last month. The intent extras pick the data source: a
 * "userAccount" extra starts a paged server search over startTime–endTime, and otherwise "dataIds"
 * plus "userName" fetch shared records by id. Both network callbacks fill the same two
 * collections, mListEntities for list rows and zztjEntities for the chart, then refresh the header
 * counts, the adapter and the chart. onCreate must run initTime before initListView, because the
 * first request and every chart rebuild read startTime and endTime.
 */
package cn.sytalor.dc.activity.health;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.entitys.ZztjEntity;
import cn.sytalor.dc.platform.GetHealthFriendZztjMessage;
import cn.sytalor.dc.platform.GetHealthZztjMessage;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyChartFactory;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyCalendarPeriodDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;

import roboguice.inject.InjectView;

public class BloodCoagulationActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Filter codes for the chart's x axis; showTimeFilterDialog derives them from a menu position
     * plus one.
     */
    public static final int DAY_OF_CHART = 1;//每日
    public static final int WEEK_OF_CHART = 2;//每周
    public static final int MONTH_OF_CHART = 3;//每月

    /**
     * Records asked for per request; getListDatas keeps requesting further pages while the server
     * reports one.
     */
    private static final int PAGE_SIZE = 500;
    /**
     * Read by showChart to choose day, week or month units; it starts as daily.
     */
    private int filterType = DAY_OF_CHART;

    @InjectView(R.id.calendar_bar_layout)
    RelativeLayout mCalendarBarLayout;
    @InjectView(R.id.calendar_image)
    ImageView mCalendarImage;
    @InjectView(R.id.calendar_text)
    TextView mCalendarText;
    @InjectView(R.id.calendar_check)
    CheckBox mCalendarCheck;
    @InjectView(R.id.user_name)
    TextView mUserName;
    @InjectView(R.id.blood_coagulation_chart_view)
    LinearLayout mChartView;
    @InjectView(R.id.blood_coagulation_chart_content)
    LinearLayout mChartContent;
    @InjectView(R.id.blood_coagulation_list_content)
    LinearLayout mListContent;
    @InjectView(R.id.history_records_icon)
    CheckBox mRecordsIcon;
    @InjectView(R.id.chart_time_filter)
    TextView mChartTimeFilter;
    @InjectView(R.id.normal_count)
    TextView mNormalCount;
    @InjectView(R.id.abnormal_count)
    TextView mAbnormalCount;
    @InjectView(R.id.normal_rate)
    TextView mNormalRate;
    @InjectView(R.id.historical_records_list)
    ListView mListView;

    /**
     * Starts false, so the list is shown first; the history_records_icon click toggles it along
     * with the visibility of the chart and list containers.
     */
    private boolean isShowChart = false; // 根据isShowChart判断是否显示图表

    private MyCalendarPeriodDialog calendarDialog;
    private Calendar calendar;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    private String userAccount;
    private String userName; // 请求参数

    /**
     * Both hold "yyyy-MM-dd" strings; requests and chart code append " 00:00:00" or " 23:59:59" to
     * them so the whole first and last days are covered.
     */
    private String startTime;
    private String endTime;
    /**
     * Ids of shared records, read from the intent; when present (and userAccount is absent) they
     * replace the date-range search.
     */
    private List<String> dataIds;

    /**
     * Row maps with "time", "value", "id" and "zzType" keys; the adapter holds this same list, so
     * it is only cleared and appended, never replaced.
     */
    private List<Map<String, Object>> mListEntities;
    private MySimpleAdapter mAdapter;
    private AsyncHttpClientUtils httpClientUtils;
    /**
     * Kept in step with mListEntities by both fetch callbacks, and handed to showChart again
     * whenever the time filter changes.
     */
    private List<ZztjEntity> zztjEntities; // 主要用于图表

    /**
     * Shared full-timestamp format used to parse record times and to step label dates in
     * getXLabelCount.
     */
    private SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Each holds one series (the PT/INR line); showChart rebuilds both on every call.
     */
    private List<List<Double>> xValues;
    private List<List<Double>> yValues;
    /**
     * Filled as a side effect of getXLabelCount, so it must run before addXTextLabel in showChart.
     */
    private String[] xLabels;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_health_blood_coagulation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.examination_blood_coagulation);

        mRecordsIcon.setVisibility(View.VISIBLE);

        // initTime must come before initListView, because initListView may send the first request
        // using startTime and endTime.
        initTime();
        setListener();
        initListView();
    }

    /**
     * 根据需要修改时间段，默认显示一个月
     */
    public void initTime() {
        // Calendar.MONTH is zero-based, so currentMonth is the previous month's human number and
        // currentMonth + 1 is this month's; with month index 2 and day 15, endTime ends in
        // "-03-15".
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // January (index 0) has no previous month in the same year, so the start goes to December
        // of the year before.
        if (currentMonth == 0) {
            startTime = (currentYear - 1) + "-" + String.format("%02d", 12)
                    + "-" + String.format("%02d", currentDay);
            endTime = currentYear + "-" + String.format("%02d", 1) + "-"
                    + String.format("%02d", currentDay);
        } else {
            startTime = currentYear + "-"
                    + String.format("%02d", currentMonth) + "-"
                    + String.format("%02d", currentDay);
            endTime = currentYear + "-" + String.format("%02d", currentMonth + 1)
                    + "-" + String.format("%02d", currentDay);
        }
        // 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
        calendar.add(Calendar.MONTH, -1);
        // "%tF" formats the Calendar as yyyy-MM-dd, replacing the startTime built above with the
        // one shifted by Calendar's own month arithmetic.
        startTime = String.format("%tF", calendar);
        mCalendarText.setText(startTime + getResources().getString(R.string.to) + endTime);
    }

    /**
     * 自定义日历期间时弹出的Dialog
     */
    public void showCalendarDialog() {

        // The dialog opens on the current range; a new instance is created on every open.
        calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime,
                R.style.MyCalendarDialog);

        // 设置日期选择监听，开始时间晚于结束时间时提示，否则重新请求数据
        calendarDialog
                .setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {
                    @Override
                    public void onDataChoosed(String beginTime, String endTime) {
                        try {
                            // The dialog returns dates without a time part, so this local day-only
                            // format is used instead of the field's full timestamp format.
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            long timeBegin = format.parse(beginTime).getTime();
                            long timeEnd = format.parse(endTime).getTime();
                            // Only a start strictly after the end is rejected; an equal start and
                            // end is a one-day range. On rejection the dialog stays open.
                            if (timeBegin > timeEnd) {
                                ToolUtil.showShortToast(
                                        BloodCoagulationActivity.this
                                                .getApplicationContext(),
                                        BloodCoagulationActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.begintime_greater_than_endtime));
                                return;
                            }
                            // The fields are updated before the request, so the chart drawn when
                            // the last page arrives uses the new range.
                            startTime = beginTime;
                            BloodCoagulationActivity.this.endTime = endTime;
                            mCalendarText
                                    .setText(startTime + "至" + endTime);
                            // Page 1 makes the callback clear the old rows before adding the new
                            // range's records.
                            getListDatas(userAccount, beginTime,
                                    endTime, PAGE_SIZE, 1);
                            calendarDialog.dismiss();
                        } catch (ParseException e) {
                            // On a parse failure nothing changes and the dialog stays open.
                            e.printStackTrace();
                        }
                    }
                });
        calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Unchecking on every dismissal lets the next tap on the bar check the box again
                // and reopen the dialog through onCheckedChanged.
                mCalendarCheck.setChecked(false);
            }
        });
        calendarDialog.show();
    }

    public void setListener() {
        mCalendarImage.setOnClickListener(this);
        mCalendarCheck.setOnClickListener(this);
        mCalendarText.setOnClickListener(this);
        // Click listeners route taps to onClick, while this checked-change listener is what
        // actually opens the calendar dialog.
        mCalendarCheck.setOnCheckedChangeListener(this); // 实现自定义日历期间
        mRecordsIcon.setOnClickListener(this);
        mChartTimeFilter.setOnClickListener(this);
    }

    public void initListView() {
        mListEntities = new ArrayList<Map<String, Object>>();
        zztjEntities = new ArrayList<ZztjEntity>();
        // mFrom and mTo pair map keys with row view ids: "time" goes to R.id.time and "value" to
        // R.id.value.
        String[] mFrom = new String[]{"time", "value"};
        int[] mTo = new int[]{R.id.time, R.id.value};
        userAccount = getIntent().getStringExtra("userAccount");
        userName = getIntent().getStringExtra("userName");
        dataIds = getIntent().getStringArrayListExtra("dataIds");

        // A patient account takes priority; the shared-id branch needs both dataIds and userName,
        // and with neither the screen stays empty.
        if (userAccount != null) { // 从患者详情界面获取历史记录
            getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
        } else if (dataIds != null && userName != null) { // 好友分享数据
            // Shared data has a fixed set of records, so the date picker bar is hidden; the chart
            // still uses the default range from initTime.
            mCalendarBarLayout.setVisibility(View.GONE);
            // 好友数据分享请求数据
            getListDatasById(dataIds);
        }

        // The adapter is built after the request is sent; the callback comes back later through
        // the async client and fills the same mListEntities list.
        mAdapter = new MySimpleAdapter(this, mListEntities,
                R.layout.selfexamination_history_list_item, mFrom, mTo);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.calendar_check:
                // Only a change to checked opens the dialog; the uncheck done on dismissal passes
                // through without effect.
                if (isChecked) {
                    showCalendarDialog();
                }
                break;
            default:
                break;
        }
    }

    /*
     * 对图表数据进行时间段过滤
     */
    public void showTimeFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] array = getResources().getStringArray(R.array.chart_time_filter_text);
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item's position plus one becomes the filter constant (0→DAY, 1→WEEK,
                // 2→MONTH), so the string array must list day, week and month in that order.
                mChartTimeFilter.setText(array[which]);
                filterType = which + 1;
                // Rebuilds the chart from the records already loaded; no new request is made.
                showChart(zztjEntities, filterType);
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chart_time_filter:
                showTimeFilterDialog();
                break;
            case R.id.calendar_image:
            case R.id.calendar_check:
            case R.id.calendar_text:
                // Image, text and checkbox all set the box to checked, and that change opens the
                // dialog through onCheckedChanged. If the box is already checked, no change event
                // fires and no second dialog opens.
                mCalendarCheck.setChecked(true);// 点击文字时，改变状态
                break;
            case R.id.history_records_icon:
                // The button's text names the view a tap will switch to: "chart" while the list is
                // shown, "data" while the chart is shown.
                if (isShowChart) {
                    isShowChart = false;
                    mRecordsIcon.setChecked(false);
                    mChartContent.setVisibility(View.GONE);
                    mListContent.setVisibility(View.VISIBLE);
                    mRecordsIcon.setText(getResources().getString(R.string.chart));
                } else {
                    isShowChart = true;
                    mRecordsIcon.setChecked(true);
                    mChartContent.setVisibility(View.VISIBLE);
                    mListContent.setVisibility(View.GONE);
                    mRecordsIcon.setText(getResources().getString(R.string.data));
                }
                break;
            default:
                break;
        }
    }

    // 根据分享的数据id获取好友数据
    public void getListDatasById(List<String> dataIds) {
        // The client is created lazily once and shared with getListDatas.
        if (httpClientUtils == null) {
            httpClientUtils = new AsyncHttpClientUtils(
                    BloodCoagulationActivity.this, true);
        }
        // Each id is wrapped in its own single-entry map under "id" to build the request body.
        List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
        for (String dataId : dataIds) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", dataId);
            list1.add(map);
        }
        GetHealthFriendZztjMessage msg = new GetHealthFriendZztjMessage(list1);
        httpClientUtils.httpPost(null,
                "/chims/servlet/doctorSearchFriendDataList", msg);
        // The result listener is set on the shared client right after the post is queued, and the
        // result is handled in this callback.
        httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

            @Override
            public void onResult(boolean isSuccess, String json,
                                 AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = (GetHealthFriendZztjMessage.HealthFriendZztjResponse) GsonUtil.json2bean(json,
                            GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
                    if (rsp.isOk()) {
                        int normalCount = 0;
                        int abnormalCount = 0;
                        // Shared results are appended without clearing, unlike page 1 of
                        // getListDatas.
                        zztjEntities.addAll(rsp.getList());
                        for (ZztjEntity zztj : rsp.getList()) {
                            // The server sends no counts for shared data, so they are computed
                            // here: zzType "1" counts as abnormal, and any other value, null
                            // included, counts as normal.
                            if (zztj.getZzType() != null
                                    && zztj.getZzType().equals("1")) {
                                abnormalCount++;
                            } else {
                                normalCount++;
                            }
                            Map<String, Object> mMap = new HashMap<String, Object>();
                            mMap.put("time", zztj.getAtTime());
                            mMap.put("value", zztj.getSp());
                            mMap.put("id", zztj.getId());
                            mMap.put("zzType", zztj.getZzType());
                            mListEntities.add(mMap);
                        }
                        // userName comes from the intent, so the header is filled even though the
                        // response carries no name.
                        initTitleView(userName, normalCount, abnormalCount);
                        // No paging here, so the chart is drawn as soon as this single response is
                        // processed.
                        showChart(zztjEntities, filterType);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToolUtil.showShortToast(BloodCoagulationActivity.this,
                            getResources().getString(R.string.personal_center_load_data_failure));
                }
            }
        });

    }

    // 根据患者账号分页获取历史记录
    public void getListDatas(final String userAccount, String beginTime,
                             final String endTime, final int pageSize, final int pageNo) {
        // A null account sends nothing, so the screen keeps whatever it already shows.
        if (userAccount != null) {
            if (httpClientUtils == null) {
                httpClientUtils = new AsyncHttpClientUtils(
                        BloodCoagulationActivity.this, true);
            }

            // The range is widened to the whole first and last day by adding 00:00:00 and 23:59:59
            // to the date strings.
            GetHealthZztjMessage msg = new GetHealthZztjMessage(userAccount, "6",
                    beginTime + " 00:00:00", endTime + " 23:59:59", pageSize,
                    pageNo);
            httpClientUtils.httpPost(null,
                    "/chims/servlet/doctorSearchDataList", msg);
            httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

                @Override
                public void onResult(boolean isSuccess, String json,
                                     AsyncHttpClientUtils.PagingResult pagingResult) {
                    if (isSuccess) {
                        GetHealthZztjMessage.HealthZztjResponse rsp = (GetHealthZztjMessage.HealthZztjResponse) GsonUtil.json2bean(json,
                                GetHealthZztjMessage.HealthZztjResponse.class);
                        if (rsp.isOk()) {
                            // The header uses the server's totals (normal and alarm counts)
                            // instead of counting the records on this page.
                            initTitleView(rsp.getUserName(),
                                    rsp.getNormalCount(), rsp.getAlarmCount());
                            // Only the first page clears the lists, so a new range replaces the
                            // old one while later pages append to it.
                            if (pageNo == 1) {
                                mListEntities.clear();
                                zztjEntities.clear();
                            }
                            for (ZztjEntity zztj : rsp.getList()) {
                                Map<String, Object> mMap = new HashMap<String, Object>();
                                mMap.put("time", zztj.getAtTime());
                                mMap.put("value", zztj.getSp());
                                mMap.put("id", zztj.getId());
                                mMap.put("zzType", zztj.getZzType());
                                mListEntities.add(mMap);
                                zztjEntities.add(zztj);
                            }

                            // Each further page is a new request with pageNo + 1, and the chart is
                            // drawn once, after the last page; the list still refreshes after
                            // every page.
                            if (pagingResult.hasNextPage()) {
                                getListDatas(userAccount,
                                        startTime, endTime, PAGE_SIZE,
                                        pageNo + 1);
                            } else {
                                showChart(zztjEntities, filterType);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToolUtil.showShortToast(BloodCoagulationActivity.this,
                                getResources().getString(R.string.personal_center_load_data_failure));
                    }
                }
            });
        }

    }

    /**
     * 初始化头部数据
     */
    public void initTitleView(String userName, int normalCount,
                              int abnormalCount) {
        // 避免传入空
        if (userName != null) {
            // Whole-number percentage, rounded down by integer division: 2 normal and 1 abnormal
            // gives 200 / 3 = 66.
            int normalRate;
            // With no records the rate is 0, which avoids dividing by zero.
            if (normalCount + abnormalCount == 0) {
                normalRate = 0;
            } else {
                normalRate = normalCount * 100 / (normalCount + abnormalCount);
            }
            mUserName.setText(userName);
            mNormalCount.setText(normalCount + "");
            mAbnormalCount.setText(abnormalCount + "");
            mNormalRate.setText(normalRate + "");
        }
    }

    /**
     * 获取图标x轴标签数量，并根据filterType设置xLabels
     *
     * @param startTime
     * @param endTime
     * @param filterType
     * @return
     */
    private int getXLabelCount(String startTime, String endTime, int filterType) {
        // If parsing fails the method returns 0 and xLabels keeps its previous contents.
        int length = 1;
        try {
            long timeEnd = format.parse(endTime).getTime();
            long timeBegin = format.parse(startTime).getTime();
            if (filterType == DAY_OF_CHART) {
                // Integer division by the milliseconds in a day; with "...00:00:00" to
                // "...23:59:59" a span N days apart gives N, so N + 1 labels cover both ends.
                int days = (int) ((timeEnd - timeBegin) / (3600 * 1000 * 24));
                length = days + 1;
                xLabels = new String[length];
                xLabels[0] = startTime.substring(0, 10);

                for (int i = 1; i <= days; i++) {
                    timeBegin += 3600 * 1000 * 24;
                    String curTime = format.format(timeBegin);
                    // substring(8) of "yyyy-MM-dd HH:mm:ss" is "dd HH:mm:ss"; the first day of a
                    // month gets a full date label, and every other day gets just its two-digit
                    // day.
                    if (curTime.substring(8).equals("01 00:00:00")) {
                        xLabels[i] = curTime.substring(0, 10);
                    } else {
                        xLabels[i] = curTime.substring(8, 10);
                    }
                }
            } else if (filterType == WEEK_OF_CHART) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                int week = 0;
                calendar.setTime(format.parse(startTime));
                // DAY_OF_WEEK is 1 for Sunday, so adding dayOfWeek - 1 days counts whole weeks
                // from the Sunday on or before the start. A Wednesday start (4) with a 30-day span
                // gives (30 + 3 + almost 1 day) / 7 = 4, so there are 5 labels.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int count = (int) ((timeEnd - timeBegin + 3600 * (dayOfWeek - 1) * 1000 * 24) / (7 * 24 * 3600 * 1000));
                length = count + 1;
                xLabels = new String[length];
                for (int i = 0; i <= count; i++) {
                    calendar.clear();
                    calendar.setTime(format.parse(startTime));
                    // Week-of-month comes from Calendar and so follows its first-day-of-week
                    // setting; the label gets a year and month prefix on the first label and
                    // whenever a new month's week 1 begins.
                    week = calendar.get(Calendar.WEEK_OF_MONTH);
                    if (i == 0 || week == 1) {
                        xLabels[i] = startTime.substring(0, 4) + "年"
                                + startTime.substring(5, 7) + "月第" + week + "周";
                    } else {
                        xLabels[i] = "第" + week + "周";
                    }
                    timeBegin += 7 * 3600 * 1000 * 24;
                    // Only the parameter copy of startTime is advanced by a week here; the field
                    // is untouched.
                    startTime = format.format(timeBegin);
                }

            } else if (filterType == MONTH_OF_CHART) {
                int districYear = 0;
                int districMonth = 0;
                int curYear = Integer.parseInt(startTime.substring(0, 4));
                int curMonth = Integer.parseInt(startTime.substring(5, 7));
                int endYear = Integer.parseInt(endTime.substring(0, 4));
                int endMonth = Integer.parseInt(endTime.substring(5, 7));

                districYear = endYear - curYear;
                districMonth = endMonth - curMonth;
                // Whole calendar months between the two dates; a start in month 11 and an end in
                // month 2 of the next year gives 1 * 12 + (2 - 11) = 3, so there are 4 labels.
                int count = districYear * 12 + districMonth;
                length = count + 1;
                xLabels = new String[length];
                for (int i = 0; i <= count; i++) {
                    // Only the first label and each January carry the year.
                    if (i == 0 || curMonth == 1) {
                        xLabels[i] = String.format("%02d", curYear) + "年"
                                + String.format("%02d", curMonth) + "月";

                    } else {
                        xLabels[i] = String.format("%02d", curMonth) + "月";
                    }
                    // Increments the month first, then wraps to January of the next year after
                    // December.
                    if (++curMonth > 12) {
                        curYear++;
                        curMonth = 1;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            length = 0;
        }
        return length;
    }

    // 初始化图表数据
    private void showChart(List<ZztjEntity> zztjEntities, int filterType) {
        xValues = new ArrayList<List<Double>>();
        yValues = new ArrayList<List<Double>>();

        // 获取图表的x轴数据个数
        int count = getXLabelCount(startTime + " 00:00:00", endTime + " 23:59:59", filterType);

        List<Double> bloodX = new ArrayList<Double>();
        List<Double> bloodY = new ArrayList<Double>();
        double[] xRange = new double[2];
        double xTransferValue;

        for (int i = 0; i < zztjEntities.size(); i++) {
            try {
                ZztjEntity entity = zztjEntities.get(i);

                // 记录时间和开始时间转化成long类型，便于计算
                long timeEnt = format.parse(entity.getAtTime()).getTime();
                long startTimeLong = format.parse(startTime + " 00:00:00").getTime();
                xTransferValue = 0;

                /***************************************************************
                 * 转换时间值对应的图表x轴值：按日、按周、按月分别由记录时间
                 * 距离开始时间的天数、周数、月数决定
                 ***************************************************************/
                if (filterType == DAY_OF_CHART) {
                    // xRange[1] temporarily holds the window width in axis units (10 days, 5 weeks
                    // or 3 months); after the branch it becomes the right edge.
                    xRange[1] = 10.0;
                    // Fractional days since the start midnight; a record at noon on the third day
                    // maps to 2.5.
                    xTransferValue = (timeEnt - startTimeLong) / (3600 * 1000 * 24.0);

                } else if (filterType == WEEK_OF_CHART) {
                    xRange[1] = 5.0;
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.setTime(format.parse(startTime + " 00:00:00"));
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // Moves the origin back to the Sunday of the start's week, where the labels
                    // count from, so x counts weeks from there.
                    startTimeLong -= 3600 * (dayOfWeek - 1) * 1000 * 24;
                    // Weeks measured from the shifted Sunday, so the points line up with
                    // getXLabelCount's week labels.
                    xTransferValue = (timeEnt - startTimeLong) / (7 * 24 * 3600 * 1000.0);

                } else if (filterType == MONTH_OF_CHART) {
                    xRange[1] = 3.0;
                    // 获取记录日期和开始日期相差的月数
                    int curYear = Integer.parseInt(startTime.substring(0, 4)); // 开始时间的年
                    int curMonth = Integer.parseInt(startTime.substring(5, 7)); // 开始时间的月
                    int zztjYear = Integer.parseInt(entity.getAtTime().substring(
                            0, 4)); // 记录的年
                    int zztjMonth = Integer.parseInt(entity.getAtTime()
                            .substring(5, 7)); // 记录的月

                    int districYear = 0;
                    int districMonth = 0;

                    districYear = zztjYear - curYear;
                    districMonth = zztjMonth - curMonth;
                    // Whole months from the start month to the record's month, computed from the
                    // "yyyy-MM" parts of the two strings.
                    int monthCount = districYear * 12 + districMonth;

                    long firstDayOfMonth = format.parse(
                            entity.getAtTime().substring(0, 8) + "01 00:00:00")
                            .getTime();

                    // 获得记录时间，该月总天数
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, zztjYear);
                    calendar.set(Calendar.MONTH, zztjMonth - 1);
                    int numOfDaysOfMonth = calendar
                            .getActualMaximum(Calendar.DAY_OF_MONTH);

                    // 计算数据点相对开始日期的距离
                    xTransferValue = monthCount
                            + ((timeEnt - firstDayOfMonth) / (3600 * 1000 * 24.0))
                            / numOfDaysOfMonth;
                }

                // The window is rebuilt for every record, so once the loop ends it starts at the
                // whole-number part of the last record's x.
                xRange[0] = (int) (xTransferValue); // 图表的左右轴值
                xRange[1] = xRange[0] + xRange[1];

                bloodX.add(xTransferValue);
                bloodY.add(Double.valueOf(entity.getSp()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        }

        // 如果数据点的个数超过图标在x轴所能显示的个数，则让图标左右边界做一个偏移，显示最新的数据
        if (xRange[1] > count) {
            xRange[0] -= xRange[1] - count;
            if (xRange[0] < 0) {
                xRange[1] -= xRange[1] - count + xRange[0];
                xRange[0] = 0;
            } else {
                xRange[1] -= xRange[1] - count;
            }
        }

        xValues.add(bloodX);
        yValues.add(bloodY);

        // Builds a single-series line chart in the chart_sp_color color.
        MyChartFactory chartFactory = new MyChartFactory(this, null, new String[]{"",
                "PT/INR"}, new int[]{this.getResources().getColor(R.color.chart_sp_color)});

        chartFactory.addXTextLabel(xLabels, xRange, new double[]{1.0, 4.5, 7.0});

        // The series title matches the one given to the factory above.
        chartFactory.buildDataset(new String[]{"PT/INR"}, xValues, yValues);

        GraphicalView graphicalView = chartFactory.getLineChartView();
        graphicalView.setOnClickListener(this);
        // Old chart views are removed so each rebuild shows exactly one chart.
        mChartView.removeAllViews();
        mChartView.addView(graphicalView);
    }

    // 自定义adapter
    class MySimpleAdapter extends SimpleAdapter {

        /**
         * The adapter keeps its own reference to the rows so getView can read each row's raw
         * "value".
         */
        private List<Map<String, Object>> datas;

        @SuppressWarnings("unchecked")
        public MySimpleAdapter(Context context,
                               List<? extends Map<String, ?>> datas, int resource,
                               String[] from, int[] to) {
            super(context, datas, resource, from, to);
            this.datas = (List<Map<String, Object>>) datas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            double value = Double.parseDouble(datas.get(position).get("value")
                    .toString().trim());
            TextView valueText = (TextView) view.findViewById(R.id.value);
            // Values outside 2.0–3.0 (both ends included as in range) are shown orange. Both
            // branches set a color because recycled row views keep the color from their last use.
            if (value < 2.0 || value > 3.0) {
                valueText.setTextColor(BloodCoagulationActivity.this
                        .getResources().getColor(R.color.orange));
            } else {
                valueText.setTextColor(BloodCoagulationActivity.this
                        .getResources().getColor(R.color.black));
            }
            return view;
        }
    }


}
