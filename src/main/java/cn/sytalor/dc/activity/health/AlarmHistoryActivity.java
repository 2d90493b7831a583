/*
 * Lists health alarms, either for one user over a date range or for a fixed set of alarm ids, and
 * opens AlarmDetailActivity for the tapped row. With a "userAccount" extra, getAlarmInfos posts a
 * paged search of 50 per page, bounded by startTime and endTime. These start as the span from one
 * month ago to today and change through the calendar dialog. Refresh reloads page 1, and load-more
 * asks for the stored page plus one. With "dataIds" and "userName" instead, chat mode hides the
 * calendar bar, list header and footer and fetches those ids once; both paths fill the shared
 * alarmInfos list behind one adapter.
 */
package cn.sytalor.dc.activity.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.entitys.ZztjAlarmInfo;
import cn.sytalor.dc.db.helper.DBOptionHelper;
import cn.sytalor.dc.platform.GetHealthAlarmMessage;
import cn.sytalor.dc.platform.GetHealthFriendAlarmMessage;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyCalendarPeriodDialog;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyOrderListView;

import com.google.inject.Inject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 告警历史记录界面
 */
public class AlarmHistoryActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final int PAGE_SIZE = 50;

    private List<ZztjAlarmInfo> alarmInfos;

    private String userAccount = null;
    private String userName = null;
    private List<String> dataIds = null;
    // 可设置是否加载更多
    private boolean isRefresh = false;
    /**
     * isRefresh and isLoadMore tell the shared result listener which list indicator to stop. Each
     * is set by its pull gesture and cleared on the next user-search response.
     */
    private boolean isLoadMore = false;
    /**
     * True in chat mode, where the header row is removed, so click positions map to list indexes
     * with no offset.
     */
    private boolean isChatLooking = false;

    @InjectView(R.id.calendar_bar_layout)
    RelativeLayout mCalendarBarLayout;
    @InjectView(R.id.calendar_image)
    ImageView mCalendarImage;
    @InjectView(R.id.calendar_check)
    CheckBox mCalendarCheck;
    @InjectView(R.id.calendar_text)
    TextView mCalendarText;
    @InjectView(R.id.alarm_history_list)
    MyOrderListView mListView;

    private AlarmRecordAdapter alarmRecordAdapter;
    /**
     * Paging state of the last successful user search. onLoadMore reads its page number to ask for
     * the next page.
     */
    private AsyncHttpClientUtils.PagingResult pagingResult;

    private MyCalendarPeriodDialog calendarDialog;

    private Calendar calendar;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Search bounds as yyyy-MM-dd strings. The time of day is added only when the request is
     * built.
     */
    private String startTime;
    private String endTime;
    /**
     * Created on the first request and reused afterward. Each request sets a new result listener
     * on it, replacing the previous one.
     */
    private AsyncHttpClientUtils httpClientUtils;

    @Inject
    private DBOptionHelper helper;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_heath_alarm_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_alarm_history);
        // initTime must run before initCalendar, which reads startTime and endTime to label the
        // bar and seed the dialog.
        initTime();
        initCalendar();
        setListener();
        initListView();

        userAccount = getIntent().getStringExtra("userAccount");
        userName = getIntent().getStringExtra("userName");
        dataIds = getIntent().getStringArrayListExtra("dataIds");
        // A user account takes precedence, and the id list is used only when no account is passed.
        // With neither extra, the list stays empty.
        if (userAccount != null) {
            getAlarmInfos(userAccount, startTime, endTime, PAGE_SIZE, 1);
        } else if (dataIds != null && userName != null) {
            mCalendarBarLayout.setVisibility(View.GONE);
            isChatLooking = true;
            // Removing the header and footer here is why the item click uses the raw position in
            // this mode.
            mListView.removeFooterView();
            mListView.removeHeaderView();
            getAlarmInfosById(dataIds);
        }
    }

    public void initListView() {
        alarmInfos = new ArrayList<>();
        alarmRecordAdapter = new AlarmRecordAdapter(this, alarmInfos);
        mListView.setAdapter(alarmRecordAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                int i;
                // In the normal mode the header row takes position 0, so position 1 maps to
                // alarmInfos index 0.
                if (!isChatLooking)
                    i = position - 1;
                else
                    i = position;
                ZztjAlarmInfo alarmInfo = alarmInfos.get(i);
                Intent intent = new Intent(AlarmHistoryActivity.this, AlarmDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole alarm goes across as a Serializable under "alarmInfo", the key
                // AlarmDetailActivity reads.
                bundle.putSerializable("alarmInfo", alarmInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mListView.setListener(new MyListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                getAlarmInfos(userAccount, startTime, endTime, PAGE_SIZE, 1);
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // Asks for one page past the last successful response; for example, page 3 after
                // page 2 was shown.
                getAlarmInfos(userAccount, startTime, endTime, PAGE_SIZE, pagingResult.getPageNum() + 1);
            }
        });
    }

    public void initTime() {
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, so currentMonth is the previous month's 1-based number and
        // currentMonth + 1 is this month's. January (0) would give month 00, so that case wraps to
        // month 12 of the prior year and month 01 of this one.
        if (currentMonth == 0) {
            startTime = (currentYear - 1) + "-" + String.format("%02d", 12) + "-" + String.format("%02d", currentDay);
            endTime = currentYear + "-" + String.format("%02d", 1) + "-" + String.format("%02d", currentDay);
        } else {
            startTime = currentYear + "-" + String.format("%02d", currentMonth) + "-" + String.format("%02d", currentDay);
            endTime = currentYear + "-" + String.format("%02d", currentMonth + 1) + "-" + String.format("%02d", currentDay);
        }
        // 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
        calendar.add(Calendar.MONTH, -1);
        // %tF formats the shifted calendar as yyyy-MM-dd, replacing the start string built above,
        // while endTime keeps today's date.
        startTime = String.format("%tF", calendar);
    }

    public void initCalendar() {
        mCalendarText.setText(startTime + getResources().getString(R.string.to) + endTime);
        calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime, R.style.MyCalendarDialog);
        calendarDialog.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {
            @Override
            public void onDataChoosed(String startTime, String endTime) {
                try {
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    long start = sf.parse(startTime).getTime();
                    long end = sf.parse(endTime).getTime();
                    // Equal dates pass and give a one-day range. Only a start after the end is
                    // rejected; it shows a toast and leaves the dialog open.
                    if (start > end) {
                        ToolUtil.showShortToast(getApplicationContext(), getResources().getString(R.string.begintime_greater_than_endtime));
                    } else {
                        AlarmHistoryActivity.this.startTime = startTime;
                        AlarmHistoryActivity.this.endTime = endTime;
                        mCalendarText.setText(startTime + "至" + endTime);
                        // A new range restarts from page 1, so the old rows are cleared when an ok
                        // response arrives.
                        getAlarmInfos(userAccount, startTime, endTime, PAGE_SIZE, 1);
                        // Dismissing fires the dismiss listener below, which unchecks the calendar
                        // box so a later tap can show the dialog again.
                        calendarDialog.dismiss();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCalendarCheck.setChecked(false);
            }
        });
    }

    public void setListener() {
        mCalendarImage.setOnClickListener(this);
        mCalendarCheck.setOnClickListener(this);
        mCalendarText.setOnClickListener(this);
        mCalendarCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.calendar_check:
                // Shows the dialog only on a change to checked. CompoundButton reports only actual
                // state changes, so setting an already checked box does nothing.
                if (isChecked)
                    calendarDialog.show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.calendar_image:
            case R.id.calendar_check:
            case R.id.calendar_text:
                // Every part of the calendar bar works by checking the box, so onCheckedChanged is
                // the one place the dialog is opened.
                mCalendarCheck.setChecked(true);
                break;
        }
    }

    private void getAlarmInfosById(List<String> dataIds) {
        if (httpClientUtils == null) {
            httpClientUtils = new AsyncHttpClientUtils(this, true);
        }
        // Each id becomes a map with a single "id" entry, the list shape
        // GetHealthFriendAlarmMessage is built from.
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : dataIds) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", id);
            list.add(map);
        }

        httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchFriendAlarmDataList", new GetHealthFriendAlarmMessage(list));
        httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                // There is no paging here: a success replaces the whole list. A failed request or
                // a response that is not ok leaves the list unchanged and shows no message.
                if (isSuccess) {
                    GetHealthFriendAlarmMessage.HealthFriendAlarmResponse rsp =
                            GsonUtil.json2bean(json, GetHealthFriendAlarmMessage.HealthFriendAlarmResponse.class);
                    if (rsp.isOk()) {
                        alarmInfos.clear();
                        alarmInfos.addAll(rsp.getList());
                        alarmRecordAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void getAlarmInfos(String userAccount, String beginTime, String endTime, int pageSize, int pageNum) {
        if (userAccount != null) {
            if (httpClientUtils == null) {
                httpClientUtils = new AsyncHttpClientUtils(this, true);
            }
            // Dates are widened to whole days, from 00:00:00 on the start date to 23:59:59 on the
            // end date, so both end days are included.
            httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchAlarmDataList", new GetHealthAlarmMessage(userAccount, beginTime + " " + "00:00:00", endTime + " " + "23:59:59", pageSize, pageNum));
            httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
                @Override
                public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                    // Stops the indicator for the pending gesture before success is checked, so it
                    // also stops on a failed request.
                    if (isRefresh) {
                        isRefresh = false;
                        mListView.stopRefresh();
                    } else if (isLoadMore) {
                        isLoadMore = false;
                        mListView.stopLoadMore();
                    }
                    if (isSuccess) {
                        GetHealthAlarmMessage.HealthAlarmResponse rsp =
                                GsonUtil.json2bean(json, GetHealthAlarmMessage.HealthAlarmResponse.class);
                        if (rsp.isOk()) {
                            // The footer for loading more is shown only while the server reports
                            // another page.
                            if (pagingResult.hasNextPage()) {
                                mListView.addFooterView();
                            } else {
                                mListView.removeFooterView();
                            }
                            AlarmHistoryActivity.this.pagingResult = pagingResult;
                            // Page 1 replaces the rows, as on a refresh or a new range, and later
                            // pages append. For example, page 2 adds up to 50 more after the first
                            // 50.
                            if (pagingResult.getPageNum() == 1) {
                                alarmInfos.clear();
                            }
                            alarmInfos.addAll(rsp.getList());
                            alarmRecordAdapter.notifyDataSetChanged();
                        } else {
                            // Only a response that parsed but was not ok shows its reason, and a
                            // failed request shows nothing.
                            String showText = rsp.getReason();
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                        }
                    }
                }
            });
        }
    }
}
