/*
 * Shows one week of the user's schedule as seven rows of morning, afternoon and night entries, and
 * lets the user step a week back or forward or jump to a chosen year and week. The field week is
 * an offset in weeks from the current week, while years and weekNew hold the year and week number
 * printed in the header; each navigation path updates all three, then calls setData. setData posts
 * the Monday-to-Sunday range for the offset and refills the shared data list that the
 * ScheduleAdapter renders, and on failure setMap fills seven empty rows instead. Replies for a
 * week that is no longer shown are dropped.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.ScheduleAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.FindRegInfoList;
import cn.sytalor.dc.util.TimeUtil;
import cn.sytalor.dc.widget.WeekWheelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 我的排班表
 */
public class MyOrderWorkActivity extends BaseActivity{
	
	@InjectView(R.id.time_tv)
	TextView time_tv;
	
	
	@InjectView(R.id.up_time_tv)
	ImageView up_time_tv;
	
	@InjectView(R.id.dwon_time_tv)
	ImageView dwon_time_tv;
	
	@InjectView(R.id.schedule_lv) 
	ListView schedule_lv;
	
	/**
	 * adapter, data, timeUtil and years are static, so they are shared by every instance of this
	 * activity and replaced each time onCreate runs.
	 */
	static ScheduleAdapter adapter;
	
	private WeekWheelDialog clinicalDilaog;
	
	static ArrayList<HashMap<String, Object>> data;
	
	/**
	 * Offset in weeks from the current week: 0 is this week and -1 last week. It is the value
	 * passed to setData and compared against late replies.
	 */
	int week = 0;
	
	int weekNew = 0;
	
	Time time;
	
	static TimeUtil timeUtil;
	
	static int years = 0;

	@Override
	protected void setContentView() {
		setContentView(R.layout.my_order_work_layout);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("我的排班");
		up_time_tv.setOnClickListener(this);
		time_tv.setOnClickListener(this);
		dwon_time_tv.setOnClickListener(this);
		
		data = new ArrayList<HashMap<String, Object>>();
		timeUtil = new TimeUtil();
		
		weekNew = timeUtil.getIsWeek(timeUtil.getDay());
		
		time =new Time(); 
		time.setToNow();
		years = time.year;
		time_tv.setText(years + "年 第"+weekNew+"周");
		
		adapter = new ScheduleAdapter(this, data, years);
		schedule_lv.setAdapter(adapter);
		
		// Seven empty dated rows are shown while the request is pending; the success path clears
		// them before adding the parsed rows.
		setMap(0);
		setData(week);
	}
	
	public void setData(final int week) {
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, false);
		clientUtils.httpPost("", "/hrs/servlet/findRegInfoList", new FindRegInfoList(timeUtil.getMondays(week), timeUtil.getSundays(week), "", null));
		/**
		 * 返回的 "list" 中每天一项，含 am / pm / night 三个数组，
		 * 数组中每项的 typeText 按行拼接显示
		 */
		clientUtils.setOnResultListener( new AsyncHttpClientUtils.PostResultListener() {
			
			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult pagingResult) {
				// The parameter shadows the field, so a reply for a week the user has already left
				// is ignored. For example, two quick taps on next send offsets 1 and 2, and a late
				// reply for 1 is dropped once week is 2.
				if (week != MyOrderWorkActivity.this.week) {
					return;
				}
				if (isSuccess) {
					// Clearing first replaces the placeholder or previous week's rows instead of
					// appending to them.
					data.clear();
					try {
						JSONArray array = new JSONObject(json).getJSONArray("list");
						for (int i= 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject = array.getJSONObject(i);//[i]
							// Row i takes its date label from getWeekDay, which returns an empty
							// string for any i above 6.
							map.put("time", getWeekDay(week, i));
							JSONArray am = jsonObject.getJSONArray("am");//[i]/am
							if (am.length() == 0) {
								map.put("am", "");
							}else {
								String amStr = "";
								for (int j = 0; j < am.length(); j++) {
									JSONObject oj = am.getJSONObject(j);
									// Entries are joined with newlines and no trailing one, so two
									// entries A and B give A\nB.
									if (j == am.length() - 1) {
										amStr = amStr + oj.get("typeText");//[i]/am[j]/typeText
										
									}else {
										amStr = amStr + oj.get("typeText") + "\n";
									}
								}
								map.put("am", amStr);
							}
							JSONArray pm = jsonObject.getJSONArray("pm");//[i]/pm
							if (pm.length() == 0) {
								map.put("pm", "");
							}else {
								String pmStr = "";
								for (int j = 0; j < pm.length(); j++) {
									JSONObject oj = pm.getJSONObject(j);
									if (j == pm.length() - 1) {
										pmStr = pmStr + oj.get("typeText");//[i]/pm[j]/typeText
									}else {
										pmStr = pmStr + oj.get("typeText") + "\n";
									}
								}
								map.put("pm", pmStr);
							}
							JSONArray night = jsonObject.getJSONArray("night");//[i]/night
							if (night.length() == 0) {
								map.put("night", "");
							}else {
								String nightStr = "";
								for (int j = 0; j < night.length(); j++) {
									JSONObject oj = night.getJSONObject(j);
									if (j == night.length() - 1) {
										nightStr = nightStr + oj.get("typeText");//[i]/night[j]/typeText
									}else {
										nightStr = nightStr + oj.get("typeText") + "\n";
									}
								}
								map.put("night", nightStr);
							}
							
							data.add(map);
						}
						
						adapter.setYears(years);
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
						// 解析错误时,默认显示空排班
						data.clear();
						setMap(week);
					}
					
					
				}else {
					data.clear();
					setMap(week);
				}
			}
		} 
		);
		
	}

	/**
	 * 默认显示一周七天 （全部为空）
	 * */
	public void setMap(int week) {
		// Appends rather than replaces, so callers clear data first; onCreate calls it on a
		// freshly created list.
		for (int i = 0; i < 7; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("time", getWeekDay(week, i));
			map.put("am", "");
			map.put("pm", "");
			map.put("night", "");
			
			data.add(map);
		}
		
		adapter.setYears(years);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 获取周几和日期
	 * */
	public String getWeekDay(int week, int weekday) {
		String weekDay = "";
		// Indexes 0 to 6 each map to a TimeUtil date for the given offset, then a newline and a
		// one-character day label; any other index gives an empty string.
		switch (weekday) {
		case 0:
			weekDay = timeUtil.getMonday(week) +"\n日";
			break;
		case 1:
			weekDay = timeUtil.getTuesdays(week) +"\n一";
			break;
		case 2:
			weekDay = timeUtil.getWednesdays(week) +"\n二";
			break;
		case 3:
			weekDay = timeUtil.getThursdays(week) +"\n三";
			break;
		case 4:
			weekDay = timeUtil.getFridays(week) +"\n四";
			break;
		case 5:
			weekDay = timeUtil.getSaturdays(week) +"\n五";
			break;
		case 6:
			weekDay = timeUtil.getSunday(week) +"\n六";
			break;

		default:
			break;
		}
		
		return weekDay;
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.time_tv://年周
			createClinicalDialog();
			clinicalDilaog.show();
			break;
		case R.id.up_time_tv://上一周
			upWeek();
			break;
		case R.id.dwon_time_tv://下一周
			dwonWeek();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示上一周
	 * */
	private void upWeek() {
		// The request depends only on week, so it can be sent before years and weekNew are
		// adjusted for the header.
		week --;
		weekNew --;
		setData(week);
		
		// Stepping back from week 1 wraps to week 52 of the previous year, so each year is treated
		// as having 52 weeks.
		if (weekNew == 0) {
			years --;
			weekNew = 52;
			time_tv.setText(years + "年 第"+weekNew+"周");
		}else {
			time_tv.setText(years + "年 第"+weekNew+"周");
		}
	}
	
	/**
	 * 显示下一周
	 * */
	private void dwonWeek() {
		week ++;
		weekNew ++;
		setData(week);
		
		// Stepping past week 52 wraps to week 1 of the next year, while week simply keeps counting
		// up.
		if (weekNew == 53) {
			years ++;
			weekNew = 1;
			time_tv.setText(years + "年 第"+weekNew+"周");
		}else {
			time_tv.setText(years + "年 第"+weekNew+"周");
		}
	}
	
	public void createClinicalDialog() {
		List<String> weekList = new ArrayList<String>();
		// The wheel lists weeks 1 to 52, so wheel position p stands for week p+1.
		for (int i = 1; i < 53; i++) {
			weekList.add("第" + i + "周");
		}
		
		
		
		clinicalDilaog = new WeekWheelDialog(this, weekList, years, weekNew);
		clinicalDilaog.setOnWheelSelectedListener(new WeekWheelDialog.OnWheelSelectedListener() {
			
			@Override
			public void onWheelSelected(int yesrs, int position) {
				clinicalDilaog.dismiss();
				
				// Every branch works out to (selected year - current year) * 52 + (selected week -
				// current week). For example, with the current week 10, picking week 5 of the
				// previous year gives -52 + (5 - 10) = -57.
				if (time.year > yesrs) {
					if (timeUtil.getIsWeek(timeUtil.getDay()) < position+1) {
						week =  (yesrs - time.year)*52  - (timeUtil.getIsWeek(timeUtil.getDay()) - (position + 1));
					}else if (timeUtil.getIsWeek(timeUtil.getDay()) == position+1) {
						week =  (yesrs - time.year)*52;
					}else {
						week =  (yesrs - time.year)*52 + ((position + 1) - timeUtil.getIsWeek(timeUtil.getDay()));
					}
				}else {
					week = ((yesrs - time.year) * 52 + ((position + 1) -  timeUtil.getIsWeek(timeUtil.getDay())));
				}
				
				
				
				weekNew = position+1;
				years = yesrs;
				time_tv.setText(years + "年 第"+ weekNew +"周");
				setData(week);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the shown week each time the activity returns to the foreground; on first start
		// this follows the request already made in onCreate.
		setData(week);
	}
}
