/*
 * Shows one person's uric acid readings as a list and as a line chart. Data is fetched either by
 * user account over a date range, with every page collected, or by a list of data ids, in which
 * case the calendar bar is hidden. Each result goes into two parallel lists. mListEntities holds
 * row maps for the ListView through MySimpleAdapter, and zztjEntities feeds showChart. showChart
 * calls getXLabelCount, which fills xLabels, then draws readings as day, week or month positions
 * from startTime. The records icon swaps between chart and list. The calendar check opens a period
 * dialog whose choice reloads the data, and the time filter redraws the chart from data already
 * loaded.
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
 * Acts as its own checked-change listener for the calendar checkbox, while its click handling goes
 * through onClick, which first defers to the BaseActivity handler.
 */
public class UricAcidActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private Calendar calendar;
	private int currentYear; // 当前年
	private int currentMonth; // 当前月
	private int currentDay; // 当前日期
	/**
	 * Kept as yyyy-MM-dd strings; requests and chart code append a time of day before parsing
	 * them.
	 */
	private String startTime;
	private String endTime;
	private MyCalendarPeriodDialog calendarDialog;
	
	@InjectView(R.id.calendar_bar_layout)
	RelativeLayout mCalendarBarLayout;
	@InjectView(R.id.calendar_image)
	ImageView mCalendarImage;
	@InjectView(R.id.calendar_text)
	TextView mCalendarText;
	@InjectView(R.id.calendar_check)
	CheckBox mCalendarCheck;
	@InjectView(R.id.history_records_icon)
	CheckBox mRecordsIcon;
	@InjectView(R.id.chart_time_filter)
	TextView mChartTimeFilter;

	/* 图表 */
	@InjectView(R.id.uric_acid_chart_content)
	LinearLayout mChartContent;
	@InjectView(R.id.uric_acid_chart_view)
	LinearLayout mChartView;

	/* 列表 */
	@InjectView(R.id.uric_acid_list_content)
	LinearLayout mListContent;
	@InjectView(R.id.historical_records_list)
	ListView mListView;
	private MySimpleAdapter mAdapter;

	/* 列表头部 */
	@InjectView(R.id.user_name)
	TextView mUserName;
	@InjectView(R.id.normal_count)
	TextView mNormalCount;
	@InjectView(R.id.abnormal_count)
	TextView mAbnormalCount;
	@InjectView(R.id.normal_rate)
	TextView mNormalRate;

	/**
	 * The adapter wraps this exact list, so it is cleared and filled in place and never reassigned
	 * after initListView.
	 */
	private List<Map<String, Object>> mListEntities;
	private List<ZztjEntity> zztjEntities;
	/**
	 * Created lazily and shared by both request paths; each request sets its result listener on it
	 * right after posting.
	 */
	private AsyncHttpClientUtils httpClientUtils;
	private String userAccount;
	private String userName;
	private List<String> dataIds;
	private boolean isShowChart = false;
	private static final int PAGE_SIZE = 500; // 一次性加载所有的尿酸历史记录值，所以将页面设置为最大值

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_health_uric_acid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.examination_uric_acid);
		//标题栏右侧按钮初始化
		mRecordsIcon.setVisibility(View.VISIBLE);
		// initTime must run before initListView, because the first request and the chart both read
		// startTime and endTime.
		initTime();
		setListener();
		initListView();
	}

	/* 初始化当前时间 */
	public void initTime() {

		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0.
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Only endTime survives this branch, because startTime is recomputed below; endTime comes
		// out as today. Example: month index 4 on day 15 gives endTime ending in -05-15.
		if (currentMonth == 0) {
			startTime = (currentYear - 1) + "-" + String.format("%02d", 12) + "-" + String.format("%02d", currentDay);
			endTime = currentYear + "-" + String.format("%02d", 1) + "-" + String.format("%02d", currentDay);
		} else if (currentMonth > 0) {
			startTime = currentYear + "-" + String.format("%02d", currentMonth) + "-" + String.format("%02d", currentDay);
			endTime = currentYear + "-" + String.format("%02d", (currentMonth + 1)) + "-" + String.format("%02d", currentDay);
		}
		// 设置时间控件的文本内容
		// 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
		calendar.add(Calendar.MONTH, -1);
		// %tF renders the Calendar as yyyy-MM-dd, the same pattern the dialog result and the chart
		// code parse.
		startTime = String.format("%tF", calendar);
		mCalendarText.setText(startTime + "至" + endTime);
	}

	/**
	 *  弹出时间选择框
	 */
	public void showCalendarDialog() {

		// The dialog opens with the current range preselected.
		calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime, R.style.MyCalendarDialog);
		calendarDialog.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {

			@Override
			public void onDataChoosed(String startTime, String endTime) {
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					long start = format.parse(startTime).getTime();
					long end = format.parse(endTime).getTime();
					// Equal start and end dates pass. A reversed range only shows a toast and
					// leaves the dialog open, since dismiss is reached only in the else branch.
					if (start > end) {
						ToolUtil.showShortToast(getApplicationContext(), getResources().getString(R.string.begintime_greater_than_endtime));
					} else {
						UricAcidActivity.this.startTime = startTime;
						UricAcidActivity.this.endTime = endTime;
						mCalendarText.setText(startTime + "至" + endTime);
						//根据选择的时间刷新列表数据
						getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
						// The reload above uses page 1, so the old rows and entities are cleared
						// before the new ones arrive.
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
				// Unchecking here lets the next tap count as a change to checked again, because
				// onCheckedChanged opens the dialog only on that transition.
				mCalendarCheck.setChecked(false);
			}
		});
		calendarDialog.show();
	}

	/**
	 * The calendar image, text and check all reach onClick, which turns the check on and so opens
	 * the dialog through onCheckedChanged.
	 */
	public void setListener() {
		mCalendarImage.setOnClickListener(this);
		mCalendarCheck.setOnClickListener(this);
		mCalendarText.setOnClickListener(this);
		mCalendarCheck.setOnCheckedChangeListener(this);
		mRecordsIcon.setOnClickListener(this);
		mChartTimeFilter.setOnClickListener(this);
	}

	/**
	 * Shared by getXLabelCount and showChart, so every string they parse must include a time of
	 * day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/* 初始化列表数据 */
	public void initListView() {
		mListEntities = new ArrayList<Map<String, Object>>();
		zztjEntities = new ArrayList<ZztjEntity>();
		// Only time and value are bound to views; the id, zzType and sex keys stored in each row
		// are read by MySimpleAdapter or kept alongside.
		String[] mFrom = { "time", "value" };
		int mTo[] = { R.id.time, R.id.value };

		// The extras choose the mode: a userAccount always wins, and the id mode needs both
		// dataIds and userName. With neither, the list stays empty.
		userAccount = getIntent().getStringExtra("userAccount");
		userName = getIntent().getStringExtra("userName");
		dataIds = getIntent().getStringArrayListExtra("dataIds");

		//通过userAccount获取具体列表内容
		if (userAccount != null) {
			//初始化数据
			getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
		} else if (dataIds != null && userName != null) {
			//通过dataIds进入时隐藏时间栏
			mCalendarBarLayout.setVisibility(View.GONE);
			//通过dataId获取具体列表内容
			getListDatasById(dataIds);
		}
		// Rows added later by the result callbacks show up once they call notifyDataSetChanged on
		// this adapter.
		mAdapter = new MySimpleAdapter(this, mListEntities, R.layout.selfexamination_history_list_item, mFrom, mTo);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.calendar_check:
			// Unchecking does nothing here; the dialog's dismiss listener is what clears the
			// check.
			if (isChecked) {
				showCalendarDialog();
			}
			break;
		default:
			;
		}
	}

	/**
	 * 显示图表数据时间筛选框
	 */
	public void showTimeFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] array = getResources().getStringArray(R.array.chart_time_filter_text);
		builder.setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mChartTimeFilter.setText(array[which]);
				// Item indexes 0, 1 and 2 become DAY_OF_CHART, WEEK_OF_CHART and MONTH_OF_CHART.
				// The chart is redrawn from already loaded entities without a new request.
				filterType = which + 1;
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
			// If the check is already on, setChecked(true) causes no change event, so the dialog
			// is not opened twice.
			mCalendarCheck.setChecked(true);
			break;
		case R.id.history_records_icon:
			// The icon text names the view the user can switch to: chart while the list shows,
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
		default:
			;
		}
	}

	/**
	 * 通过dataIds获取数据
	 * @param dataIds
	 */
	public void getListDatasById(List<String> dataIds) {
		if (httpClientUtils == null) {
			httpClientUtils = new AsyncHttpClientUtils(this, true);
		}
		// Each id is sent as a one-entry map under the key id.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : dataIds) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			list.add(map);
		}
		httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchFriendDataList", new GetHealthFriendZztjMessage(list));
		httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
				if (isSuccess) {
					GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = (GetHealthFriendZztjMessage.HealthFriendZztjResponse) GsonUtil.json2bean(json, GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
					if (rsp.isOk()) {
						int normal = 0; // 正常记录数
						int alarm = 0; // 异常记录数
						// Nothing is cleared in this path, so results are appended to whatever the
						// two lists already hold.
						zztjEntities.addAll(rsp.getList());
						for (ZztjEntity zztjEntity : rsp.getList()) {
							// A zzType of "1" counts as abnormal; anything else, null included,
							// counts as normal. Example: types "1", null, "0" give normal 2 and
							// alarm 1.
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
							mMap.put("sex", zztjEntity.getSex());
							mListEntities.add(mMap);
						}
						//初始化列表头部的数据
						initTitleView(userName, normal, alarm);
						// In this mode the chart axis still spans the range set by initTime,
						// because the hidden calendar bar leaves it unchanged.
						showChart(zztjEntities, filterType);
						//数据适配器刷新
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToolUtil.showShortToast(UricAcidActivity.this, "数据获取失败！");
				}
			}
		});
	}

	/**
	 * xLabels is written by getXLabelCount as a side effect. xValues and yValues are rebuilt on
	 * each showChart call with one series each.
	 */
	private String[] xLabels;
	private List<List<Double>> xValues;
	private List<List<Double>> yValues;

	/**
	 * 通过userAccount获取数据
	 * @param userAccount
	 * @param beginTime
	 * @param endTime
	 * @param pageSize
	 * @param pageNum
	 */
	public void getListDatas(final String userAccount, final String beginTime, final String endTime, final int pageSize, final int pageNum) {
		if (userAccount != null) {
			if (httpClientUtils == null) {
				httpClientUtils = new AsyncHttpClientUtils(this, true);
			}
			// The range is widened to whole days, from 00:00:00 on the first day to 23:59:59 on
			// the last, so readings on the end day are included.
			httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchDataList", new GetHealthZztjMessage(userAccount, "7", beginTime + " 00:00:00", endTime + " 23:59:59", pageSize, pageNum));
			httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
				@Override
				public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
					if (isSuccess) {
						GetHealthZztjMessage.HealthZztjResponse rsp = (GetHealthZztjMessage.HealthZztjResponse) GsonUtil.json2bean(json, GetHealthZztjMessage.HealthZztjResponse.class);
						if (rsp.isOk()) {
							// 初始化列表的标题
							initTitleView(rsp.getUserName(), rsp.getNormalCount(), rsp.getAlarmCount());
							// 先清空旧数据，防止分页加载时的数据重复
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
								mMap.put("sex", zztjEntity.getSex());
								mListEntities.add(mMap);
								zztjEntities.add(zztjEntity);
							}
							//数据获取完成后展示图表
							if (pagingResult.hasNextPage()) {
								getListDatas(userAccount, startTime, endTime, PAGE_SIZE, pageNum + 1);
							}else{
								showChart(zztjEntities, filterType);
							}
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToolUtil.showShortToast(UricAcidActivity.this, "数据获取失败！");
					}
				}
			});
		}
	}

	/**
	 * 初始化列表头部的数据
	 * @param userName
	 * @param normalCount
	 * @param alarmCount
	 */
	public void initTitleView(String userName, int normalCount, int alarmCount) {
		// A null name leaves the header as it was.
		if (userName != null) {
			int normalRate = 0;
			if (normalCount + alarmCount != 0) {
				// Integer percentage, truncated. Example: normal 2, alarm 1 gives 200 / 3 = 66. A
				// zero total leaves it at 0.
				normalRate = normalCount * 100 / (normalCount + alarmCount);
			}
			mUserName.setText(userName);
			mNormalCount.setText("" + normalCount);
			mAbnormalCount.setText("" + alarmCount);
			mNormalRate.setText("" + normalRate);
		}
	}

	/**
	 * Returns the number of x labels, count + 1, and stores the labels in xLabels. On a parse
	 * failure it returns 0 and leaves xLabels as it was.
	 */
	private int getXLabelCount(String startTime, String endTime, int filterType) {

		int xLabelCount = 0;
		try {
			long end = format.parse(endTime).getTime();
			long start = format.parse(startTime).getTime();
			if (filterType == DAY_OF_CHART) {
				// The end at 23:59:59 minus the start at 00:00:00, divided by whole days,
				// truncates. A range ending 30 days after its start gives 30, hence 31 labels.
				xLabelCount = (int) ((end - start) / (1000 * 60 * 60 * 24));
				xLabels = new String[1 + xLabelCount];
				xLabels[0] = startTime.substring(0, 10);
				for (int i = 1; i <= xLabelCount; i++) {
					start += 1000 * 60 * 60 * 24;
					String s = format.format(start);
					// substring(8) is "dd HH:mm:ss", so a match marks midnight on the first of a
					// month, which gets the full date instead of only the day number.
					if (s.substring(8).equals("01 00:00:00")) {
						xLabels[i] = s.substring(0, 10);
					} else {
						xLabels[i] = s.substring(8, 10);
					}
				}
			} else if (filterType == WEEK_OF_CHART) {
				Calendar time = Calendar.getInstance();
				time.clear();
				time.setTime(format.parse(startTime));
				int day = time.get(Calendar.DAY_OF_WEEK);
				// 从起始日所在周的周日开始计算周数
				xLabelCount = (int) ((end - start + (day - 1) * 1000 * 60 * 60 * 24) / (1000 * 60 * 60 * 24 * 7));
				xLabels = new String[1 + xLabelCount];
				for (int i = 0; i <= xLabelCount; i++) {
					time.clear();
					time.setTime(format.parse(startTime));
					int week = time.get(Calendar.WEEK_OF_MONTH);
					// The first label and any label in week 1 of its month include year and month,
					// so readers can see where a month begins.
					if (i == 0 || week == 1) {
						xLabels[i] = startTime.substring(0, 4) + "年" + startTime.substring(5, 7) + "月" + "第" + week + "周";
					} else {
						xLabels[i] = "第" + week + "周";
					}
					start += 1000 * 60 * 60 * 24 * 7;
					// The startTime parameter is reused as a cursor moving forward one week per
					// label, so the substrings above follow it.
					startTime = format.format(start);
				}
			} else if (filterType == MONTH_OF_CHART) {
				int startYear = Integer.parseInt(startTime.substring(0, 4));
				int startMonth = Integer.parseInt(startTime.substring(5, 7));
				int endYear = Integer.parseInt(endTime.substring(0, 4));
				int endMonth = Integer.parseInt(endTime.substring(5, 7));
				// Example: from month 11 of one year to month 2 of the next gives 12 + (2 - 11) =
				// 3, so 4 labels: year+11月, 12月, year+01月, 02月.
				xLabelCount = (endYear - startYear) * 12 + (endMonth - startMonth);
				xLabels = new String[1 + xLabelCount];
				for (int i = 0; i <= xLabelCount; i++) {
					if (i == 0 || startMonth == 1) {
						xLabels[i] = String.format("%02d", startYear) + "年" + String.format("%02d", startMonth) + "月";
					} else {
						xLabels[i] = String.format("%02d", startMonth) + "月";
					}
					startMonth++;
					if (startMonth > 12) {
						startMonth = 1;
						startYear++;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}

		return xLabelCount + 1;
	}

	public static final int DAY_OF_CHART = 1;
	public static final int WEEK_OF_CHART = 2;
	public static final int MONTH_OF_CHART = 3;
	/**
	 * These constants line up with which + 1 from the filter dialog; the chart starts in day mode.
	 */
	private int filterType = DAY_OF_CHART;

	/**
	 * 根据获取的数据展示尿酸图表
	 * @param zztjEntities
	 */
	private void showChart(List<ZztjEntity> zztjEntities, int filterType) {
		xValues = new ArrayList<List<Double>>();
		yValues = new ArrayList<List<Double>>();
		int xLabelCount = getXLabelCount(startTime + " 00:00:00", endTime + " 23:59:59", filterType);
		List<Double> dx = new ArrayList<Double>();
		List<Double> bloodDy = new ArrayList<Double>();

		// The initial visible window: [0] is the left edge and [1] the right. Each mode first
		// stores its width in [1]: 10 days, 5 weeks or 3 months.
		double[] xPanLimits = new double[2];

		for (int i = 0; i < zztjEntities.size(); i++) {
			try {
				ZztjEntity entity = zztjEntities.get(i);
				long end = format.parse(entity.getAtTime()).getTime();
				long start = format.parse(startTime + " 00:00:00").getTime();
				double j = 0;
				if (filterType == DAY_OF_CHART) {
					xPanLimits[1] = 10;
					// Fractional days since the start date's midnight. Example: noon on the third
					// day gives 2.5.
					j = (end - start) / (1000 * 60 * 60 * 24.);
				} else if (filterType == WEEK_OF_CHART) {
					xPanLimits[1] = 5;
					Calendar time = Calendar.getInstance();
					time.clear();
					time.setTime(format.parse(startTime + " 00:00:00"));
					int day = time.get(Calendar.DAY_OF_WEEK);
					// Week positions are measured from a start moved back to the Sunday of its week,
					// as the labels are, so j counts 7-day weeks from that point.
					start -= 1000 * 60 * 60 * (day - 1) * 24;
					j = (end - start) / (1000 * 60 * 60 * 24 * 7.);
				} else if (filterType == MONTH_OF_CHART) {
					xPanLimits[1] = 3;
					int startYear = Integer.parseInt(startTime.substring(0, 4));
					int startMonth = Integer.parseInt(startTime.substring(5, 7));
					int endYear = Integer.parseInt(entity.getAtTime().substring(0, 4));
					int endMonth = Integer.parseInt(entity.getAtTime().substring(5, 7));
					int start_y = (endYear - startYear) * 12;
					int start_m = (endMonth - startMonth);
					int result = start_y + start_m;
					j = result;
					long begin = format.parse(entity.getAtTime().substring(0, 8) + "01 00:00:00").getTime();
					Calendar time = Calendar.getInstance();
					time.clear();
					time.set(Calendar.YEAR, endYear);
					time.set(Calendar.MONTH, endMonth - 1);
					int day = time.getActualMaximum(Calendar.DAY_OF_MONTH);
					// Whole months between start month and reading month, plus the fraction of the
					// reading's month already elapsed. Example: 00:00 on the 16th of a 30-day
					// month, two months after start, gives 2 + 15/30 = 2.5.
					j += ((end - begin) / (1000 * 60 * 60 * 24.)) / day;
				}
				// The window starts at the whole-number position of the reading, so after the loop
				// it sits on the last reading whose time parsed.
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

		// A window running past the last label is shifted left while keeping its width, and pinned
		// to 0 if that goes negative. Example: 31 labels, day window [28, 38] becomes [21, 31].
		// With 5 labels, [3, 13] becomes [0, 10].
		if (xPanLimits[1] > xLabelCount) {
			xPanLimits[0] -= xPanLimits[1] - xLabelCount;
			if (xPanLimits[0] < 0) {
				xPanLimits[1] = xPanLimits[1] - (xPanLimits[1] - xLabelCount) - xPanLimits[0];
				xPanLimits[0] = 0;
			} else {
				xPanLimits[1] -= (xPanLimits[1] - xLabelCount);
			}
		}

		xValues.add(dx);
		yValues.add(bloodDy);

		MyChartFactory chartFactory = new MyChartFactory(this, null, new String[] { "", "尿酸" }, new int[] { getResources().getColor(R.color.chart_sp_color) });
		chartFactory.addXTextLabel(xLabels, xPanLimits, new double[] { 0, 1.2, 6 });
		chartFactory.buildDataset(new String[] { "尿酸" }, xValues, yValues);
		GraphicalView graphicalView = chartFactory.getLineChartView();
		// Chart clicks reach onClick, where the default branch ignores them.
		graphicalView.setOnClickListener(this);
		// Removes the previous chart so each redraw leaves exactly one view.
		mChartView.removeAllViews();
		mChartView.addView(graphicalView);

	}
	
	/**
	 * 根据异常的尿酸值，显示不同的颜色
	 *
	 */
	class MySimpleAdapter extends SimpleAdapter {
		private List<Map<String, Object>> datas;

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Keeps the same list the adapter shows, so getView can read the value and sex keys
			// that have no bound view.
			datas = (List<Map<String, Object>>) data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// The reading is parsed again for each row from the value entry's text.
			double value = Double.parseDouble(datas.get(position).get("value").toString().trim());
			TextView valueText = (TextView) view.findViewById(R.id.value);
			if (value < 0.2 || value > 0.42) {
				valueText.setTextColor(getResources().getColor(R.color.orange));
			} else {
				valueText.setTextColor(getResources().getColor(R.color.black));
			}
			// 判断性别
			if (datas.get(position).get("sex") != null && datas.get(position).get("sex").equals("2")) { // 女
				if (value < 0.18 || value > 0.36) {
					valueText.setTextColor(getResources().getColor(R.color.orange));
				} else {
					valueText.setTextColor(getResources().getColor(R.color.black));
				}
			} else {
				if (value < 0.2 || value > 0.42) {
					valueText.setTextColor(getResources().getColor(R.color.orange));
				} else {
					valueText.setTextColor(getResources().getColor(R.color.black));
				}
			}
			return view;
		}

	}
}
