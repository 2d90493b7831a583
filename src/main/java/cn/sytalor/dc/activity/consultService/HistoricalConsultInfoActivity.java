/*
 * Shows the chat history of one past consultation with one contact, filtered by that contact's
 * address, service id and service type, and shows the rating the service received. Whenever the
 * window gains focus it binds XMPPService, and it unbinds when focus is lost. On each connection
 * it logs in if needed, completes a bare contact address with the server's domain and counts the
 * matching local rows. If there are none it asks the server for the logs, and then it starts an
 * asynchronous query whose cursor feeds the list adapter. A proximity-sensor listener switches the
 * audio mode between speaker and in-call, and a separate HTTP call fills the rating text and bar.
 */
package cn.sytalor.dc.activity.consultService;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ShowFriendInfoActivity;
import cn.sytalor.dc.activity.customerManagement.XmppBaseActivity;
import cn.sytalor.dc.adapter.HistorcalDataChatAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.GetServiceLogEvaluate;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneImageTitleBar;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.ChatListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * @Description ChatMessage聊天
 */
public class HistoricalConsultInfoActivity extends XmppBaseActivity implements
		SensorEventListener,ChatListView.OnRefreshListener {

	@InjectView(R.id.chat_message_listView)
	private ChatListView chatMessageListView;
	@InjectView(R.id.historcal_data_chat_rbar)
	private RatingBar historcal_data_chat_rbar;
	@InjectView(R.id.historcal_data_chat_tv)
	private TextView historcal_data_chat_tv;
	@InjectView(R.id.historcal_data_chat_layout)
	private LinearLayout historcal_data_chat_layout;

	/**
	 * Columns read from ChatProvider. The same array is used for the row count, the async query
	 * and the adapter, so their order must stay consistent across all three.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
			"_id", "jid",
			"date", "type",
			"direction",
			"message",
			"room_jid",
			"packet_id",
			"room_name",
			"delivery_status" };

	OneImageTitleBar titleBar;

	protected Button showUserInfoBtn;

	/**
	 * Taken from the intent's data string. On connect it may be extended in place to
	 * "name@domain", and every later query filters on the extended value.
	 */
	private String mWithJabberID = null;
	private String mWithAlias = null;
	private String mWithAvatarUrl = null;
	private String mWithServiceId = null;
	private String mWithServiceType = null;
	private String mWithEvaluateStatus = null;
	
	HistorcalDataChatAdapter adapter;
	
	// 听筒
	AudioManager audioManager = null;
	SensorManager _sensorManager = null;
	Sensor mProximiny = null;
	float f_proximiny = 0;
	
	private PowerManager localPowerManager = null;
	private PowerManager.WakeLock localWakeLock = null; 

	private boolean refreshStatus = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView();
		
		// 听筒初始化
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		this.localPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		this.localWakeLock = this.localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		
		// Order matters: initData reads the intent fields that initView then uses for the title.
		// initData also uses titleBar, so createTitleBar must already have assigned it by this
		// point.
		initData();
		initView();
		initEvent();
	}

	private void initData() {
		// getExtras() is dereferenced directly, so an intent with no extras fails here. A missing
		// key only leaves the field null, which makes GetChatLogs skip the server request.
		this.mWithJabberID = getIntent().getDataString();
		this.mWithAlias = getIntent().getExtras().getString("alias");
		this.mWithAvatarUrl = getIntent().getExtras().getString("avatar");
		this.mWithServiceId = getIntent().getExtras().getString("service_id");
		this.mWithServiceType = getIntent().getExtras().getString("service_type");
		this.mWithEvaluateStatus = getIntent().getExtras().getString("service_status");
		titleBar.setIcon(R.drawable.ic_show_friend);
		titleBar.hideIcon();
	}

	private void initView() {
		this.setTitle(mWithAlias);
		showUserInfoBtn = new Button(this);
	}

	private void initEvent() {

		PhotoUtils.wrapPauseOnScroll(chatMessageListView, null);
		this.showUserInfoBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the contact's profile with request code 700. setData closes this screen when that
		// activity returns any non-null data intent.
		case R.id.view_right_layout_icon:
			Intent intent = new Intent(this, ShowFriendInfoActivity.class);
			intent.putExtra("jid", mWithJabberID);
			intent.putExtra("alias", mWithAlias);
			intent.putExtra("lastMsg", "");
			intent.putExtra("add", false);
			intent.putExtra("id", v.getId());
			startActivityForResult(intent, 700);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the logs from the server only when both service id and service type are known. It
	 * passes a new empty list and the current time in milliseconds as a decimal string. It needs a
	 * connected xmppService, so it must run after onServiceConnected has assigned it.
	 */
	public void GetChatLogs() {

		if(this.mWithServiceId!=null && this.mWithServiceType!=null){
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			Long tsLong = System.currentTimeMillis();
			String ts = tsLong.toString();
			xmppService.GetChatLogs(list, ts, "1", mWithServiceId, mWithServiceType, null);
		}
	}

	@Override
	protected void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound. Catching it
			// lets both focus loss and onDestroy call this without tracking bind state.
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			MyLog.error("XmppBaseActivity", "Service wasn't bound!");
		}
	}

	@Override
	protected void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XMPPService.class);
		// The chat address is attached as the intent's data, so it must already be a parseable
		// string at bind time.
		Uri chatURI = Uri.parse(mWithJabberID);
		mServiceIntent.setData(chatURI);
		this.bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			xmppService = ((XMPPService.XMPPBinder) service).getService();
			xmppService.registerConnectionStatusCallback(HistoricalConsultInfoActivity.this);
			// When not yet authenticated, it logs in with the credentials stored in shared
			// preferences. Otherwise it just hides the network-error view.
			if (!xmppService.isAuthenticated()) {
				String usr = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
				String password = SharedPreferenceUtil.getString("PASSWORD", "");
				xmppService.Login(usr, password);
			} else {
				mNetErrorView.setVisibility(View.GONE);
				MyLog.info("XmppBaseActivity", " [XMPPService] 已登录");
			}

			// A bare name such as "alice" becomes "alice@" plus the service name, but only once
			// authenticated. If the session is still unauthenticated here, the screen shows a
			// network-error toast and closes.
			if(mWithJabberID.indexOf("@")==-1 ){
				if(xmppService.isAuthenticated()){
					mWithJabberID = mWithJabberID + "@" + xmppService.getServiceName();
				}else{
					ToolUtil.showShortToast(HistoricalConsultInfoActivity.this, R.string.net_error_tip);
					finish();
					return;
				}
			}		
			// Local rows take priority: the server is asked only when the local count is 0. The
			// adapter query runs in both cases.
			int oldCount = requery();
			// 本地没有记录时从服务器拉取聊天记录
			if(oldCount == 0 ){
				GetChatLogs();
			}
			setChatServiceAdapter();
			
		}

		public void onServiceDisconnected(ComponentName name) {
			xmppService.unRegisterConnectionStatusCallback();
			xmppService = null;
		}
	};

	/**
	 *  适配器
	 */
	private void setChatServiceAdapter() {

		// Same filter as requery, so the count and the displayed list always cover the same rows.
		String selection = "jid=?"
				+ " AND " + "service_id=?"
				+ " AND " + "service_type=?";
		String[] selectionArgs = new String[] {
				String.valueOf(this.mWithJabberID),
				String.valueOf(this.mWithServiceId),
				String.valueOf(this.mWithServiceType) };

		AsyncQueryHandler queryHandler = new AsyncQueryHandler(
				getContentResolver()) {
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				
				// On each completion, on the thread that created the handler, it reads the
				// contact's avatar_url, so the adapter gets the latest avatar. If no contact row
				// matches, the previous value is kept.
				String str = "jid=?";
				Cursor c = getContentResolver().query(ContactProvider.CONTENT_URI, null,str,
						new String[] { String.valueOf(mWithJabberID) }, null);
				if(c.moveToNext()){
					mWithAvatarUrl = c.getString(c.getColumnIndex("avatar_url"));
				}
				c.close();
				
				// Only the first completion builds the adapter and scrolls. Later ones hand it the
				// new cursor.
				if(adapter == null){
					adapter = new HistorcalDataChatAdapter(
							HistoricalConsultInfoActivity.this, 
							cursor,
							PROJECTION_FROM, 
							mWithAvatarUrl, 
							xmppService,
							mWithJabberID,
							mWithAlias,
							mWithServiceId,
							mWithServiceType);
					chatMessageListView.setAdapter( adapter );
					// Scrolls to the newest row; with an empty cursor the position passed is -1.
					chatMessageListView.setSelection(adapter.getCount() - 1);
				}else{
					adapter.changeCursor(cursor);
				}
			}
		};
		queryHandler.startQuery(0, null, ChatProvider.CONTENT_URI,
				PROJECTION_FROM, selection,
				selectionArgs, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Focus loss already unbinds, so on destroy it unbinds only while the window still holds
		// focus.
		if (hasWindowFocus()) {
			unbindXMPPService();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Every regain of focus rebinds the service, which reruns onServiceConnected: login check,
		// local count, possible server fetch and a new query.
		if (hasFocus) {
			this.bindXMPPService();
		} else {
			unbindXMPPService();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		setData(requestCode, intent);
	}

	private void setData(int requestCode, Intent intent) {
		switch (requestCode) {
		case 700:
			// Only request 700 is handled. Any returned data intent, whatever the result code,
			// closes this screen; other request codes are ignored.
			if(intent!=null){
				finish();
			}
			break;
		}
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.historcal_data_chat_layout);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		this.titleBar = new OneImageTitleBar();
		return titleBar;
	}
	
	// 注册距离感应器监听器
	public void registerSensorManager() {
		_sensorManager.registerListener(this, mProximiny,	SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	// 取消距离感应器传感器监听器
	public void cancelSensorManager() {
		if (_sensorManager != null) {
			_sensorManager.unregisterListener(this);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the measured distance. A reading equal to the sensor's maximum range means
		// nothing is close, so the normal mode is used; for example, with a maximum of 5.0 a
		// reading of 0.0 selects MODE_IN_CALL.
		f_proximiny = event.values[0];
		MyLog.info("tag", "--> " + f_proximiny + " | "+ mProximiny.getMaximumRange());

		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh asks the server again, under the same conditions as the initial fetch.
		GetChatLogs();
	}
	
	/**
	 * Counts rows by stepping the cursor. On an empty cursor, moveToFirst leaves it after the last
	 * row and the loop returns 0; with 3 rows the loop runs 3 times and returns 3.
	 */
	public int  requery() {
		int oldCount = 0;
		String selection = "jid=?"
						+ " AND " + "service_id=?"
						+ " AND " + "service_type=?";
		String[] selectionArgs = new String[] {
				String.valueOf(this.mWithJabberID),
				String.valueOf(this.mWithServiceId),
				String.valueOf(this.mWithServiceType) };
		Cursor childCursor = getContentResolver()
				.query(ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, selectionArgs, null);

		childCursor.moveToFirst();// 重置指向第一个元素
		while (!childCursor.isAfterLast()) {// 逐条移动到下一个并计数
			childCursor.moveToNext();
			oldCount ++ ;
		}
		childCursor.close();
		return oldCount;
	}

	/**
	 * Posts the service id and reads a JSON reply. A "result" of "0" means success; an
	 * "evaluateStatus" of 0 means not yet rated, so the text says so and the bar is hidden.
	 * Otherwise "evaluationStar" (for example "4") sets both the star count and the rating, so all
	 * 4 stars show filled, and the bar is made read-only.
	 */
	public void getServiceLogEvaluate() {		
		AsyncHttpClientUtils asyncHttpClientUtils = new AsyncHttpClientUtils(this, true);
		asyncHttpClientUtils.httpPost("", "/hrs/servlet/getServiceLogEvaluate",
				new GetServiceLogEvaluate(mWithServiceId));
		asyncHttpClientUtils
				.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
					@Override
					public void onResult(boolean isSuccess, String str,
							AsyncHttpClientUtils.PagingResult pagingResult) {
						if (isSuccess) {
							try {
								JSONObject result = new JSONObject(str);
								if(result.getString("result").equals("0")){
									JSONObject obj = result.getJSONObject("obj");
									int evaluateStatus = obj.getInt("evaluateStatus");
									if(evaluateStatus == 0){//未评价
										historcal_data_chat_tv.setText("未评价");
										historcal_data_chat_rbar.setVisibility(View.GONE);
									}else{
										String evaluationContent = obj.getString("evaluationContent");
										int evaluationStar = Integer.valueOf(obj.getString("evaluationStar"));
										historcal_data_chat_tv.setText(evaluationContent);
										historcal_data_chat_rbar.setNumStars(evaluationStar);
										historcal_data_chat_rbar.setRating(evaluationStar);
										historcal_data_chat_rbar.setIsIndicator(true);
									}
								}else{
									Toast.makeText(HistoricalConsultInfoActivity.this, "获取服务评价失败", Toast.LENGTH_SHORT).show();
									historcal_data_chat_tv.setText("获取服务评价失败");
									historcal_data_chat_rbar.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(HistoricalConsultInfoActivity.this, "获取服务评价失败", Toast.LENGTH_SHORT).show();
								historcal_data_chat_tv.setText("获取服务评价失败");
								historcal_data_chat_rbar.setVisibility(View.GONE);
							}
						} else {
							Log.e("TAG", "refreshAll出错:" + str);
							Toast.makeText(HistoricalConsultInfoActivity.this, "获取服务评价失败", Toast.LENGTH_SHORT).show();
							historcal_data_chat_tv.setText("获取服务评价失败");
							historcal_data_chat_rbar.setVisibility(View.GONE);
						}

					}
				});

	}

}
