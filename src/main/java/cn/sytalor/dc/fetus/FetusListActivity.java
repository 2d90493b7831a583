/*
 * Screen listing fetal heart sound recordings. The launching intent sets the mode: with a
 * userAccount it fetches that account's records within a date range, and otherwise it fetches the
 * records named by a list of data ids. Fetched results replace the adapter's data, and tapping a
 * row opens playback for that recording. In the account mode, two date pickers shown one after the
 * other choose a new range. A valid range replaces the stored bounds and fetches again.
 */
package cn.sytalor.dc.fetus;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.AbsMoreDataAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.entitys.ZztjEntity;
import cn.sytalor.dc.platform.GetHealthFriendZztjMessage;
import cn.sytalor.dc.platform.GetHealthZztjMessage;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class FetusListActivity extends BaseActivity implements View.OnClickListener {
	
	// NONE remains only when there is no intent; onCreate then finishes without building views.
	enum Mode {
		NONE, ALL, CHAT_LOOK;
	}
	
	@InjectView(R.id.fetus_list_name) TextView vName;
	@InjectView(R.id.fetus_list_record_list) ListView vList;

	@InjectView(R.id.fetus_list_date_panel) private View vDatePanel;
	@InjectView(R.id.fetus_list_choose_date) private ImageView vChooseTimeFilter;
	@InjectView(R.id.fetus_list_choose_date_display) private TextView vChooseTimeInfo;
	
	@InjectView(R.id.fetus_list_check_all) private CheckBox vCheckAll;
	@InjectView(R.id.fetus_list_transmit) private TextView vTransmit;
	@InjectView(R.id.fetus_list_share) private TextView vShare;
	
	private RecordFileAdapter mAdapter;
	
	private String mUserAccount;
	private String mUserName;
	private List<String> mDataIds;
	
	private Mode mMode = Mode.NONE;	
	
	private String mStartTime, mEndTime;
	// Hold the picked start and end until the end date is confirmed, so a cancelled or reversed
	// choice leaves the active range unchanged.
	private String mTempStartTime, mTempEndTime;
	private DatePickerDialog mStartPickerDialog, mEndPickerDialog;
	
	private AsyncHttpClientUtils mHttp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		initMode();
		
		if (mMode == Mode.NONE) {
			finish();
		} else {
			initViews();
			refreshRecordListOnServer();
			
		}
	}

	private void initMode() {
		Intent intent = getIntent();
		if (intent != null) {
			mUserAccount = intent.getStringExtra("userAccount");
			// userAccount takes precedence. Any intent without it falls into CHAT_LOOK, even one
			// that has no ids.
			if (mUserAccount != null) {
				mMode = Mode.ALL;
			} else {
				mUserName = intent.getStringExtra("userName");
				mDataIds = intent.getStringArrayListExtra("dataIds");
				// A missing id list becomes empty, so the request is still sent, just with no ids.
				if (mDataIds == null) mDataIds = new ArrayList<String>();
				mMode = Mode.CHAT_LOOK;
			}
		}
	}

	private void initViews() {
		setTitle("胎音");
		
		if (mMode == Mode.ALL) {
			// 顺其自然
		} else if (mMode == Mode.CHAT_LOOK) {
			vName.setText(mUserName);
			// The date filter is hidden in CHAT_LOOK because that mode's request takes no time
			// range.
			vDatePanel.setVisibility(View.GONE);
		}
		vChooseTimeFilter.setOnClickListener(this);
		
		mAdapter = new RecordFileAdapter(this);
		vList.setAdapter(mAdapter);
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZztjEntity entity = (ZztjEntity) mAdapter.getItem(position);
				// The displayed name travels with the recording's URL and its dp/sp week and day
				// values to the player.
				FetusPlayActivity.jump(FetusListActivity.this, vName.getText().toString(), entity.httpUrl, entity.dp, entity.sp, entity.atTime);
			}
		});
		
		initTimeFilter();
		// Transmit, check-all and share controls are hidden in both modes.
		vTransmit.setVisibility(View.GONE);
		vCheckAll.setVisibility(View.GONE);
		vShare.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);		
		switch (v.getId()) {
		case R.id.fetus_list_choose_date:
			chooseTimeFilter();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_fetus_list);
	}
	
	private void refreshRecordListOnServer() {
		if (mMode == Mode.ALL) {
			// Page size Integer.MAX_VALUE with page 1 asks for the whole range in one page.
			getAllDatas(mUserAccount, mStartTime, mEndTime, Integer.MAX_VALUE, 1);
		} else if (mMode == Mode.CHAT_LOOK) {
			getDatasById(mDataIds);
		}	
	}
	
	private void getAllDatas(String userAccount, String beginTime, String endTime, int pageSize, int pageNum) {
		if (userAccount != null) {
			// One client is created lazily and reused by both request kinds and by every refresh.
			if (mHttp == null) mHttp = new AsyncHttpClientUtils(this, true);
			mHttp.httpPost(null, "/chims/servlet/doctorSearchDataList", 
					new GetHealthZztjMessage(userAccount, "9", beginTime + " 00:00:00",  endTime + " 23:59:59", pageSize, pageNum));
			mHttp.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
				@Override
				public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
					if (isSuccess) {
						Log.i("qh", "获取所有数据:" + " " + json);
						GetHealthZztjMessage.HealthZztjResponse rsp = GsonUtil.json2bean(json, GetHealthZztjMessage.HealthZztjResponse.class);
						if (rsp.isOk()) {
							// The name shown comes from the server response, not from the intent.
							vName.setText(rsp.getUserName());
							mAdapter.setNewDatas(rsp.getList());
							return;
						}
					} 
					ToolUtil.showShortToast(FetusListActivity.this, "数据获取失败！");
				}
			});
		}
	}
	
	private void getDatasById(List<String> dataIds) {
		if (mHttp == null) mHttp = new AsyncHttpClientUtils(this, true);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : dataIds) {
			// Each id becomes a map holding a single "id" entry, so ids a and b are sent as two
			// maps.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			list.add(map);
		}
		
		mHttp.httpPost(null, "/chims/servlet/doctorSearchFriendDataList", new GetHealthFriendZztjMessage(list));
		mHttp.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
				if (isSuccess) {
					GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = GsonUtil.json2bean(json, GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
					if (rsp.isOk()) {
						mAdapter.setNewDatas(rsp.getList());
						mAdapter.notifyDataSetChanged();
						return;
					}
				} 
				ToolUtil.showShortToast(FetusListActivity.this, "数据获取失败！");
			}
		});
	}
	
	private void initTimeFilter() {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so 1 is added for display strings; the pickers below
		// subtract it again.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The default range starts one month back. Calendar clamps the day, so the 31st of a month
		// that follows a 30-day month becomes the 30th.
		calendar.add(Calendar.MONTH, -1);
		int startYear = calendar.get(Calendar.YEAR);
		int startMonth = calendar.get(Calendar.MONTH) + 1;
		int startDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		// %02d pads month and day to two digits, producing yyyy-MM-dd, the pattern parsed in the
		// end picker.
		mStartTime = startYear + "-" + String.format("%02d", startMonth) + "-" + String.format("%02d", startDay);
		mEndTime = currentYear + "-" + String.format("%02d", currentMonth) + "-" + String.format("%02d", currentDay);
		
		mStartPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mTempStartTime = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
				// Picking a start date immediately opens the end picker, so a range is always
				// chosen as a pair.
				mEndPickerDialog.show();
			}
		}, startYear, startMonth - 1, startDay);
		
		mEndPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mTempEndTime = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					long start = format.parse(mTempStartTime).getTime();
					long end = format.parse(mTempEndTime).getTime();
					
					// Only a range whose start is not after its end is applied; otherwise the pick
					// is dropped and the old range and list stay.
					if (start <= end) {
						mStartTime = mTempStartTime;
						mEndTime = mTempEndTime;
						
						refreshChooseTimeDisplay();
						refreshRecordListOnServer();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, currentYear, currentMonth - 1, currentDay);
		
		refreshChooseTimeDisplay();
	}
	
	private void refreshChooseTimeDisplay() {
		vChooseTimeInfo.setText(mStartTime + "至" + mEndTime);
	}
	
	private void chooseTimeFilter() {
		mStartPickerDialog.show();
	}
	
	class RecordFileAdapter extends AbsMoreDataAdapter<ZztjEntity> {

		public RecordFileAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutRes(int position) {
			return R.layout.jumper_video_item_layout;
		}

		@Override
		protected Object createReuseViewTag(int position, View convertView) {
			ViewHolder vh = new ViewHolder();
			vh.vFileTime = (TextView) convertView.findViewById(R.id.item_name_text_id);
			vh.vRenShenTime = (TextView) convertView.findViewById(R.id.item_week_day_text_id);
			return vh;
		}

		@Override
		protected void bindDataToReuseViewTag(int position, Object vtag) {
			ViewHolder vh = (ViewHolder) vtag;
			
			ZztjEntity zztj = getItem(position);
			vh.vFileTime.setText(zztj.atTime);
			// dp and sp must be numeric strings. For example, dp "5" and sp "3" show as 05周03天.
			vh.vRenShenTime.setText(String.format("%02d周%02d天", Integer.parseInt(zztj.dp), Integer.parseInt(zztj.sp)));
		}
		
		class ViewHolder {
			TextView vFileTime;
			TextView vRenShenTime;
		}
	} // end class
	
	
}
