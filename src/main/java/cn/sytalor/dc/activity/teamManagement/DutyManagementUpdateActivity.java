/*
 * Shows a week-by-week duty schedule for one service type and lets the user move between weeks.
 * onCreate reads the service code and name from the Intent, shows the current year and week, and
 * posts a schedule request for that week. onPlatformExecuted turns the JSON reply into one row map
 * per day for the adapter. The row maps include the team member list `teamItemList`. A
 * ContentObserver on TeamManagerProvider refills `teamItemList` from the provider, and the
 * duty-refresh subject triggers a fresh request whenever it notifies this activity.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.DutyManagementUpdateAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.platform.FindRegInfoList;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.DcInfoBean;
import cn.sytalor.dc.util.RefreshDutyManagementUIObserver;
import cn.sytalor.dc.util.RefreshDutyManagementUISubject;
import cn.sytalor.dc.util.TimeUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.WeekWheelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 编辑管理表Activity
 * 
 * 
 */
public class DutyManagementUpdateActivity extends BaseActivity implements PlatformExecuteListener, RefreshDutyManagementUIObserver {
	/**
	 * Request tag passed to httpPost and compared in onPlatformExecuted to tell this reply apart
	 * from others.
	 */
	private final String FIND_REGINFO_LIST = "FIND_REGINFO_LIST";
	private final String TAG = "DutyManagementActivity";

	@InjectView(R.id.dwon_time_layout)
	RelativeLayout dwon_time_tv;
	@InjectView(R.id.time_tv)
	TextView time_tv;
	@InjectView(R.id.up_time_layout)
	RelativeLayout up_time_tv;
	@InjectView(R.id.schedule_lv)
	ListView schedule_lv;
	private DutyManagementUpdateAdapter adapter;
	private ArrayList<HashMap<String, Object>> listData;
	private WeekWheelDialog clinicalDilaog;

	/**
	 * Offset in weeks from the current week (0 = this week), handed to every TimeUtil date helper;
	 * weekNew is the week number 1..52 that is displayed.
	 */
	int week = 0;
	int weekNew = 0;

	/**
	 * Displayed year; it moves with weekNew when the week wraps past 1 or 52.
	 */
	int years = 0;
	int yearsNew = 0;

	private Time time;
	private TimeUtil timeUtil;

	private String serviceCode;
	private String serviceName;

	/**
	 * This one list instance is put into every row map as "teams", so rows already built see it
	 * when it is cleared and refilled.
	 */
	private ArrayList<DcInfoBean> teamItemList = new ArrayList<DcInfoBean>();// 团队成员的列表
	private String dcAccount = "";
	
	/**
	 * Column projection for TeamManagerProvider queries; saveData reads these three columns by
	 * name.
	 */
	public static String[] CONTACT_QUERY = new String[] {
		"dcAccount",
		"dcName",
		"dcCode"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("编辑管理表");
		Intent intent = getIntent();
		if (intent != null) {
			serviceCode = intent.getStringExtra("serviceCode");
			serviceName = intent.getStringExtra("serviceName");
			Log.i(TAG, "服務類型的code：" + serviceCode + "/服務類型的名稱：/" + serviceName);
		}
		up_time_tv.setOnClickListener(this);
		time_tv.setOnClickListener(this);
		dwon_time_tv.setOnClickListener(this);
		listData = new ArrayList<HashMap<String, Object>>();

		timeUtil = new TimeUtil();
		// weekNew starts at the current week number and week stays 0, so the first request covers
		// the current week.
		weekNew = timeUtil.getIsWeek(timeUtil.getDay());
		time = new Time();
		time.setToNow();
		years = time.year;
		time_tv.setText(years + "年 第" + weekNew + "周");
		getRegInfoList();
		adapter = new DutyManagementUpdateAdapter(DutyManagementUpdateActivity.this, listData);
		schedule_lv.setAdapter(adapter);
		Cursor childCursor = DutyManagementUpdateActivity.this.getContentResolver()
				.query(TeamManagerProvider.CONTENT_URI, CONTACT_QUERY, null, null, null);
		
		// moveToFirst returns false when the provider has no rows; saveData needs the cursor on
		// the first row before it loops.
		boolean isCreatDialog = childCursor.moveToFirst();
		
		if (!isCreatDialog) {
			/**
			 * 获取团队列表
			 */
			MyAllConfigsDataAndDoctorAuthInfo.getInstance().getDoctorGroupList(DutyManagementUpdateActivity.this);
		} else {
			saveData(childCursor);
		}
		childCursor.close();
		
		
		// Registered here, then dropped in onStop and re-registered in onRestart, so the observer
		// is registered only while the activity is not stopped.
		DutyManagementUpdateActivity.this.getContentResolver().registerContentObserver(TeamManagerProvider.CONTENT_URI, true, ContentObserver);
		RefreshDutyManagementUISubject.getInstance().registObserver(this);

	}
	
	/**
	 * Appends one DcInfoBean per remaining cursor row and never clears the list, so callers must
	 * clear it first or start with it empty. The cursor is expected to sit on a valid row and is
	 * left after the last row; the caller closes it.
	 */
	public void saveData(Cursor childCursor) {
			while (childCursor.isAfterLast() == false) {
			String dcAccount = childCursor.getString(childCursor
					.getColumnIndexOrThrow("dcAccount"));
			String dcName = childCursor.getString(childCursor
					.getColumnIndexOrThrow("dcName"));
			String dcCode = childCursor.getString(childCursor
					.getColumnIndexOrThrow("dcCode"));
			Log.i("kk", "public void saveData(Cursor childCursor){..." + dcCode);

			DcInfoBean bean = new DcInfoBean();
			bean.setDcAccount(dcAccount);
			bean.setDcCode(dcCode);
			bean.setDcName(dcName);

			teamItemList.add(bean);
			childCursor.moveToNext();
		}
	}
	
	
	
	@Override
	public void onStop() {

		super.onStop();
		DutyManagementUpdateActivity.this.getContentResolver()
				.unregisterContentObserver(ContentObserver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DutyManagementUpdateActivity.this.getContentResolver().registerContentObserver(TeamManagerProvider.CONTENT_URI, true, ContentObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshDutyManagementUISubject.getInstance().unregistObserver(this);
	}

	
	
	
	/**
	 * Runs observer callbacks and the delayed reload on the thread that created the activity.
	 */
	protected Handler handler = new Handler();

	/**
	 * Set while a reload is pending so a burst of change notifications within one second causes a
	 * single query.
	 */
	boolean isComein = false;
	/**
	 * 实例化一个观察者
	 */
	protected ContentObserver ContentObserver = new ContentObserver(handler) {
		public void onChange(boolean selfChange) {

			if (isComein == false) {
				isComein = true;
				// The one-second delay lets several provider writes finish before the list is
				// rebuilt; isComein is reset after the reload so the next change schedules a new
				// one.
				handler.postDelayed(new Runnable() {

					public void run() {

						if (adapter != null) {
							Cursor childCursor = DutyManagementUpdateActivity.this
									.getContentResolver().query(
											TeamManagerProvider.CONTENT_URI,
											CONTACT_QUERY, null, null, null);

							// Cleared before saveData because saveData only appends.
							teamItemList.clear();
							boolean isCreatDialog = childCursor.moveToFirst();

							if (isCreatDialog) {
								saveData(childCursor);

							}
							childCursor.close();

						}
						isComein = false;
					}
				}, 1000);
			}

		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.up_time_layout:
			upWeek();
			break;
		case R.id.time_tv:
			createClinicalDialog();
			clinicalDilaog.show();
			break;
		case R.id.dwon_time_layout:
			dwonWeek();
			break;

		default:

			break;
		}
		
	}

	/**
	 * 創建日期對畫款
	 */
	public void createClinicalDialog() {

		List<String> weekList = new ArrayList<String>();
		// Builds 52 labels, 第1周 to 第52周, so wheel position p stands for week p + 1.
		for (int i = 1; i < 53; i++) {
			weekList.add("第" + i + "周");
		}

		clinicalDilaog = new WeekWheelDialog(DutyManagementUpdateActivity.this,
				weekList, years, weekNew);
		clinicalDilaog
				.setOnWheelSelectedListener(new WeekWheelDialog.OnWheelSelectedListener() {

					@Override
					public void onWheelSelected(int yesrs, int position) {

						clinicalDilaog.dismiss();

						// Every branch gives the same result: week = (picked year − current year)
						// × 52 + (picked week − current week). For example, with the current week
						// 10 and week 5 of the previous year picked, week = −52 + (5 − 10) = −57.
						if (time.year > yesrs) {
							if (timeUtil.getIsWeek(timeUtil.getDay()) < (position + 1)) {
								week = (yesrs - time.year)
										* 52
										- (timeUtil.getIsWeek(timeUtil.getDay()) - (position + 1));
							} else if (timeUtil.getIsWeek(timeUtil.getDay()) == (position + 1)) {

								week = (yesrs - time.year) * 52;

							} else {

								week = (yesrs - time.year)
										* 52
										+ ((position + 1) - timeUtil
												.getIsWeek(timeUtil.getDay()));
							}
						} else {
							week = ((yesrs - time.year) * 52 + ((position + 1) - timeUtil
									.getIsWeek(timeUtil.getDay())));
						}
						weekNew = position + 1;
						years = yesrs;

						time_tv.setText(years + "年 第" + weekNew + "周");
						getRegInfoList();
					}
				});
	}

	/**
	 * 上周
	 */
	private void upWeek() {
		// The request uses only the week offset, so it may be sent before weekNew and years are
		// wrapped below.
		week--;
		weekNew--;
		getRegInfoList();

		// Going back from week 1 gives 0, which wraps to week 52 of the previous year.
		if (weekNew == 0) {
			years--;
			weekNew = 52;
			time_tv.setText(years + "年 第" + weekNew + "周");
		} else {
			time_tv.setText(years + "年 第" + weekNew + "周");
		}

	}

	/**
	 * 下周
	 */
	private void dwonWeek() {
		week++;
		weekNew++;
		getRegInfoList();

		// Going forward from week 52 gives 53, which wraps to week 1 of the next year.
		if (weekNew == 53) {
			years++;
			weekNew = 1;
			time_tv.setText(years + "年 第" + weekNew + "周");
		} else {
			time_tv.setText(years + "年 第" + weekNew + "周");
		}

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.duty_management_update_layout);
	}

	/**
	 * 获取排期列表
	 */
	public void getRegInfoList() {
		// The true flag and message make AsyncHttpClientUtils show a progress dialog; the reply
		// arrives in onPlatformExecuted under FIND_REGINFO_LIST.
		AsyncHttpClientUtils asyncHttpClientUtils = new AsyncHttpClientUtils(DutyManagementUpdateActivity.this,
				this, true, "正在处理，请稍后...");
		asyncHttpClientUtils.httpPost(FIND_REGINFO_LIST, "/hrs/servlet/findRegInfoList",
				new FindRegInfoList(timeUtil.getMondays(week), timeUtil.getSundays(week), serviceCode,dcAccount));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result,
			AsyncHttpClientUtils.PagingResult pagingResult) {
		if (isSuccess) {
			if (FIND_REGINFO_LIST.equals(type)) {
				// The old rows are dropped before parsing, so a reply that fails to parse leaves
				// only the rows built before the exception.
				if (listData != null && listData.size() > 0) {
					listData.clear();
				}
				try {
					JSONObject objResult = new JSONObject(result);
					JSONArray array = objResult.getJSONArray("list");
					Log.i(TAG, "排班的数量：" + array.length());
					if (array != null && array.length() > 0) {
						// Each array element is one day; its index i picks both the label and the
						// date, so element 0 is the first day of the week.
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject = array.getJSONObject(i);
							map.put("time", getWeekDay(i));
							map.put("date", getCurrentData(i));

							// 上午排班
							JSONArray am = jsonObject.getJSONArray("am");
							ArrayList<String> dcNameAmList = new ArrayList<String>();
							// An empty shift still gets an empty list, so the adapter always finds
							// the am, pm and night keys.
							if (am.length() == 0) {
								map.put("am", dcNameAmList);
							} else {
								for (int j = 0; j < am.length(); j++) {
									JSONObject oj = am.getJSONObject(j);
									String dcName = (String) oj.get("doctName");
									dcNameAmList.add(dcName);
								}
								map.put("am", dcNameAmList);
							}
							// 下午排班
							JSONArray pm = jsonObject.getJSONArray("pm");
							ArrayList<String> dcNamePmList = new ArrayList<String>();
							if (pm.length() == 0) {
								map.put("pm", dcNamePmList);
							} else {
								for (int j = 0; j < pm.length(); j++) {
									JSONObject oj = pm.getJSONObject(j);
									String dcName = (String) oj.get("doctName");
									dcNamePmList.add(dcName);
								}
								map.put("pm", dcNamePmList);
							}
							// 晚上排班
							JSONArray night = jsonObject.getJSONArray("night");
							ArrayList<String> dcNameNightList = new ArrayList<String>();
							if (night.length() == 0) {
								map.put("night", dcNameNightList);
							} else {
								for (int j = 0; j < night.length(); j++) {
									JSONObject oj = night.getJSONObject(j);
									String dcName = (String) oj.get("doctName");
									dcNameNightList.add(dcName);
								}
								map.put("night", dcNameNightList);
							}

							map.put("teams", teamItemList);
							map.put("serviceCode", serviceCode);
							map.put("serviceName", serviceName);
							map.put("weekNew", weekNew);

							listData.add(map);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToolUtil.showShortToast(getApplicationContext(), "获取值班列表失败，请稍后重试！");
				}
				// Runs after both success and parse failure so the list always matches listData.
				adapter.notifyDataSetChanged();
			}
		} else {
			ToolUtil.showShortToast(getApplicationContext(), "获取值班列表失败，请稍后重试！");
		}
	}

	public void onPlatformFinishAll(String type) {

	}

	public void onPlatformException(String type, Exception exception) {

	}

	/**
	 * Maps day index 0..6 to a date from the TimeUtil helper for that day at the current week
	 * offset plus a one-character label on a second line; any other index returns an empty string.
	 */
	public String getWeekDay(int weekday) {
		String weekDay = "";
		switch (weekday) {
		case 0: {
			weekDay = timeUtil.getMonday(week) + "\n日";
			break;
		}
		case 1: {
			weekDay = timeUtil.getTuesdays(week) + "\n一";
			break;
		}
		case 2: {
			weekDay = timeUtil.getWednesdays(week) + "\n二";
			break;
		}
		case 3: {
			weekDay = timeUtil.getThursdays(week) + "\n三";
			break;
		}
		case 4: {
			weekDay = timeUtil.getFridays(week) + "\n四";
			break;
		}
		case 5: {
			weekDay = timeUtil.getSaturdays(week) + "\n五";
			break;
		}
		case 6: {
			weekDay = timeUtil.getSunday(week) + "\n六";
			break;
		}

		}
		return weekDay;
	}

	/**
	 * Same index mapping as getWeekDay but returns only the date string for that day at offset
	 * week; indices outside 0..6 give an empty string.
	 */
	public String getCurrentData(int weekday) {
		String weekDay = "";
		switch (weekday) {
		case 0: {
			weekDay = timeUtil.getMondays(week);
			break;
		}
		case 1: {
			weekDay = timeUtil.getTuesday_date(week);
			break;
		}
		case 2: {
			weekDay = timeUtil.getWednesday_date(week);
			break;
		}
		case 3: {
			weekDay = timeUtil.getThursday_date(week);
			break;
		}
		case 4: {
			weekDay = timeUtil.getFriday_date(week);
			break;
		}
		case 5: {
			weekDay = timeUtil.getSaturday_date(week);
			break;
		}
		case 6: {
			weekDay = timeUtil.getSundays(week);
			break;
		}

		}
		return weekDay;
	}

	@Override
	public void refreshDutyManagementUI() {
		Log.i(TAG, "有更新。。。。。。。。。。。。。");
		getRegInfoList();

	}

}
