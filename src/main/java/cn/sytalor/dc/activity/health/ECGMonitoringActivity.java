/*
 * Lists a patient's ECG records and opens a selected one in ECGDataPlayActivity, passing its time
 * as the directory name along with its URL list. With a userAccount extra, records come from a
 * date-range query that by default runs from one month back to today, and the range can be changed
 * through a calendar dialog. Otherwise a dataIds list plus userName fetches records by id and
 * hides the date bar. Both requests go through one shared AsyncHttpClientUtils, whose result
 * listener is set on each call. Results are added to mListEntities, which backs the adapter, while
 * zztjEntities keeps the matching entities.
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
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyCalendarPeriodDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class ECGMonitoringActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	@InjectView(R.id.calendar_bar_layout)
	RelativeLayout mCalendarBarLayout;
	@InjectView(R.id.calendar_text)
	TextView mCalendarText;
	@InjectView(R.id.calendar_image)
	ImageView mCalendarImage;
	@InjectView(R.id.calendar_check)
	CheckBox mCalendarCheck;
	@InjectView(R.id.user_name)
	TextView mUserName;
	@InjectView(R.id.historical_records_list)
	ListView mListView;
	private SimpleAdapter mAdapter;
	/**
	 * Backing list of the adapter; each map holds "time" for the row text and "httpUrl" for
	 * playback.
	 */
	private List<Map<String, Object>> mListEntities;
	private List<ZztjEntity> zztjEntities;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Calendar calendar;
	private MyCalendarPeriodDialog calendarDialog;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private String startTime;
	private String endTime;
	private String userAccount;
	private String userName;
	private List<String> dataIds;
	/**
	 * Page size for date-range queries; further pages are requested while the server reports more.
	 */
	private static final int PAGE_SIZE = 500;
	private static ECGMonitoringActivity instance;

	public static ECGMonitoringActivity getInstance() {
		return instance;
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_health_ecg_monitoring);
	}
	private AsyncHttpClientUtils httpClientUtils;
	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.examination_ecg_monitoring);
		initTime();
		setListener();
		initListView();
	}
	/**
	 * Builds the default range, which ends today. Calendar.MONTH is zero-based, so month index 2
	 * (March) on day 15 gives end month 03 and, in the branch, start month 02; January (index 0)
	 * takes month 12 of the previous year instead. The start from the branch is then replaced by
	 * the Calendar result below, which %tF formats as yyyy-MM-dd.
	 */
	public void initTime() {
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DATE);
		if (currentMonth == 0) {
			startTime = (currentYear - 1) + "-"
					+ String.format("%02d", 12) + "-"
					+ String.format("%02d", currentDay);
			endTime = currentYear + "-" + String.format("%02d", (1)) + "-"
					+ String.format("%02d", (currentDay));
		} else {
			startTime = currentYear + "-"
					+ String.format("%02d", (currentMonth)) + "-"
					+ String.format("%02d", (currentDay));
			endTime = currentYear + "-"
					+ String.format("%02d", (currentMonth + 1)) + "-"
					+ String.format("%02d", (currentDay));
		}
		// 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
		calendar.add(Calendar.MONTH, -1);
		startTime = String.format("%tF", calendar);
		mCalendarText.setText(startTime + "至" + endTime);
	}
	/**
	 * All three calendar views route their clicks to onClick, and the checkbox's checked change is
	 * what opens the dialog.
	 */
	public void setListener() {
		mCalendarImage.setOnClickListener(this);
		mCalendarCheck.setOnClickListener(this);
		mCalendarText.setOnClickListener(this);
		mCalendarCheck.setOnCheckedChangeListener(this);
	}
	public void initListView() {
		mListEntities = new ArrayList<Map<String, Object>>();
		zztjEntities = new ArrayList<ZztjEntity>();
		String[] mFrom = { "time" };
		int[] mTo = { R.id.time };
		userAccount = getIntent().getStringExtra("userAccount");
		userName = getIntent().getStringExtra("userName");
		dataIds = getIntent().getStringArrayListExtra("dataIds");
		// userAccount takes precedence; with neither an account nor both ids and a name, no
		// request is sent and the list stays empty.
		if (userAccount!=null) {
			getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
		}else if(dataIds!=null && userName!=null){
			mUserName.setText(userName);
			mCalendarBarLayout.setVisibility(View.GONE);
			getListDatasById(dataIds);
		}
		// The adapter reads mListEntities by reference, so rows added later by the callbacks
		// appear after notifyDataSetChanged.
		mAdapter = new SimpleAdapter(ECGMonitoringActivity.this, mListEntities, R.layout.activity_health_ecg_data_item,
				mFrom, mTo);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ECGMonitoringActivity.this, ECGDataPlayActivity.class);
				// The record time doubles as the local directory name, so the play activity looks
				// in the same directory each time the same record is opened.
				intent.putExtra("ecgDir", mListEntities.get(position).get("time").toString());
				intent.putExtra("httpUrl", mListEntities.get(position).get("httpUrl").toString());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.calendar_check:
			if (isChecked) {
				showCalendarDialog();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.calendar_text:
		case R.id.calendar_image:
		case R.id.calendar_check:
			mCalendarCheck.setChecked(true);
			break;
		}
	}

	/**
	 * Opens the range picker, seeded with the current range. Dates are compared at day precision,
	 * and equal start and end dates are accepted. A valid range is stored, shown and queried from
	 * page 1, and then the dialog closes; a reversed range shows a toast, and an unparsable one is
	 * only logged, in both cases leaving the dialog open.
	 */
	@SuppressWarnings("deprecation")
	public void showCalendarDialog() {
		calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime,
				R.style.MyCalendarDialog);
		calendarDialog.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {
			@Override
			public void onDataChoosed(String startTime, String endTime) {
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					long start = format.parse(startTime).getTime();
					long end = format.parse(endTime).getTime();
					if (start <= end) {
						ECGMonitoringActivity.this.startTime = startTime;
						ECGMonitoringActivity.this.endTime = endTime;
						mCalendarText.setText(startTime + "至" + endTime);
						getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
						calendarDialog.dismiss();
					} else {
						ToolUtil.showShortToast(
								getApplicationContext(),
								getResources().getString(
										R.string.begintime_greater_than_endtime));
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
		calendarDialog.show();
	}
	/**
	 * Requests records for the given ids in one call, without paging, sending each id as a map
	 * with the key "id". Results are appended without clearing, so repeated calls add to the same
	 * list.
	 */
	public void getListDatasById(List<String> dataIds){
		if (httpClientUtils == null) {
			httpClientUtils = new AsyncHttpClientUtils(this, true);
		}
		List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
		for (String id : dataIds) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("id", id);
			list.add(map);
		}
		httpClientUtils.httpPost(null,
				"/chims/servlet/doctorSearchFriendDataList",
				new GetHealthFriendZztjMessage(list));
		httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult paging) {
				if (isSuccess) {
					GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = (GetHealthFriendZztjMessage.HealthFriendZztjResponse) GsonUtil.json2bean(json,
							GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
					// A response that is not ok is dropped without a message; only a failed
					// request shows the toast.
					if (rsp.isOk()) {
						zztjEntities.addAll(rsp.getList());
						List<Map<String, Object>> mMaps=new ArrayList<Map<String,Object>>();
						for (ZztjEntity zztjEntity : rsp.getList()) {
							Map<String, Object> mMap=new HashMap<String, Object>();
							mMap.put("time", zztjEntity.getAtTime());
							mMap.put("httpUrl", zztjEntity.getHttpUrl());
							mListEntities.add(mMap);
						}
						mAdapter.notifyDataSetChanged();
					}
				}else {
					ToolUtil.showShortToast(ECGMonitoringActivity.this, "数据获取失败！");
				}
			}
		});
	}
	/**
	 * Queries one page of records for the account, widening the dates to whole days: the start
	 * gets 00:00:00 and the end gets 23:59:59. Page 1 clears earlier rows, so a new range replaces
	 * the list, while later pages append to it. A null account sends nothing.
	 */
	public void getListDatas(final String userAccount, String beginTime, final String endTime, final int pageSize, final int pageNum) {
		if(userAccount!=null){
			if (httpClientUtils == null) {
				httpClientUtils = new AsyncHttpClientUtils(this, true);
			}
			httpClientUtils.httpPost(null,
					"/chims/servlet/doctorSearchDataList",
					new GetHealthZztjMessage(userAccount, "10",  beginTime+" 00:00:00",  endTime+" 23:59:59", pageSize, pageNum));
			httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
				@Override
				public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult paging) {
					if (isSuccess) {
						GetHealthZztjMessage.HealthZztjResponse rsp = (GetHealthZztjMessage.HealthZztjResponse) GsonUtil.json2bean(json,
								GetHealthZztjMessage.HealthZztjResponse.class);
						if (rsp.isOk()) {
							mUserName.setText(rsp.getUserName());
							if(pageNum ==1 ){
								mListEntities.clear();
								zztjEntities.clear();
							}
							for (ZztjEntity zztjEntity : rsp.getList()) {
								Map<String, Object> mMap=new HashMap<String, Object>();
								mMap.put("time", zztjEntity.getAtTime());
								mMap.put("httpUrl", zztjEntity.getHttpUrl());
								mListEntities.add(mMap);
								zztjEntities.add(zztjEntity);
							}
							// Fetches the following page with the range fields, which callers set
							// before the first request. The list view is refreshed after every
							// page.
							if(paging.hasNextPage()){
								mAdapter.notifyDataSetChanged();
								// This call passes the startTime field and this request's endTime
								// argument; when the range came from initTime or the dialog, both
								// equal the stored range.
								getListDatas(userAccount, startTime, endTime, PAGE_SIZE, pageNum+1);
							}else{
								mAdapter.notifyDataSetChanged();
							}
						}
					}else {
						ToolUtil.showShortToast(ECGMonitoringActivity.this, "数据获取失败！");
					}
				}
			});
		}
	}
}
