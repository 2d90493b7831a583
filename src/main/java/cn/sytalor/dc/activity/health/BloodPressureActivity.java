/*
 * Shows one person's blood-pressure records as a colour-coded list and a line chart, loaded from
 * the server in one of two modes chosen by intent extras. With a "userAccount" extra, records for
 * a date range are fetched page by page, 500 at a time, and fetched again whenever the calendar
 * dialog picks a new range. With "dataIds" and "userName" instead, the listed ids are fetched once
 * and the date bar is hidden. Both paths fill two parallel lists, one for the adapter and one for
 * the chart, then update the header counts, rebuild the chart and refresh the list.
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
 * 血压
 */
public class BloodPressureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	@InjectView(R.id.user_name)
	TextView mUserName;
	@InjectView(R.id.normal_rate)
	TextView mNormalRate;
	@InjectView(R.id.normal_count)
	TextView mNormalCount;
	@InjectView(R.id.abnormal_count)
	TextView mAbnormalCount;

	@InjectView(R.id.calendar_image)
	ImageView mCalendarImage;
	@InjectView(R.id.calendar_check)
	CheckBox mCalendarCheck;
	@InjectView(R.id.calendar_text)
	TextView mCalendarText;
	@InjectView(R.id.history_records_icon)
	CheckBox mRecordsIcon;
	@InjectView(R.id.chart_time_filter)
	TextView mChartTimeFilter;
	@InjectView(R.id.historical_records_list)
	ListView mListView;
	@InjectView(R.id.calendar_bar_layout)
	RelativeLayout mCalendarBarLayout;

	@InjectView(R.id.blood_pressure_chart_view)
	LinearLayout mChartView;
	@InjectView(R.id.blood_pressure_list_content)
	LinearLayout mListContent;
	@InjectView(R.id.blood_pressure_chart_content)
	LinearLayout mChartContent;

	private Calendar calendar; // 用来装日期的
	/**
	 * currentMonth comes from Calendar.MONTH, so it is zero-based (January is 0).
	 */
	private int currentYear, currentMonth, currentDay;
	private MyCalendarPeriodDialog calendarDialog;
	/**
	 * startTime and endTime hold "yyyy-MM-dd" strings. They are shared by the server request, the
	 * calendar dialog and the chart axis, which appends a time of day to each.
	 */
	private String startTime;
	private String endTime;
	private AsyncHttpClientUtils httpClientUtils;
	private MySimpleAdapter mAdapter;
	/**
	 * Each map holds the keys time, sp, dp, hr, id and zzType. Entries stay in the same order as
	 * zztjEntities because both fetch callbacks add to the two lists together.
	 */
	private List<Map<String, Object>> mListEntities;
	private List<ZztjEntity> zztjEntities;
	/**
	 * xLabels is filled as a side effect of getXLabelCount and then read by showChart, so it
	 * reflects the most recent axis computation.
	 */
	private String[] xLabels;
	private List<List<Double>> xValues;
	private List<List<Double>> yValues;
	/**
	 * isShowChart is true while the chart panel is visible and the list panel is hidden.
	 */
	private boolean isShowChart = false;
	/**
	 * These values equal the time-filter dialog's item index plus one, so the first item selects
	 * DAY_OF_CHART.
	 */
	public static final int DAY_OF_CHART = 1;
	public static final int WEEK_OF_CHART = 2;
	public static final int MONTH_OF_CHART = 3;

	private int filterType = DAY_OF_CHART;
	private String userAccount;// 用户账号
	private String userName;// 用户昵称
	private List<String> dataIds; // 数据id数组
	/**
	 * This one pattern parses record times and the axis bounds in both chart methods.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final int PAGE_SIZE = 500;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_health_blood_pressure);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The calls below use the injected views, so they run after super.onCreate.
		super.onCreate(savedInstanceState);
		setTitle(R.string.examination_blood_pressure);
		mRecordsIcon.setVisibility(View.VISIBLE);
		// The order of these calls matters: initTime sets startTime and endTime before
		// initListView passes them to the first request.
		initTime();
		setListener();
		initListView();

	}

	public void initTime() {
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Example: on the 15th of May, currentMonth is 4, so the range is built as month 04 to
		// month 05. In January, currentMonth is 0, so the start falls in December of the previous
		// year.
		if (0 == currentMonth) {
			startTime = (currentYear - 1) + "-"
					+ String.format("%02d", 12) + "-"
					+ String.format("%02d", currentDay);
			endTime = currentYear + "-"
					+ String.format("%02d", 1) + "-"
					+ String.format("%02d", currentDay);
		} else {

			startTime = currentYear + "-"
					+ String.format("%02d", currentMonth) + "-"
					+ String.format("%02d", currentDay);
			endTime = currentYear + "-"
					+ String.format("%02d", currentMonth + 1) + "-"
					+ String.format("%02d", currentDay);
		}
		// 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
		calendar.add(Calendar.MONTH, -1);
		// %tF formats the rolled-back calendar as yyyy-MM-dd, which replaces the start computed
		// above. endTime keeps its padded form.
		startTime = String.format("%tF", calendar);
		mCalendarText.setText(startTime + "至" + endTime);
	}

	public void showCalendarDialog() {

		// The dialog opens on the range currently in use.
		calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime,
				R.style.MyCalendarDialog);
		calendarDialog
				.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {

					@Override
					public void onDataChoosed(String startDateStr,
							String endDateStr) {
						// Both strings are parsed as whole days. Equal start and end dates
						// therefore pass, and only a strictly later start is rejected.
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							long startDate = sdf.parse(startDateStr).getTime();
							long endDate = sdf.parse(endDateStr).getTime();

							// For a reversed range, a toast is shown, the fields stay unchanged
							// and the dialog stays open.
							if (startDate > endDate) {
								ToolUtil.showShortToast(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.begintime_greater_than_endtime));
							} else {
								startTime = startDateStr;
								endTime = endDateStr;
								mCalendarText.setText(startDateStr + "至"
										+ endDateStr);
								// A new range is fetched from page 1, and the callback clears the
								// old rows before adding new ones.
								getListDatas(userAccount, startDateStr,
										endDateStr, PAGE_SIZE, 1);
								calendarDialog.dismiss();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
		// Unchecking the box on every dismiss matters. Without it, a later setChecked(true) in
		// onClick would not change the state, so the dialog would not reopen.
		calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mCalendarCheck.setChecked(false);
			}
		});
		calendarDialog.show();
	}

	public void setListener() {
		// Clicks on the image, box and text all reach onClick, which checks the box. The
		// check-change listener then opens the calendar dialog.
		mCalendarImage.setOnClickListener(this);
		mCalendarCheck.setOnClickListener(this);
		mCalendarText.setOnClickListener(this);
		mCalendarCheck.setOnCheckedChangeListener(this);
		mRecordsIcon.setOnClickListener(this);
		mChartTimeFilter.setOnClickListener(this);
	}

	public void initListView() {

		mListEntities = new ArrayList<Map<String, Object>>();
		zztjEntities = new ArrayList<ZztjEntity>();
		// Each map key is bound by position to the view id at the same index in mTo.
		String[] mFrom = { "time", "sp", "dp", "hr" };
		int[] mTo = { R.id.time, R.id.high_pressure, R.id.low_pressure,
				R.id.pulse };
		userAccount = getIntent().getStringExtra("userAccount");
		userName = getIntent().getStringExtra("userName");
		dataIds = getIntent().getStringArrayListExtra("dataIds");
		// userAccount takes precedence. If neither set of extras is present, no request is sent
		// and the list stays empty.
		if (userAccount != null) {
			getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
		} else if (dataIds != null && userName != null) {
			mCalendarBarLayout.setVisibility(View.GONE);
			getListDatasById(dataIds);
		}
		// The adapter wraps the same mListEntities instance, so rows the callbacks add later
		// appear after notifyDataSetChanged.
		mAdapter = new MySimpleAdapter(this, mListEntities,
				R.layout.blood_presure_history_list_item, mFrom, mTo);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chart_time_filter:
			showTimeFilterDialog();
			break;
		case R.id.calendar_check:
			// The dialog opens only on a change to checked, so the programmatic uncheck on dismiss
			// does not reopen it.
			if (isChecked) {
				showCalendarDialog();
			}
			break;
		case R.id.history_records_icon:
			// Toggles between the two panels. The button label then names the panel the next press
			// will show.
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

	public void showTimeFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] array = getResources().getStringArray(
				R.array.chart_time_filter_text);
		builder.setItems(array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mChartTimeFilter.setText(array[which]);
				// which is zero-based, so adding one maps it onto the filter constants. The chart
				// is redrawn from the records already loaded, without a new request.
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
			// Checking the box fires onCheckedChanged, which opens the dialog. If the box is
			// already checked, nothing fires.
			mCalendarCheck.setChecked(true);
			break;
		case R.id.history_records_icon:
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

	// 根据数据id获取列表数据
	public void getListDatasById(List<String> dataIds) {
		// One client is created lazily and shared by both fetch methods. Each call installs its
		// own result listener on it.
		if (null == httpClientUtils) {
			httpClientUtils = new AsyncHttpClientUtils(this, true);
		}
		// Each id is wrapped in a single-entry map under the key "id".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : dataIds) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			list.add(map);
		}
		httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchFriendDataList",
				new GetHealthFriendZztjMessage(list));
		httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult pagingResult) {
				if (isSuccess) {
					GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = (GetHealthFriendZztjMessage.HealthFriendZztjResponse) GsonUtil
							.json2bean(json,
									GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
					// A response that is not ok leaves the list and chart unchanged and shows no
					// toast.
					if (rsp.isOk()) {
						int normal = 0, alarm = 0;

						List<ZztjEntity> list = new ArrayList<ZztjEntity>();
						// In this mode the counts are tallied locally. zzType "1" counts as an
						// alarm; anything else, including null, counts as normal. Results are
						// appended without clearing.
						for (ZztjEntity zztjEntity : rsp.getList()) {
							if (zztjEntity.getZzType() != null
									&& zztjEntity.getZzType().equals("1")) {
								alarm++;
							} else {
								normal++;
							}
							Map<String, Object> mMap = new HashMap<String, Object>();
							mMap.put("time", zztjEntity.getAtTime());
							mMap.put("sp", zztjEntity.getSp());
							mMap.put("dp", zztjEntity.getDp());
							mMap.put("hr", zztjEntity.getHr());
							mMap.put("id", zztjEntity.getId());
							mMap.put("zzType", zztjEntity.getZzType());
							mListEntities.add(mMap);
							zztjEntities.add(zztjEntity);
						}
						// The counts cover this response only. For example, three records with one
						// zzType of "1" give 2 normal and 1 alarm.
						initTitleView(userName, normal, alarm);
						showChart(zztjEntities, filterType);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToolUtil.showShortToast(BloodPressureActivity.this,
							"数据获取失败！");
				}
			}
		});
	}

	// 有用户账号获取列表数据
	public void getListDatas(final String userAccount, String beginTime,
			final String endTime, final int pageSize, final int pageNum) {
		// A null account sends nothing.
		if (null != userAccount) {
			if (null == httpClientUtils) {
				httpClientUtils = new AsyncHttpClientUtils(this, true);
			}
			// Appending 00:00:00 and 23:59:59 widens the request to cover both end days in full.
			httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchDataList",
					new GetHealthZztjMessage(userAccount, "1", beginTime
							+ " 00:00:00", endTime + " 23:59:59", pageSize,
							pageNum));
			httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
				@Override
				public void onResult(boolean isSuccess, String json,
						AsyncHttpClientUtils.PagingResult pagingResult) {
					if (isSuccess) {
						GetHealthZztjMessage.HealthZztjResponse rsp = (GetHealthZztjMessage.HealthZztjResponse) GsonUtil
								.json2bean(json, GetHealthZztjMessage.HealthZztjResponse.class);
						if (rsp.isOk()) {
							// In this mode, the normal and alarm counts come from the server
							// instead of being tallied locally.
							initTitleView(rsp.getUserName(),
									rsp.getNormalCount(), rsp.getAlarmCount());
							// Only the first page clears the lists, so later pages append to the
							// rows already loaded.
							if (pageNum == 1) {
								mListEntities.clear();
								zztjEntities.clear();
							}
							for (ZztjEntity zztjEntity : rsp.getList()) {
								Map<String, Object> mMap = new HashMap<String, Object>();
								mMap.put("time", zztjEntity.getAtTime());
								mMap.put("sp", zztjEntity.getSp());
								mMap.put("dp", zztjEntity.getDp());
								mMap.put("hr", zztjEntity.getHr());
								mMap.put("id", zztjEntity.getId());
								mMap.put("zzType", zztjEntity.getZzType());
								mListEntities.add(mMap);
								zztjEntities.add(zztjEntity);
							}
							// The next page is requested from this callback, one page at a time.
							// The chart is drawn only after the last page, while the list
							// refreshes after every page.
							if (pagingResult.hasNextPage()) {
								getListDatas(userAccount, startTime, endTime,
										PAGE_SIZE, pageNum + 1);
							} else {
								showChart(zztjEntities, filterType);
							}

							mAdapter.notifyDataSetChanged();
						}

					} else {
						ToolUtil.showShortToast(BloodPressureActivity.this,
								"数据获取失败！");
					}

				}
			});
		}

	}

	/**
	 * Does nothing when userName is null.
	 */
	public void initTitleView(String userName, int normal, int alarm) {
		if (userName != null) {
			int rate = 0;
			if ((normal + alarm) != 0) {
				// The percentage is truncated by integer division, so 2 normal and 1 alarm gives
				// 200 / 3 = 66. The zero check keeps the rate at 0 when there are no records.
				rate = normal * 100 / (normal + alarm);
			}
			mUserName.setText(userName);
			mNormalCount.setText(normal + "");
			mAbnormalCount.setText(alarm + "");
			mNormalRate.setText(rate + "");
		}

	}

	class MySimpleAdapter extends SimpleAdapter {

		private List<Map<String, Object>> datas;

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Keeps a typed reference to the same list so getView can read the raw values of each
			// row by position.
			datas = (List<Map<String, Object>>) (List) data;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// Each value's text must parse as an integer.
			int sp = Integer.parseInt(datas.get(position).get("sp").toString()
					.trim());
			int dp = Integer.parseInt(datas.get(position).get("dp").toString()
					.trim());
			int hr = Integer.parseInt(datas.get(position).get("hr").toString()
					.trim());

			TextView hp = (TextView) view.findViewById(R.id.high_pressure);
			TextView lp = (TextView) view.findViewById(R.id.low_pressure);
			TextView pulse = (TextView) view.findViewById(R.id.pulse);
			// 超出正常范围的数值用橙色显示
			if (sp < 90 || sp >= 140) {
				hp.setTextColor(getResources().getColor(R.color.orange));
			} else {
				hp.setTextColor(getResources().getColor(R.color.black));
			}
			if (dp < 60 || dp >= 90) {
				lp.setTextColor(getResources().getColor(R.color.orange));
			} else {
				lp.setTextColor(getResources().getColor(R.color.black));
			}
			if (hr < 50 || hr > 100) {
				pulse.setTextColor(getResources().getColor(R.color.orange));
			} else {
				pulse.setTextColor(getResources().getColor(R.color.black));
			}

			return view;
		}

	}

	/**
	 * Returns the number of x-axis slots for the range and filter, and stores the matching labels
	 * in xLabels.
	 */
	private int getXLabelCount(String startTime, String endTime,
			int filterType) {
		int xLabelCount = 0;
		try {

			long e = format.parse(endTime).getTime();
			long s = format.parse(startTime).getTime();
			// 天数（筛选条件）
			if (filterType == DAY_OF_CHART) {
				// Whole days between the bounds. With end at 23:59:59 on a day 30 days after the
				// start, (30 days + 86399 s) / 1 day = 30, which becomes 31 labels after the
				// increment at the end.
				xLabelCount = (int) ((e - s) / (24 * 3600000));
				xLabels = new String[xLabelCount + 1];
				xLabels[0] = startTime.substring(0, 10);
				for (int i = 1; i <= xLabelCount; i++) {
					// 起始日期加一天
					s += 24 * 3600000;
					String tmpdate = format.format(s);
					// The first day of a month gets a full date label. Other days show only the
					// two-digit day.
					if (tmpdate.substring(8).equals("01 00:00:00")) {
						xLabels[i] = tmpdate.substring(0, 10);
					} else {
						xLabels[i] = tmpdate.substring(8, 10);
					}
				}
				// 周（筛选条件）
			} else if (filterType == WEEK_OF_CHART) {
				// 距离起始日期星期几
				Calendar c = Calendar.getInstance();
				// 清除信息
				c.clear();
				c.setTime(format.parse(startTime));
				// 获得星期几信息
				int weekday = c.get(Calendar.DAY_OF_WEEK);
				// 计算时间差
				xLabelCount = (int) ((e - s + (weekday - 1) * 3600000 * 24) / (7 * 24 * 3600000));
				xLabels = new String[xLabelCount + 1];
				for (int i = 0; i <= xLabelCount; i++) {
					// 清除信息
					c.clear();
					// Each label takes its month and WEEK_OF_MONTH from the local startTime, which
					// the loop moves forward one week at a time.
					c.setTime(format.parse(startTime));
					// 获得时间信息
					int weekno = c.get(Calendar.WEEK_OF_MONTH);
					// 第x周
					xLabels[i] = startTime.substring(5, 7) + "月" + "第" + weekno
							+ "周";
					// 起始日期加一周
					s += 7 * 24 * 3600000;
					startTime = format.format(s);
				}

				// 月份（筛选条件）
			} else if (filterType == MONTH_OF_CHART) {
				// 获取起始月份
				int startYear = Integer.parseInt(startTime.substring(0, 4));
				int startMonth = Integer.parseInt(startTime.substring(5, 7));
				// 获取结束月份
				int endYear = Integer.parseInt(endTime.substring(0, 4));
				int endMonth = Integer.parseInt(endTime.substring(5, 7));
				// 计算起始日期差的月数
				xLabelCount = (endYear - startYear) * 12 + endMonth - startMonth;
				xLabels = new String[xLabelCount + 1];
				for (int i = 0; i <= xLabelCount; i++) {
					xLabels[i] = String.format("%02d", startYear) + "年"
							+ String.format("%02d", startMonth) + "月";
					// After month 12, the counter wraps to 1 and the year advances.
					if (startMonth + 1 > 12) {
						startMonth = 0;
						startYear++;
					}
					startMonth++;
				}
			}
			// Turns the last index into a count of labels.
			xLabelCount++;
		} catch (ParseException e1) {
			e1.printStackTrace();
			// On a parse failure the result is 0, and xLabels keeps whatever an earlier call left
			// in it.
			xLabelCount = 0;
		}
		return xLabelCount;
	}

	/**
	 * Places each record at a fractional x position measured in days, weeks or months from the
	 * start, then sets the initially visible window.
	 */
	private void showChart(List<ZztjEntity> zztjEntities, int filterType) {
		xValues = new ArrayList<List<Double>>();
		yValues = new ArrayList<List<Double>>();
		int xLabelCount = getXLabelCount(startTime + " 00:00:00", endTime
				+ " 23:59:59", filterType);
		List<Double> dx = new ArrayList<Double>();
		List<Double> bloodDy1 = new ArrayList<Double>();
		List<Double> bloodDy2 = new ArrayList<Double>();
		List<Double> heartDy = new ArrayList<Double>();
		// xPan左下标+右边跨度(当前屏幕view跨度)
		double[] xPan = new double[] { 0, 0 };

		for (int i = 0; i < zztjEntities.size(); i++) {
			try {

				ZztjEntity z = zztjEntities.get(i);

				// getAtTime must match the "yyyy-MM-dd HH:mm:ss" pattern. A record that fails to
				// parse is skipped.
				long e = format.parse(z.getAtTime()).getTime();

				// 日（默认）
				long s = format.parse(startTime + " 00:00:00").getTime();

				// 距离起始日期天数
				double xday = 0;
				if (filterType == DAY_OF_CHART) {
					// The visible window spans 10 days, 5 weeks or 3 months. These widths are
					// added to the left edge after each record.
					xPan[1] = 10;
					// Example: a record at noon on the third day of the range gets x = 2.5.
					xday = (e - s) / (24 * 3600000d);
				} else if (filterType == WEEK_OF_CHART) {
					xPan[1] = 5;

					Calendar c = Calendar.getInstance();
					// 清除信息
					c.clear();
					c.setTime(format.parse(startTime + " 00:00:00"));
					// 获得星期几信息
					int weekday = c.get(Calendar.DAY_OF_WEEK);
					// Shifts s back to the Sunday used by getXLabelCount, so the weeks line up
					// with the axis labels.
					s -= 3600000 * (weekday - 1) * 24;
					xday = (e - s) / (7 * 24 * 3600000d);
				} else if (filterType == MONTH_OF_CHART) {
					xPan[1] = 3;
					int ssy = Integer.parseInt(startTime.substring(0, 4));
					int ssm = Integer.parseInt(startTime.substring(5, 7));
					int sey = Integer.parseInt(z.getAtTime().substring(0, 4));
					int sem = Integer.parseInt(z.getAtTime().substring(5, 7));
					int lenmonth = (sey - ssy) * 12 + sem - ssm;

					long first = format.parse(
							z.getAtTime().substring(0, 8) + "01 00:00:00")
							.getTime();
					// 月份天数
					Calendar c = Calendar.getInstance();
					c.clear();
					c.set(Calendar.YEAR, sey);
					c.set(Calendar.MONTH, sem - 1);
					int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
					// The whole-month offset plus the fraction of that month already elapsed.
					// Example: 00:00 on day 16 of a 30-day month, two months after the start,
					// gives 2 + 15/30 = 2.5.
					xday = lenmonth + (e - first) / (24 * 3600000d) / days;
				}
				// The window is reset on every record, so it ends up starting at the whole-number
				// part of the last record's x position, in list order.
				xPan[0] = (int) xday;
				xPan[1] = ( xPan[0] + xPan[1]);
				dx.add(xday);
				bloodDy1.add(Double.valueOf(z.getSp()));
				bloodDy2.add(Double.valueOf(z.getDp()));
				heartDy.add(Double.valueOf(z.getHr()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		}
		// Shifts the window left so it ends at the label count. Example: with 31 labels and a
		// window of [28, 38], it moves to [21, 31]. If the shift would go below zero, the left
		// edge is pinned at 0, so [1, 4] with 2 labels becomes [0, 3].
		if (xPan[1] > xLabelCount) {
			xPan[0] -= xPan[1] - xLabelCount;
			if (xPan[0] < 0) {
				xPan[1] = xPan[1] - (xPan[1] - xLabelCount) - xPan[0];
				xPan[0] = 0;
			} else {
				xPan[1] -= xPan[1] - xLabelCount;
			}
		}
		// Both series use the same x list, since each record yields one sp point and one dp point.
		xValues.add(dx);
		xValues.add(dx);
		yValues.add(bloodDy1);
		yValues.add(bloodDy2);
		MyChartFactory chartFactory = new MyChartFactory(this, null, new String[] { "","血压值(mmhg)" },
				new int[] {
						getResources().getColor(R.color.chart_sp_color),
						getResources().getColor(R.color.chart_dp_color)});
		chartFactory.addXTextLabel(xLabels, xPan, new double[] {0,200,10});

		chartFactory.buildDataset(new String[] { "高压", "低压" }, xValues,
				yValues);
		
		GraphicalView graphicalView = chartFactory.getLineChartView();

		graphicalView.setOnClickListener(this);
		// Removes the previous chart first, so each redraw leaves exactly one chart view in the
		// container.
		mChartView.removeAllViews();
		mChartView.addView(graphicalView);
	}
}
