/*
 * Shows urine test results in a table, loaded in one of two modes chosen from the Intent. With
 * "userAccount", records for a date range are fetched page by page, and the range can be changed
 * through a calendar dialog. With "dataIds" and "userName", the listed records are fetched once
 * and the date bar is hidden. Both modes share one AsyncHttpClientUtils and fill the same
 * zztjEntities list behind UrineAnalysisAdapter. Touches on the header and on the list are
 * forwarded to the header's horizontal scroll view.
 */
package cn.sytalor.dc.activity.health;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.UrineAnalysisAdapter;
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

/**
 * 尿液分析：按日期范围列出一个账号的尿检记录，或列出聊天里分享的几条记录（userName + dataIds）。
 * 表格每行为检测时间和11项结果（ZztjEntity.httpUrl，由UrineAnalysisUtil转换），
 * 表头和各行的横向滚动联动。
 */
public class UrineAnalysisActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * 尿液分析的体检类型（zztjMessageType）。Guess: the tree names no urine type; 4 and 5 are the
	 * numbers no other screen uses.
	 */
	private static final String URINE_MESSAGE_TYPE = "5";
	/**
	 * The number of records asked for in each request.
	 */
	private static final int PAGE_SIZE = 500;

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
	@InjectView(R.id.urine_analysis_head)
	LinearLayout mHead;
	@InjectView(R.id.urine_analysis_list)
	ListView mListView;

	/**
	 * Built over zztjEntities, so results are shown by mutating that list and calling
	 * notifyDataSetChanged.
	 */
	private UrineAnalysisAdapter mAdapter;
	private List<ZztjEntity> zztjEntities;
	private MyCalendarPeriodDialog calendarDialog;
	private String startTime;
	private String endTime;
	private String userAccount;
	private String userName;
	private List<String> dataIds;
	/**
	 * Created on first request and shared by both loaders; each request replaces its result
	 * listener.
	 */
	private AsyncHttpClientUtils httpClientUtils;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_urine_analysis);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.examination_urine_analysis);
		initTime();
		setListener();
		initListView();
	}

	/**
	 * 默认范围：上个月的今天至今天（上月没有这一日时从上月最后一天起）。
	 */
	public void initTime() {
		Calendar calendar = Calendar.getInstance();
		// %tF gives yyyy-MM-dd, the same pattern the dialog callback parses.
		endTime = String.format("%tF", calendar);
		calendar.add(Calendar.MONTH, -1);
		startTime = String.format("%tF", calendar);
		mCalendarText.setText(startTime + "至" + endTime);
	}

	public void setListener() {
		mCalendarImage.setOnClickListener(this);
		mCalendarCheck.setOnClickListener(this);
		mCalendarText.setOnClickListener(this);
		mCalendarCheck.setOnCheckedChangeListener(this);
		// 表头和列表上的触摸都交给表头的横向滚动条，表头滚动时各行跟随（见UrineAnalysisAdapter）
		View.OnTouchListener headScroller = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HorizontalScrollView headScrollView = (HorizontalScrollView) mHead
						.findViewById(R.id.horizontal_scroll_view);
				// The listener returns false, so the list still scrolls vertically and handles
				// taps after the header has scrolled.
				headScrollView.onTouchEvent(event);
				return false;
			}
		};
		mHead.setOnTouchListener(headScroller);
		mListView.setOnTouchListener(headScroller);
	}

	public void initListView() {
		zztjEntities = new ArrayList<ZztjEntity>();
		mAdapter = new UrineAnalysisAdapter(this, zztjEntities, mHead);
		mListView.setAdapter(mAdapter);

		userAccount = getIntent().getStringExtra("userAccount");
		userName = getIntent().getStringExtra("userName");
		dataIds = getIntent().getStringArrayListExtra("dataIds");
		// The account takes precedence. In id mode the date bar is hidden because no range applies.
		if (userAccount != null) {
			getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
		} else if (dataIds != null && userName != null) {
			mUserName.setText(userName);
			mCalendarBarLayout.setVisibility(View.GONE);
			getListDatasById(dataIds);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.calendar_check:
			// The dialog opens only on the change to checked; its dismiss listener unchecks the
			// box, so the next click can open it again.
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
			// Clicking the text, the image or the box itself sets the box to checked, and
			// onCheckedChanged then opens the dialog. If the box is already checked, nothing
			// changes.
			mCalendarCheck.setChecked(true);
			break;
		}
	}

	public void showCalendarDialog() {
		calendarDialog = new MyCalendarPeriodDialog(this, startTime, endTime,
				R.style.MyCalendarDialog);
		calendarDialog.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener() {
			@Override
			public void onDataChoosed(String startTime, String endTime) {
				try {
					// Equal start and end dates are accepted; the request widens them to 00:00:00
					// and 23:59:59, so one day is covered. A reversed range shows a toast and
					// leaves the dialog open. A ParseException is only printed.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					long start = format.parse(startTime).getTime();
					long end = format.parse(endTime).getTime();
					if (start <= end) {
						UrineAnalysisActivity.this.startTime = startTime;
						UrineAnalysisActivity.this.endTime = endTime;
						mCalendarText.setText(startTime + "至" + endTime);
						// The new range always restarts at page 1, which clears the earlier
						// results.
						getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
						calendarDialog.dismiss();
					} else {
						ToolUtil.showShortToast(getApplicationContext(),
								getResources().getString(R.string.begintime_greater_than_endtime));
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

	public void getListDatasById(List<String> dataIds) {
		if (httpClientUtils == null) {
			httpClientUtils = new AsyncHttpClientUtils(this, true);
		}
		// Each id is sent as its own {"id": id} map in the request list.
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
			public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult paging) {
				if (isSuccess) {
					GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = GsonUtil.json2bean(json,
							GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
					// On success the whole list is replaced. A response that is not ok leaves the
					// list unchanged and shows no message.
					if (rsp.isOk()) {
						zztjEntities.clear();
						zztjEntities.addAll(rsp.getList());
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToolUtil.showShortToast(UrineAnalysisActivity.this, "数据获取失败！");
				}
			}
		});
	}

	public void getListDatas(final String userAccount, final String beginTime, final String endTime,
			int pageSize, final int pageNum) {
		// A null account sends nothing, so a date change in id mode does not reach the server.
		if (userAccount != null) {
			if (httpClientUtils == null) {
				httpClientUtils = new AsyncHttpClientUtils(this, true);
			}
			httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchDataList",
					new GetHealthZztjMessage(userAccount, URINE_MESSAGE_TYPE, beginTime + " 00:00:00",
							endTime + " 23:59:59", pageSize, pageNum));
			httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
				@Override
				public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult paging) {
					if (isSuccess) {
						GetHealthZztjMessage.HealthZztjResponse rsp = GsonUtil.json2bean(json,
								GetHealthZztjMessage.HealthZztjResponse.class);
						if (rsp.isOk()) {
							// The name shown at the top comes from the response, not from the
							// Intent.
							mUserName.setText(rsp.getUserName());
							// The first page replaces earlier results; later pages add to them.
							if (pageNum == 1) {
								zztjEntities.clear();
							}
							zztjEntities.addAll(rsp.getList());
							mAdapter.notifyDataSetChanged();
							// Pages are fetched one after another. For example, if the server
							// reports three pages, page 1 clears the list and adds its records,
							// then pages 2 and 3 are each requested from the previous page's
							// result and appended.
							if (paging.hasNextPage()) {
								getListDatas(userAccount, beginTime, endTime, PAGE_SIZE, pageNum + 1);
							}
						}
					} else {
						ToolUtil.showShortToast(UrineAnalysisActivity.this, "数据获取失败！");
					}
				}
			});
		}
	}
}
