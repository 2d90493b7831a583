/*
 * Shows one person's cholesterol readings over a date range, as a list and as a line chart. Intent
 * extras choose the source: an account with a date range, fetched page by page from
 * doctorSearchDataList, or a fixed set of record ids fetched from doctorSearchFriendDataList. Both
 * callbacks fill the shared mListEntities (list rows) and zztjEntities (chart source), set the
 * header counts and call showChart. showChart builds x labels through getXLabelCount and places
 * each reading in day, week or month units counted from startTime. The calendar bar edits
 * startTime/endTime and fetches again, the filter dialog redraws from the entities already held,
 * and the records icon swaps list and chart.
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

/**
 * Description: 胆固醇Activity
 *
 */
public class CholesterolActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.calendar_bar_layout)
    RelativeLayout mCalendarBarLayout;
    @InjectView(R.id.calendar_check)
    CheckBox mCalendarCheck;
    @InjectView(R.id.calendar_text)
    TextView mCalendarText;
    @InjectView(R.id.calendar_image)
    ImageView mCalendarImage;
    /**
     * Used as a two-state toggle between list and chart rather than as a plain checkbox; its
     * checked state and text are set by hand in onClick.
     */
    @InjectView(R.id.history_records_icon)
    CheckBox mRecordsIcon;
    @InjectView(R.id.cholesterol_chart_view)
    LinearLayout mChartView;
    @InjectView(R.id.user_name)
    TextView mUserName;
    @InjectView(R.id.normal_count)
    TextView mNormalCount;
    @InjectView(R.id.abnormal_count)
    TextView mAbnormalCount;
    @InjectView(R.id.normal_rate)
    TextView mNormalRate;
    @InjectView(R.id.chart_time_filter)
    TextView mChartTimeFilter;
    @InjectView(R.id.historical_records_list)
    ListView mListView;
    @InjectView(R.id.cholesterol_list_content)
    LinearLayout mListContent;
    @InjectView(R.id.cholesterol_chart_content)
    LinearLayout mChartContent;

    private Calendar calendar;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Both hold "yyyy-MM-dd" dates; time of day is added only when they are sent to the server or
     * parsed for the chart.
     */
    private String startTime;
    private String endTime;
    private MyCalendarPeriodDialog calendarDialog;
    private MySimpleAdapter mAdapter;
    /**
     * False means the list is shown; onClick flips it together with the two content layouts.
     */
    private boolean isShowChart = false;
    private String userAccount;
    private String userName;
    private List<String> dataIds;
    private AsyncHttpClientUtils httpClientUtils;

    /**
     * Page size sent with every account request; further pages are requested while the server
     * reports a next page.
     */
    private static final int PAGE_SIZE = 500;
    /**
     * Matches DAY_OF_CHART, WEEK_OF_CHART or MONTH_OF_CHART; it starts as days and is changed only
     * by the filter dialog.
     */
    private int filterType = 1;
    public static final int DAY_OF_CHART = 1;
    public static final int WEEK_OF_CHART = 2;
    public static final int MONTH_OF_CHART = 3;

    /**
     * Rows for the adapter, each with the keys time, value, id and zzType; only time and value are
     * bound to views.
     */
    private List<Map<String, Object>> mListEntities;
    /**
     * Raw entities kept so the chart can be redrawn for another filter without fetching again.
     */
    private List<ZztjEntity> zztjEntities;
    /**
     * Each holds one series, rebuilt from scratch on every showChart call.
     */
    private List<List<Double>> xValues;
    private List<List<Double>> yValues;
    /**
     * Written by getXLabelCount and read right after it by showChart, so the two must run in that
     * order.
     */
    private String[] xLabels;
    /**
     * Full timestamp format shared by the label and chart code; reading times from entities are
     * parsed with it too.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_health_cholesterol);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.examination_cholesterol);
        mRecordsIcon.setVisibility(View.VISIBLE);
        // Must run before initListView, whose first fetch reads startTime and endTime.
        initTime();
        setListener();
        initListView();
    }

    /** 初始化时间控件.*/
    public void initTime() {
        // The range defaults to the month up to today.
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        if (currentMonth == 0) {
            this.startTime = (currentYear - 1) + "-" + String.format("%02d", 12) + "-"
                    + String.format("%02d", currentDay);
            this.endTime = currentYear + "-" + String.format("%02d", 1) + "-"
                    + String.format("%02d", currentDay);
        } else {
            this.startTime = currentYear + "-" + String.format("%02d", currentMonth) + "-"
                    + String.format("%02d", currentDay);
            // Calendar.MONTH is zero-based, so currentMonth + 1 is the current month and endTime
            // is today's date.
            this.endTime = currentYear + "-" + String.format("%02d", currentMonth + 1) + "-"
                    + String.format("%02d", currentDay);
        }
        // 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
        calendar.add(Calendar.MONTH, -1);
        // %tF prints the calendar as yyyy-MM-dd, the same form endTime uses.
        startTime = String.format("%tF", calendar);
        mCalendarText.setText(startTime + "至" + endTime);
    }

    /**
     * 展示日历控件Dialog.
     */
    public void showCalendarDialog() {
        // The dialog opens on the range that is currently active.
        calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime, R.style.MyCalendarDialog);
        calendarDialog.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {
            @Override
            public void onDataChoosed(String startTime, String endTime) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    long startDate = format.parse(startTime).getTime();
                    long endDate = format.parse(endTime).getTime();
                    // A range whose start and end are the same day is accepted; a reversed one
                    // leaves the dialog open after the toast.
                    if (startDate > endDate) {
                        ToolUtil.showShortToast(getApplicationContext(), getResources()
                                .getString(R.string.begintime_greater_than_endtime));
                    } else {
                        CholesterolActivity.this.startTime = startTime;
                        CholesterolActivity.this.endTime = endTime;
                        mCalendarText.setText(startTime + "至" + endTime);
                        // Page 1 makes the callback clear both lists, so the new range replaces
                        // the old rows.
                        getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
                        calendarDialog.dismiss();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Clearing the check lets the next tap change it to checked again, which is what opens the
        // dialog.
        calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCalendarCheck.setChecked(false);
            }
        });
        calendarDialog.show();
    }

    /** 设置监听事件.*/
    public void setListener() {
        // The image, checkbox and text all route to onClick, which only checks the checkbox; the
        // dialog opens from onCheckedChanged.
        mCalendarImage.setOnClickListener(this);
        mCalendarCheck.setOnClickListener(this);
        mCalendarText.setOnClickListener(this);
        mCalendarCheck.setOnCheckedChangeListener(this);
        mRecordsIcon.setOnClickListener(this);
        mChartTimeFilter.setOnClickListener(this);
    }

    /** 初始化listView.*/
    public void initListView() {
        mListEntities = new ArrayList<Map<String, Object>>();
        zztjEntities = new ArrayList<ZztjEntity>();
        String[] mFrom = new String[] { "time", "value" };
        int[] mTo = new int[] { R.id.time, R.id.value };

        // An account selects the paged date-range fetch; without one, both ids and a user name are
        // needed for the id fetch, otherwise nothing is loaded.
        userAccount = getIntent().getStringExtra("userAccount");
        userName = getIntent().getStringExtra("userName");
        dataIds = getIntent().getStringArrayListExtra("dataIds");
        if (userAccount != null) {
            getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
        } else if (dataIds != null && userName != null) {
            // Id-based data has no date range to edit, so the calendar bar is hidden.
            mCalendarBarLayout.setVisibility(View.GONE);
            getListDatasById(dataIds);
        }
        // The adapter wraps the same mListEntities list that the callbacks add to, so
        // notifyDataSetChanged shows new rows.
        mAdapter = new MySimpleAdapter(this, mListEntities, R.layout.selfexamination_history_list_item, mFrom, mTo);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.calendar_check:
            // Only the change to checked opens the dialog; the uncheck done on dismiss does
            // nothing here.
            if (isChecked) {
                showCalendarDialog();
            }
            break;

        default:
            break;
        }
    }

    /** 显示图表x轴的时间选择dialog.*/
    public void showTimeFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] array = getResources().getStringArray(R.array.chart_time_filter_text);
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mChartTimeFilter.setText(array[which]);
                // Item index 0, 1, 2 becomes 1, 2, 3, the DAY, WEEK and MONTH constants, in the
                // array's order.
                filterType = which + 1;
                // Redraws from the entities already held; no request is made.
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
            // If the box is already checked, no change event fires and the dialog does not open
            // again.
            mCalendarCheck.setChecked(true);
            break;
        case R.id.history_records_icon:
            // The button text names the view the user can switch to: chart while the list shows,
            // data while the chart shows.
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
        }
    }

    /** 根据数据id获取好友数据.*/
    public void getListDatasById(List<String> dataIds) {
        if (httpClientUtils == null) {
            // One client is created lazily and reused by both fetch methods.
            httpClientUtils = new AsyncHttpClientUtils(this, true);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String id : dataIds) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            list.add(map);
        }
        // The request carries a list of maps, each holding a single "id" entry.
        httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchFriendDataList", new GetHealthFriendZztjMessage(
                list));
        httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                if (isSuccess) {
                    GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = (GetHealthFriendZztjMessage.HealthFriendZztjResponse) GsonUtil
                            .json2bean(json, GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
                    if (rsp.isOk()) {
                        int normal = 0;
                        int alarm = 0;
                        // Results are appended without clearing.
                        zztjEntities.addAll(rsp.getList());
                        List<String> xList = new ArrayList<String>();
                        for (ZztjEntity zztjEntity : rsp.getList()) {
                            // Only a zzType of exactly "1" counts as abnormal; null and any other
                            // value count as normal.
                            if (zztjEntity.getZzType() != null && zztjEntity.getZzType().equals("1")) {
                                alarm++;
                            } else {
                                normal++;
                            }
                            Map<String, Object> mMap = new HashMap<String, Object>();
                            mMap.put("time", zztjEntity.getAtTime());
                            mMap.put("value", zztjEntity.getSp());
                            mMap.put("id", zztjEntity.getId());
                            mMap.put("zzType", zztjEntity.getZzType());
                            mListEntities.add(mMap);
                        }
                        // Counts are computed here from this response, and the name comes from the
                        // intent extra.
                        initTitleView(userName, normal, alarm);
                        showChart(zztjEntities, filterType);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToolUtil.showShortToast(CholesterolActivity.this, "数据获取失败！");
                }
            }
        });
    }

    /**
     * 根据用户账号获取数据.
     */
    public void getListDatas(final String userAccount, String beginTime, final String endTime, final int pageSize,
            final int pageNum) {
        if (userAccount != null) {
            if (httpClientUtils == null) {
                httpClientUtils = new AsyncHttpClientUtils(this, true);
            }
            // The day bounds become 00:00:00 and 23:59:59 so readings on the last day are
            // included.
            httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchDataList", new GetHealthZztjMessage(userAccount,
                    "8", beginTime + " 00:00:00", endTime + " 23:59:59", pageSize, pageNum));
            httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

                @Override
                public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                    if (isSuccess) {
                        GetHealthZztjMessage.HealthZztjResponse rsp = (GetHealthZztjMessage.HealthZztjResponse) GsonUtil
                                .json2bean(json, GetHealthZztjMessage.HealthZztjResponse.class);
                        if (rsp.isOk()) {
                            initTitleView(rsp.getUserName(), rsp.getNormalCount(), rsp.getAlarmCount());
                            // Only the first page clears old rows; later pages add to them.
                            if (pageNum == 1) {
                                mListEntities.clear();
                                zztjEntities.clear();
                            }
                            for (ZztjEntity zztjEntity : rsp.getList()) {
                                Map<String, Object> mMap = new HashMap<String, Object>();
                                mMap.put("time", zztjEntity.getAtTime());
                                mMap.put("value", zztjEntity.getSp());
                                mMap.put("id", zztjEntity.getId());
                                mMap.put("zzType", zztjEntity.getZzType());
                                mListEntities.add(mMap);
                                zztjEntities.add(zztjEntity);
                            }
                            if (pagingResult.hasNextPage()) {
                                // startTime here is the activity field, not the beginTime
                                // parameter, while endTime is the parameter the call captured.
                                getListDatas(userAccount, startTime, endTime, PAGE_SIZE, pageNum + 1);
                            } else {
                                // The chart is drawn once, after the last page, while the list is
                                // refreshed after each page.
                                showChart(zztjEntities, filterType);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToolUtil.showShortToast(CholesterolActivity.this, "数据获取失败！");
                    }
                }
            });
        }
    }

    /**
     * 设置标题栏.
     * @param userName
     * @param normal
     * @param alarm
     */
    public void initTitleView(String userName, int normal, int alarm) {
        // A null name leaves the whole header unchanged, counts included.
        if (null != userName) {
            // Integer percent, truncated: normal 7 and alarm 2 give 700 / 9 = 77; with no readings
            // the rate is 0.
            int normalRate = (normal + alarm) == 0 ? 0 : ((normal * 100) / (normal + alarm));
            mUserName.setText(userName);
            mNormalCount.setText("" + normal);
            mAbnormalCount.setText("" + alarm);
            mNormalRate.setText("" + normalRate);
        }
    }

    /**
     * 生成x轴标签并返回标签数, 解析失败时返回0.
     */
    private int getXLabelCount(String startTime, String endTime, int filterType) {
        int xLabelCount = 0;
        try {
            // Both arguments must be full "yyyy-MM-dd HH:mm:ss" strings, as showChart builds them.
            long end = format.parse(endTime).getTime();
            long start = format.parse(startTime).getTime();
            if (filterType == DAY_OF_CHART) {
                // Whole days between the two times: from day 1 00:00:00 to day 31 23:59:59 of the
                // same month is 30, which gives 31 labels.
                xLabelCount = (int) ((end - start) / (24 * 3600 * 1000L));
                xLabels = new String[xLabelCount + 1];
                xLabels[0] = startTime.substring(0, 10);
                for (int i = 1; i <= xLabelCount; i++) {
                    start += 24 * 3600 * 1000;
                    String date = format.format(start);
                    // The first day of a month gets the full date so month changes can be read;
                    // other days show only the day number.
                    if (date.substring(8).equals("01 00:00:00")) {
                        xLabels[i] = date.substring(0, 10);
                    } else {
                        xLabels[i] = date.substring(8, 10);
                    }
                }
            } else if (filterType == WEEK_OF_CHART) {
                Calendar time = Calendar.getInstance();
                time.clear();
                time.setTime(format.parse(startTime));
                int day = time.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK counts Sunday as 1, so (day - 1) days move the count back to that
                // week's Sunday; a Wednesday start (day 4) over 30 days 23:59:59 gives (33.99
                // days) / 7 = 4, so 5 labels.
                xLabelCount = (int) ((end - start + (day - 1) * 3600 * 1000 * 24) / (24 * 3600 * 1000 * 7L));
                xLabels = new String[xLabelCount + 1];
                for (int i = 0; i <= xLabelCount; i++) {
                    time.clear();
                    time.setTime(format.parse(startTime));
                    // The label number is which occurrence of that weekday in the month the date
                    // is, 1 for days 1 to 7, 2 for days 8 to 14, and so on.
                    int week = time.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    if (i == 0 || week == 1) {
                        xLabels[i] = startTime.substring(0, 4) + "年" + startTime.substring(5, 7) + "月" + "第" + week
                                + "周";
                    } else {
                        xLabels[i] = "第" + week + "周";
                    }
                    // Only the local startTime moves forward a week at a time; the field is
                    // shadowed by the parameter.
                    start += 24 * 3600 * 1000 * 7;
                    startTime = format.format(start);
                }
            } else if (filterType == MONTH_OF_CHART) {

                int sYear = Integer.parseInt(startTime.substring(0, 4));
                int sMonth = Integer.parseInt(startTime.substring(5, 7));
                int eYear = Integer.parseInt(endTime.substring(0, 4));
                int eMonth = Integer.parseInt(endTime.substring(5, 7));
                // Calendar months between the two ends: a start in November and an end in the next
                // February give 3, so 4 labels, with the year shown on the first and on January.
                xLabelCount = (eYear - sYear) * 12 + (eMonth - sMonth);
                xLabels = new String[xLabelCount + 1];
                for (int i = 0; i <= xLabelCount; i++) {
                    if (i == 0 || sMonth == 1) {
                        xLabels[i] = String.format("%02d", sYear) + "年" + String.format("%02d", sMonth) + "月";
                    } else {
                        xLabels[i] = String.format("%02d", sMonth) + "月";
                    }
                    sMonth = sMonth + 1;
                    if (sMonth > 12) {
                        sMonth = 1;
                        sYear++;
                    }
                }
            }
            // Turns the last label index into a count, matching the length of xLabels.
            xLabelCount = xLabelCount + 1;
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure gives 0, which makes showChart treat the axis as having no labels
            // when it limits the pan window.
            xLabelCount = 0;
        }
        return xLabelCount;
    }

    /**
     * 显示Chart.
     * @param zztjEntities
     * @param filterType
     */
    private void showChart(List<ZztjEntity> zztjEntities, int filterType) {
        xValues = new ArrayList<List<Double>>();
        yValues = new ArrayList<List<Double>>();
        // The field dates are widened to whole days so the label range covers the full end day.
        int size = getXLabelCount(startTime + " 00:00:00", endTime + " 23:59:59", filterType);
        List<Double> dx = new ArrayList<Double>();
        List<Double> bloodDy = new ArrayList<Double>();
        double[] xPanLimits = new double[2];
        // A reading whose time or value cannot be parsed has its exception printed, and the loop
        // goes on with the next one.
        for (int i = 0; i < zztjEntities.size(); i++) {
            try {
                ZztjEntity entity = zztjEntities.get(i);
                long end = format.parse(entity.getAtTime()).getTime();
                long start = format.parse(startTime + " 00:00:00").getTime();
                double j = 0;
                if (filterType == DAY_OF_CHART) {
                    xPanLimits[1] = 10; // 设置滑动的步长
                    // Fractional days from the start's midnight: a reading at 12:00 on the third
                    // day gives 2.5.
                    j = (end - start) / (double) (24 * 3600 * 1000);
                } else if (filterType == WEEK_OF_CHART) {
                    xPanLimits[1] = 5;
                    Calendar time = Calendar.getInstance();
                    time.clear();
                    time.setTime(format.parse(startTime + " 00:00:00"));
                    int day = time.get(Calendar.DAY_OF_WEEK);
                    // Moves the origin back to the Sunday of the start's week (as the labels) before
                    // counting fractional weeks.
                    start = start - 3600 * (day - 1) * 1000 * 24;
                    // Counting from the same Sunday origin as the week labels makes week index 0
                    // line up with the first label.
                    j = (end - start) / (double) (24 * 3600 * 1000 * 7);
                } else if (filterType == MONTH_OF_CHART) {
                    xPanLimits[1] = 3;
                    int sYear = Integer.parseInt(startTime.substring(0, 4));
                    int sMonth = Integer.parseInt(startTime.substring(5, 7));
                    int eYear = Integer.parseInt(entity.getAtTime().substring(0, 4));
                    int eMonth = Integer.parseInt(entity.getAtTime().substring(5, 7));
                    int diff = (eYear - sYear) * 12 + (eMonth - sMonth);
                    // begin is midnight on the first of the reading's month; the elapsed part of
                    // the month is divided by that month's length.
                    long begin = format.parse(entity.getAtTime().substring(0, 8) + "01 00:00:00").getTime();
                    Calendar time = Calendar.getInstance();
                    time.clear();
                    time.set(Calendar.YEAR, eYear);
                    time.set(Calendar.MONTH, eMonth - 1);
                    int day = time.getActualMaximum(Calendar.DAY_OF_MONTH);
                    // A reading at 00:00 on the 16th of a 30-day month, two months after the start
                    // month, gives 2 + 15 / 30 = 2.5.
                    j = diff + (end - begin) / (double) (24 * 3600 * 1000) / day;
                }
                // The loop overwrites the window for each reading it parses, so the view opens at
                // the last such reading in list order, as wide as the step for the filter.
                xPanLimits[0] = (int) j;
                xPanLimits[1] = xPanLimits[0] + xPanLimits[1];
                dx.add(j);
                bloodDy.add(Double.valueOf(entity.getSp()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        }

        // The window is shifted left so it ends at the label count: size 31, days, last j 28.4
        // gives [28, 38], which becomes [21, 31].
        if (xPanLimits[1] > size) {
            xPanLimits[0] -= xPanLimits[1] - size;
            if (xPanLimits[0] < 0) {
                // The window then starts at 0 and keeps its width: size 3, days, j 1 gives [1,
                // 11], then [-7, 3], and finally [0, 10].
                xPanLimits[1] = xPanLimits[1] - (xPanLimits[1] - size) - xPanLimits[0];
                xPanLimits[0] = 0;
            } else {
                xPanLimits[1] -= (xPanLimits[1] - size);
            }
        }
        xValues.add(dx);
        yValues.add(bloodDy);

        // A single series named 总胆固醇 in the chart_sp_color color; the same name labels the
        // dataset.
        MyChartFactory chartFactory = new MyChartFactory(CholesterolActivity.this, null, new String[] { "", "总胆固醇" },
                new int[] { getResources().getColor(R.color.chart_sp_color) });
        chartFactory.addXTextLabel(xLabels, xPanLimits, new double[] { 2, 11, 9 });
        chartFactory.buildDataset(new String[] { "总胆固醇" }, xValues, yValues);
        GraphicalView graphicalView = chartFactory.getLineChartView();
        graphicalView.setOnClickListener(this);
        // Old chart views are removed so each redraw leaves just one chart in the container.
        mChartView.removeAllViews();
        mChartView.addView(graphicalView);
    }

    /**
     * adapter定制化显示.
     *
     */
    class MySimpleAdapter extends SimpleAdapter {

        /**
         * The same list object the activity fills, cast to a map type so the value entry can be
         * read.
         */
        private List<Map<String, Object>> datas;

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> datas, int resource, String[] from,
                int[] to) {
            super(context, datas, resource, from, to);
            this.datas = (List<Map<String, Object>>) datas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Each row's value must parse as a number; it is trimmed first because the value comes
            // from the entity's getSp as text.
            double value = Double.parseDouble(datas.get(position).get("value").toString().trim());
            TextView valueText = (TextView) view.findViewById(R.id.value);
            // Values below 0.59 or from 5.2 upward are orange: 5.2 is orange, 5.19 is black.
            if (value < 0.59 || value >= 5.2) {
                valueText.setTextColor(getResources().getColor(R.color.orange));
            } else {
                valueText.setTextColor(getResources().getColor(R.color.black));
            }
            return view;
        }
    }
}
