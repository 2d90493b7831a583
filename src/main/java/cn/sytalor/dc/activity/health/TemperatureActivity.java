/*
 * Shows a user's body temperature records as a list or as a line chart. Records come from a paged
 * POST by account and date range, or from one POST by a list of record ids passed in the intent.
 * Each response fills two parallel collections: row maps for the list adapter and entities for the
 * chart. The date range lives in startTime/endTime and drives both the query and the chart axis.
 * initTime must run before initListView because the first query reads those fields.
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

public class TemperatureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Chart grouping values held in filterType; each equals the time-filter dialog's item index
	 * plus one.
	 */
	public static final int DAY_OF_CHART = 1;
	public static final int WEEK_OF_CHART = 2;
	public static final int MONTH_OF_CHART = 3;
	/**
	 * Records requested per page; getListDatas keeps requesting pages until the server reports no
	 * next page.
	 */
	private static final int PAGE_SIZE = 500;
	
	@InjectView(R.id.user_name)
	TextView mUserName;
	@InjectView(R.id.normal_count)
	TextView mNormalCount;
	@InjectView(R.id.abnormal_count)
	TextView mAbnormalCount;
	@InjectView(R.id.normal_rate)
	TextView mNormalRate;
	@InjectView(R.id.historical_records_list)
	ListView mListView;
	@InjectView(R.id.history_records_icon)
	CheckBox mRecordsIcon;
	@InjectView(R.id.chart_time_filter)
	TextView mChartTimeFilter;
	
	@InjectView(R.id.calendar_bar_layout)
	RelativeLayout mCalendarBarLayout;
	@InjectView(R.id.calendar_check)
	CheckBox mCalendarCheck;
	@InjectView(R.id.calendar_text)
	TextView mCalendarText;
	@InjectView(R.id.calendar_image)
	ImageView mCalendarImage;
	@InjectView(R.id.body_temperature_chart_view)
	LinearLayout mChartView;
	@InjectView(R.id.body_temperature_chart_content)
	LinearLayout mChartContent;
	@InjectView(R.id.body_temperature_list_content)
	LinearLayout mListContent;

	private boolean isShowChart = false;// 默认先显示表格
	/**
	 * currentMonth is 0-based as returned by Calendar.MONTH, so currentMonth + 1 is the month
	 * number shown in dates.
	 */
	private Calendar calendar;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	// 日历控件
	private MyCalendarPeriodDialog calendarDialog;
	private AsyncHttpClientUtils httpClientUtils;
	/**
	 * Row maps with keys "time", "value", "id" and "zzType"; the list adapter wraps this same
	 * list, so it is filled in place and never replaced.
	 */
	private List<Map<String, Object>> mListEntities;
	/**
	 * Records in server order, kept so the chart can be redrawn for a new filter without fetching
	 * again.
	 */
	private List<ZztjEntity> zztjEntities;
	// ListView的配置适配器
	private MySimpleAdapter mAdapter;

	private String userAccount;
	private String userName;
	private List<String> dataIds;
	/**
	 * Axis labels written by getXLabelCount and read by showChart right after it.
	 */
	private String[] xLabels;
	/**
	 * Each inner list is one chart series; showChart builds a single series of x positions and
	 * temperatures.
	 */
	private List<List<Double>> xValues;
	private List<List<Double>> yValues;
	/**
	 * Parses full timestamps; the date-only range fields are padded with " 00:00:00" or "
	 * 23:59:59" before being parsed with it.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Range bounds as "yyyy-MM-dd" strings, shared by the query, the calendar label and the chart
	 * axis.
	 */
	private String startTime;
	private String endTime;
	// 体温过滤类型：1：日(默认)；2：周；3：月
	private int filterType = DAY_OF_CHART;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_health_temperature);
	}

	@Override
	protected void onCreate(Bundle savedInstanceData) {
		super.onCreate(savedInstanceData);

		setTitle(R.string.examination_body_temperature);
		mRecordsIcon.setVisibility(View.VISIBLE);

		initTime();
		setListener();
		initListView();
	}
	
	/**
	 * Sets the default range to the month ending today and shows it in the calendar bar.
	 */
	public void initTime() {
		// 得到当前的年月日
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DATE);
		
		// 得到上个月此时的时间，进而设置起始时间
		if (currentMonth == 0) {// 如果是1月，则上一个时间是上一年的12月
			startTime = (currentYear-1) + "-" + String.format("%02d", 12) + "-"
					+ String.format("%02d", currentDay);
			endTime = currentYear + "-" + String.format("%02d", 1) + "-"
					+ String.format("%02d", currentDay);
		} else {
			startTime = currentYear + "-" + String.format("%02d", (currentMonth)) + "-"
					+ String.format("%02d", currentDay);
			// currentMonth + 1 is this month's number, so endTime is always today in both
			// branches.
			endTime = currentYear + "-" + String.format("%02d", (currentMonth + 1)) + "-"
					+ String.format("%02d", currentDay);
		}
		// 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
		calendar.add(Calendar.MONTH, -1);
		// "%tF" renders the adjusted Calendar as yyyy-MM-dd, replacing the start date built above.
		startTime = String.format("%tF", calendar);
		mCalendarText.setText(startTime + "至" + endTime);
	}
	
	/**
	 * Opens the range picker seeded with the current range; a valid choice replaces the range and
	 * reloads from page 1.
	 */
	public void showCalendarDialog() {
		calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime,
				R.style.MyCalendarDialog);
		calendarDialog
				.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {
					@Override
					public void onDataChoosed(String startTime, String endTime) {
						// 检查所选择的时间是否合法
						try {
							java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
									"yyyy-MM-dd");
							long s = format.parse(startTime).getTime();
							long e = format.parse(endTime).getTime();
							// Equal dates are accepted, giving a one-day range; only a start after
							// the end is rejected and leaves the dialog open.
							if (s > e) {
								ToolUtil.showShortToast(getApplicationContext(),
										TemperatureActivity.this.getResources().getString(R.string.begintime_greater_than_endtime));
							} else {
								TemperatureActivity.this.startTime = startTime;
								TemperatureActivity.this.endTime = endTime;
								mCalendarText.setText(startTime + "至" + endTime);
								// Page 1 makes the response callback clear both collections, so
								// the new range replaces the old rows instead of adding to them.
								getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
								calendarDialog.dismiss();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
		// Unchecking the calendar box on every dismiss lets the next click change its state again
		// and so reopen the dialog.
		calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mCalendarCheck.setChecked(false);
			}
		});
		calendarDialog.show();
	}

	/**
	 * Passing this to setOnClickListener means the activity is a View.OnClickListener, so clicks
	 * reach onClick below.
	 */
	public void setListener() {
		mCalendarImage.setOnClickListener(this);
		mCalendarCheck.setOnClickListener(this);
		mCalendarText.setOnClickListener(this);
		// The dialog opens from this change listener, so any path that checks the box, including
		// onClick, shows it.
		mCalendarCheck.setOnCheckedChangeListener(this);
		mRecordsIcon.setOnClickListener(this);
		mChartTimeFilter.setOnClickListener(this);
	}
	
	/**
	 * Picks the data source from the intent: an account loads by date range; otherwise ids plus a
	 * user name load those records and hide the range bar. With neither, the list stays empty.
	 */
	public void initListView() {
		// 初始化ListView相关配置
		mListEntities = new ArrayList<Map<String, Object>>(); //ListView的数据源
		zztjEntities = new ArrayList<ZztjEntity>();
		String[] mFrom = new String[] { "time", "value" };
		int[] mTo = new int[] { R.id.time, R.id.value };
		userAccount = getIntent().getStringExtra("userAccount");
		userName = getIntent().getStringExtra("userName");
		dataIds = getIntent().getStringArrayListExtra("dataIds");
		if (userAccount != null) {
			getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
		} else if (dataIds != null && userName != null){
			// 表示从标签点击进来，根据dataIds展示数据
			mCalendarBarLayout.setVisibility(View.GONE);
			getListDatasById(dataIds);
		}
		// 配置Adapter
		mAdapter = new MySimpleAdapter(this, mListEntities,
				R.layout.selfexamination_history_list_item, mFrom, mTo);
		// The response callbacks call mAdapter.notifyDataSetChanged, so the adapter has to be set
		// before a response is handled.
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a change to checked opens the dialog; the unchecking done on dismiss does nothing
		// here.
		switch (buttonView.getId()) {
		case R.id.calendar_check:
			if (isChecked) {
				showCalendarDialog();
			}
			break;
		}
	}
	
	/**
	 * Lets the user pick day, week or month grouping and redraws the chart from the records
	 * already loaded.
	 */
	public void showTimeFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] array = getResources().getStringArray(R.array.chart_time_filter_text);
		builder.setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mChartTimeFilter.setText(array[which]);
				// Item index 0, 1 or 2 becomes DAY_OF_CHART, WEEK_OF_CHART or MONTH_OF_CHART.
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
		case R.id.chart_time_filter:// 图表过滤筛选
			showTimeFilterDialog();
			break;
		case R.id.calendar_check: // 打开日历表
		case R.id.calendar_text:
		case R.id.calendar_image:
			// The text and image have no check state, so they check the box, which opens the
			// dialog through onCheckedChanged.
			mCalendarCheck.setChecked(true);
			break;
		case R.id.history_records_icon: // 记录的列表和表格切换
			// The button's own click toggle is overwritten so its check state always follows
			// isShowChart; its text names the view that the next click switches to.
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
	
	/**
	 * Fetches the given records in one request, computes normal and abnormal counts on the client,
	 * fills both collections and draws the chart.
	 */
	public void getListDatasById(List<String> dataIds) {
		if (httpClientUtils == null) {
			httpClientUtils = new AsyncHttpClientUtils(TemperatureActivity.this, true);
		}
		// The request body is a list of single-entry maps, each holding one id under "id".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : dataIds) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			list.add(map);
		}
		GetHealthFriendZztjMessage message = new GetHealthFriendZztjMessage(list);
		httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchFriendDataList", message);
		httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String result,
					AsyncHttpClientUtils.PagingResult pagingResult) {
				if (isSuccess) {
					GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = (GetHealthFriendZztjMessage.HealthFriendZztjResponse) GsonUtil.json2bean(result,
							GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
					if (rsp.isOk()) {
						int normal = 0;
						int alarm = 0;
						//此处只初始化图表数据
						zztjEntities.addAll(rsp.getList());
						// 初始化列表数据，并统计正常和异常的数据
						for (ZztjEntity zztjEntity : rsp.getList()) {
							// Only zzType "1" counts as abnormal; a null or any other type counts
							// as normal.
							if (zztjEntity.getZzType() != null && zztjEntity.getZzType().equals("1")) {
								alarm ++;
							} else {
								normal ++;
							}
							Map<String, Object> mMap = new HashMap<String, Object>();
							mMap.put("time", zztjEntity.getAtTime());
							mMap.put("value", zztjEntity.getSp());
							mMap.put("id", zztjEntity.getId());
							mMap.put("zzType", zztjEntity.getZzType());
							mListEntities.add(mMap);
						}
						initTitleView(userName, normal, alarm);
						showChart(zztjEntities, filterType);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToolUtil.showShortToast(TemperatureActivity.this, "数据获取失败！");
				}
			}
		});
	}
	
	
	/**
	 * 获取设备搜索的列表
	 * 
	 * @param userAccount
	 *            用户账号
	 * @param beginTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 */
	public void getListDatas(final String userAccount, final String beginTime,
			final String endTime, final int pageSize, final int pageNum) {
		// With a null account nothing is sent, so a range chosen in the calendar dialog while in
		// id mode reloads nothing.
		if (userAccount != null) {
			if (httpClientUtils == null) {
				httpClientUtils = new AsyncHttpClientUtils(TemperatureActivity.this, true);
			}
			// 组装message body，查询该传用户账号
			GetHealthZztjMessage message = new GetHealthZztjMessage(userAccount, "3",
					beginTime + " 00:00:00", endTime + " 23:59:59", pageSize, pageNum);
			// Each page's callback issues the next page's request, so pages arrive one after
			// another.
			httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchDataList", message);
			httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
				
				@Override
				public void onResult(boolean isSuccess, String result,
						AsyncHttpClientUtils.PagingResult pagingResult) {
					if (isSuccess) {
						GetHealthZztjMessage.HealthZztjResponse rsp = (GetHealthZztjMessage.HealthZztjResponse) GsonUtil.json2bean(result,
								GetHealthZztjMessage.HealthZztjResponse.class);
						if (rsp.isOk()) {
							initTitleView(rsp.getUserName(), rsp.getNormalCount(), rsp.getAlarmCount());
							// http lientUtils异步加载，第一次进入要清空一次mListEntities的值
							if (pageNum == 1) {
								// Both collections are cleared together so rows and chart points
								// stay in step.
								mListEntities.clear();
								zztjEntities.clear();
							}
							// 初始化列表数据和图表数据
							for (ZztjEntity zztjEntity : rsp.getList()) {
								Map<String, Object> mMap = new HashMap<String, Object>();
								mMap.put("time", zztjEntity.getAtTime());
								mMap.put("value", zztjEntity.getSp());
								mMap.put("id", zztjEntity.getId());
								mMap.put("zzType", zztjEntity.getZzType());
								mListEntities.add(mMap);
								zztjEntities.add(zztjEntity);
							}
							// The next page is requested with the startTime and endTime fields
							// rather than this call's parameters.
							if (pagingResult.hasNextPage()) {
								getListDatas(userAccount, startTime, endTime, PAGE_SIZE, pageNum + 1);
							} else {
								//分页加载完成后开始显示图表
								showChart(zztjEntities, filterType);
							}
							// The list refreshes after every page, but the chart is drawn only
							// once, after the last page arrives.
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToolUtil.showShortToast(TemperatureActivity.this, "数据获取失败！");
					}
				}
			});
		}
	}
	
	/**
	 * Fills the header; when userName is null none of the four fields change.
	 */
	public void initTitleView(String userName, int normal, int alarm) {
		if (userName != null) {
			int rateNum = 0;
			if ((normal+alarm)!=0) {
				// Integer division truncates, so 2 normal and 1 abnormal give 200 / 3 = 66. With
				// no records the rate stays 0.
				rateNum = normal * 100 / (normal +alarm);
			}
			mUserName.setText(userName);
			mNormalCount.setText(normal+"");
			mAbnormalCount.setText(alarm+"");
			mNormalRate.setText(rateNum+"");
		}
	}
	
	// 自定义SimpleAdapter实现textview文字颜色多样化 
	class MySimpleAdapter extends SimpleAdapter {

		/**
		 * Same list as mListEntities, kept to read each row's raw value when colouring.
		 */
		private List<Map<String, Object>> datas;

		@SuppressWarnings("unchecked")
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.datas = (List<Map<String, Object>>) data;
		}

		/**
		 * Recycled row views keep their last colour, so both branches set it explicitly.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			//由于调用的是simpleAdaper，所以调用了bindView，而bindView做了很多工作包括优化以及附初值，故这里使用findviewById
			double value = Double.parseDouble(datas.get(position).get("value").toString().trim());
			TextView valueText = (TextView) view.findViewById(R.id.value);
			// The bounds are inclusive normal: 36.0 and 37.0 show black, while 35.9 or 37.1 show
			// orange. A missing or non-numeric value throws from parseDouble above.
			if (value < 36.0 || value > 37.0) {
				valueText.setTextColor(getResources().getColor(R.color.orange));
			} else {
				valueText.setTextColor(getResources().getColor(R.color.black));
			}
			return view;
		}
	}
	
	
	/**
	 * Builds xLabels for the range in the chosen unit and returns how many there are, or 0 if a
	 * bound fails to parse. The startTime parameter is reassigned only locally; the field is
	 * unchanged.
	 */
	private int getXLabelCount(String startTime, String endTime, int filterType) {
		try {
			long endT = format.parse(endTime).getTime();
			long beginT = format.parse(startTime).getTime();
			int count = 0;
			if (filterType == DAY_OF_CHART) {
				// The end is 23:59:59, so whole days are truncated. Start 1st 00:00:00 to end 3rd
				// 23:59:59 is 2.99 days, so count is 2 and there are three labels.
				count = (int) ((endT - beginT) / (24 * 3600 * 1000));
				xLabels = new String[count+1];
				xLabels[0] = startTime.substring(0,10);
				for (int i=1;i<=count;i++) {
					beginT = beginT + 24 * 3600 * 1000;
					String time = format.format(beginT);
					// The full date is used on the first label and on the first day of each month;
					// other days show only the two-digit day.
					if (time.substring(8).equals("01 00:00:00")) {
						xLabels[i] = time.substring(0,10);
					} else {
						xLabels[i] = time.substring(8,10);
					}
				}
			} else if (filterType == WEEK_OF_CHART) {
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				calendar.setTime(format.parse(startTime));
				//calendar.get(Calendar.DAY_OF_WEEK)表示的周天与中国的周天差了1，dayOfWeek表示startTime偏离周天多少天数
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				// DAY_OF_WEEK is 1 for Sunday, so adding dayOfWeek - 1 days measures from that
				// Sunday. A Wednesday start (4) with 10.99 days gives (10.99 + 3) / 7, so count is
				// 1 and there are two labels.
				count = (int) ((endT - beginT + (dayOfWeek-1) * 3600 * 24 * 1000) / (7 * 24 * 3600 * 1000));
				xLabels = new String[count+1];
				for (int i=0;i<=count; i++) {
					calendar.clear();
					calendar.setTime(format.parse(startTime));
					// DAY_OF_WEEK_IN_MONTH of a date 7 days after the previous one: days 1 to 7
					// give 1, days 8 to 14 give 2, and so on. Week 1 also adds the year and month.
					int week = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
					if (i == 0 || week == 1) {
						xLabels[i] = startTime.substring(0,4) + "年" 
									+ startTime.substring(5,7) + "月" + "第" + week + "周";
					} else {
						xLabels[i] = "第" + week + "周";
					}
					beginT += 7 * 24 * 3600 * 1000;
					// Advancing the local string keeps the next iteration's parse of startTime on
					// the next week.
					startTime = format.format(beginT); 
				}
			} else if (filterType == MONTH_OF_CHART) {
				int beginYear = Integer.parseInt(startTime.substring(0,4));
				int beginMonth = Integer.parseInt(startTime.substring(5,7));
				int endYear = Integer.parseInt(endTime.substring(0,4));
				int endMonth = Integer.parseInt(endTime.substring(5,7));
				// Months counted across years: from year Y month 11 to year Y+1 month 2 gives 12 +
				// (2 - 11) = 3, so there are four labels.
				count = (endYear - beginYear) * 12 + (endMonth - beginMonth);
				xLabels = new String[count+1];
				for (int i=0;i<=count;i++) {
					// The year is shown on the first label and on every January so the year change
					// is visible.
					if (i == 0 || beginMonth == 1) {
						xLabels[i] = String.format("%02d", beginYear) + "年" 
								+ String.format("%02d", beginMonth) + "月";
					} else {
						xLabels[i] = String.format("%02d", beginMonth) + "月";
					}
					beginMonth ++;
					if (beginMonth > 12 ) {
						beginMonth = 1;
						beginYear++;
					}
				}
			}
			// The number of labels is also the x extent that showChart clamps the visible window
			// to.
			return count+1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Places each record on the x axis in the filter's unit measured from startTime, opens a
	 * window of 10 days, 5 weeks or 3 months at the last record, and replaces the chart view.
	 */
	private void showChart(List<ZztjEntity> zztjEntities, int filterType) {
		xValues = new ArrayList<List<Double>>();
		yValues = new ArrayList<List<Double>>();
		
		// Must run before building the chart because it also refreshes xLabels for the current
		// filter.
		int size = getXLabelCount(startTime+" 00:00:00", endTime+" 23:59:59", filterType);
		
		List<Double> dx = new ArrayList<Double>();
		List<Double> bloodDy = new ArrayList<Double>();
		double[] xPanLimits = new double[2];
		for (int i=0; i<zztjEntities.size(); i++) {
			try {
				ZztjEntity bloodPressure = zztjEntities.get(i);
				// A record whose time fails to parse is skipped by the catch below.
				long endT = format.parse(bloodPressure.getAtTime()).getTime();
				long beginT =format.parse(startTime+" 00:00:00").getTime();
				double day = 0d;
				
				if (filterType == DAY_OF_CHART) {
					xPanLimits[1] = 10.0;
					// Fractional days since the start; 1.5 means noon on the second day.
					day = (double) (endT - beginT) / (24*3600*1000);
				} else if (filterType == WEEK_OF_CHART) {
					xPanLimits[1] = 5.0;
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					calendar.setTime(format.parse(startTime+" 00:00:00"));
					int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
					// Weeks are measured from the Sunday of startTime's week, as the labels are
					// (DAY_OF_WEEK is 1 for Sunday).
					beginT -= (dayOfWeek - 1) * 3600 *24 * 1000;
					// Same Sunday origin as the week labels, so record x values line up with them.
					day = (double) (endT - beginT) /(7*24*3600*1000);
				} else if (filterType == MONTH_OF_CHART) {
					xPanLimits[1] = 3.0;
					int beginYear = Integer.parseInt(startTime.substring(0,4));
					int beginMonth = Integer.parseInt(startTime.substring(5,7));
					int endYear = Integer.parseInt(bloodPressure.getAtTime().substring(0,4));
					int endMonth = Integer.parseInt(bloodPressure.getAtTime().substring(5,7));
					int month = (endYear - beginYear) * 12 + (endMonth - beginMonth);
					beginT = format.parse(bloodPressure.getAtTime().substring(0,8)+"01 00:00:00").getTime();
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					calendar.set(Calendar.YEAR, endYear);
					calendar.set(Calendar.MONTH, endMonth-1);
					int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					// Whole months since the start plus the fraction of its own month elapsed: day
					// 16 at 00:00 in a 31-day month two months later gives 2 + 15/31 ≈ 2.48.
					day = month + (double) (endT - beginT) / (24*3600*1000) / dayCount;
				}
				// Each record overwrites the window, so the last record in list order decides
				// where it opens; with no records it stays at 0 to 0.
				xPanLimits[0] = (int)day;
				xPanLimits[1] = xPanLimits[0] + xPanLimits[1];
				dx.add(day);
				bloodDy.add(Double.valueOf(bloodPressure.getSp()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		}
		
		// A window past the last label is shifted left. Size 31, last record at 28.5 gives 28 to
		// 38, then 21 to 31.
		if (xPanLimits[1] > size) {
			xPanLimits[0] = xPanLimits[0] - (xPanLimits[1]-size);
			if (xPanLimits[0] < 0) {
				// If shifting makes the start negative, the start becomes 0 and the width is kept:
				// size 5 with a window of 2 to 12 becomes 0 to 10.
				xPanLimits[1] = xPanLimits[1] - (xPanLimits[1]-size) - xPanLimits[0];
				xPanLimits[0] = 0.0;
			} else {
				xPanLimits[1] = xPanLimits[1] - (xPanLimits[1]-size);
			}
		}
		
		
		xValues.add(dx);
		yValues.add(bloodDy);
		
		// 定制自定义MyChartFactory对象
		String[] series = new String[] { "", "体温" };
		int[] colorArray = new int[1];
		colorArray[0] = getResources().getColor(R.color.chart_sp_color);
		MyChartFactory mChartFactory = new MyChartFactory(this, null, series,
				colorArray);
		// 设置表格参数
		mChartFactory.addXTextLabel(xLabels, xPanLimits, new double[] { 35.0, 42.0, 8.0 });
		// 设置表格填充数据
		mChartFactory.buildDataset(new String[] { "体温" }, xValues, yValues);
		// 得到线性表格对象并显示
		GraphicalView lineView = mChartFactory.getLineChartView();
		// 设置生成表格的监听
		lineView.setOnClickListener(this);
		// Removing the old view first makes each redraw replace the chart instead of stacking a
		// second one.
		mChartView.removeAllViews();
		mChartView.addView(lineView);
	}
}
