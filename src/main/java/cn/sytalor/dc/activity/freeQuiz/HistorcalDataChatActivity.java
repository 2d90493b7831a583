/*
 * Shows the stored chat history of a finished service session and, on request, the rating left for
 * it. Each time the window gains focus the activity binds to XMPPService, and it unbinds when
 * focus is lost. On connection it logs in with the saved credentials if needed and adds the
 * service's domain to a bare JID. It then counts local rows for this JID, service id and type,
 * asks the service to fetch logs when there are none, and loads the rows into the list
 * asynchronously. A proximity sensor switches the audio mode between normal and in-call playback.
 */
package cn.sytalor.dc.activity.freeQuiz;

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
 * 已经结束的会话-历史记录时转到此页面，显示聊天记录
 */
public class HistorcalDataChatActivity extends XmppBaseActivity implements
		SensorEventListener,ChatListView.OnRefreshListener {

	/**
	 * Column order shared by requery, the async query and the adapter, so the adapter's column
	 * mapping depends on this order.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
			"_id",
			"jid", "date", "type",
			"direction", "message", "room_jid", "packet_id", "room_name",
			"delivery_status" };// 从表中选择查询的字段

	/**
	 * Created on the first completed query and kept after that; later queries only notify it.
	 */
	HistorcalDataChatAdapter adapter;

	@InjectView(R.id.chat_message_listView)
	private ChatListView chatMessageListView;

	@InjectView(R.id.historcal_data_chat_layout)
	private LinearLayout historcal_data_chat_layout;

	@InjectView(R.id.historcal_data_chat_rbar)
	private RatingBar historcal_data_chat_rbar;

	@InjectView(R.id.historcal_data_chat_tv)
	private TextView historcal_data_chat_tv;

	/**
	 * Taken from the intent's data string, which may lack "@"; onServiceConnected then appends "@"
	 * plus the service name before any query uses it.
	 */
	private String mWithJabberID = null;
	private String mWithAlias = null;
	private String mWithAvatarUrl = null;
	/**
	 * GetChatLogs runs only when this and the service type are both non-null.
	 */
	private String mWithServiceId = null;

	private String mWithServiceType = null;
	private String mWithEvaluateStatus = null;
	// 按钮：1.右侧显示朋友信息
	protected Button showUserInfoBtn;

	/**
	 * initData calls setIcon on this field, so createTitleBar must have run before initData.
	 */
	OneImageTitleBar titleBar;
	// 点击话筒，聊天界面，使手机在话筒和扬声器切换 如果需要实现该功能 就加下面这三行代码 并实现
	// onSensorChanged 和 onAccuracyChanged 方法
	AudioManager audioManager = null;
	SensorManager _sensorManager = null;
	Sensor mProximiny = null;
	/**
	 * Latest proximity reading, compared in onSensorChanged with the sensor's maximum range.
	 */
	float f_proximiny;
	private PowerManager localPowerManager = null;
	private PowerManager.WakeLock localWakeLock = null;



	/**
	 * 定义Activity生命周期中的方法入口
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		// 点击话筒，聊天界面，使手机在话筒和扬声器切换 如果需要实现该功能 就加下面这三行代码 并实现
		// onSensorChanged 和 onAccuracyChanged 方法
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		localWakeLock = localPowerManager.newWakeLock(32, "MyPower");

		// Order matters: initData reads the intent and title bar, initView needs the alias from
		// it, and initEvent wires the button that initView creates.
		initData();
		initView();
		initEvent();
		
	}
	
	private void initData() {
		mWithJabberID = getIntent().getDataString();
		// The starting intent must carry extras; if getExtras() returned null, this line would
		// throw.
		mWithAlias = getIntent().getExtras().getString("alias");
		mWithAvatarUrl = getIntent().getExtras().getString("avatar");
		mWithServiceId = getIntent().getExtras().getString("service_id");
		mWithServiceType = getIntent().getExtras().getString("service_type");
		mWithEvaluateStatus = getIntent().getExtras().getString("service_status");
		this.titleBar.setIcon(R.drawable.ic_show_friend);
		titleBar.hideIcon();
	}

	private void initView() {
		this.setTitle(mWithAlias);
		showUserInfoBtn = new Button(this);
	}

	private void initEvent() {
		PhotoUtils.wrapPauseOnScroll(chatMessageListView, null);
		showUserInfoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the right-hand title icon is handled; it opens friend info with request code 700,
		// whose result setData handles.
		switch (v.getId()) {
		// 点击右上角按钮，查看聊天对象的信息
		case R.id.view_right_layout_icon:
			Intent intent = new Intent(this, ShowFriendInfoActivity.class);
			intent.putExtra("jid",
					mWithJabberID);
			intent.putExtra("alias",
					mWithAlias);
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
	 * Passes an empty list, the current time in milliseconds as text and the fixed "1" to the
	 * service together with this session's id and type; the service handles the reply.
	 */
	public void GetChatLogs() {
		// 只有服务id和服务类型都存在时才拉取聊天记录
		if (null != mWithServiceId && null != mWithServiceType) {
			ArrayList<HashMap<String, Object>> msgLogArray = new ArrayList<HashMap<String, Object>>();
			Long tsLong = System.currentTimeMillis();
			String ts = tsLong.toString();

			xmppService.GetChatLogs(msgLogArray, ts, "1", mWithServiceId,
					mWithServiceType, null);
		}
	}

	
	/**
	 * 解绑服务
	 */
	@Override
	protected void unbindXMPPService() {
		// 解除绑定
		try {
			// unbindService throws IllegalArgumentException when nothing is bound; both focus loss
			// and onDestroy unbind, so a repeated unbind is only logged.
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			MyLog.error("XmppBaseActivity", "Service wasn't bound!");
		}
	}

	/**
	 * 绑定服务
	 */
	@Override
	protected void bindXMPPService() {
		// 绑定服务
		Intent mServiceIntent = new Intent(this, XMPPService.class);
		// The JID here is still in its intent form, because it is qualified only after the
		// connection is made.
		Uri chatURI = Uri.parse(mWithJabberID);
		mServiceIntent.setData(chatURI);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			xmppService = ((XMPPService.XMPPBinder) service).getService();

			xmppService.registerConnectionStatusCallback(HistorcalDataChatActivity.this);

			// Credentials come from preferences with "" as default; the check at the qualification
			// step calls isAuthenticated again after this Login call.
			if (!xmppService.isAuthenticated()) {
				String usr = SharedPreferenceUtil
						.getString("USER_ACCOUNT", "");
				String pwd = SharedPreferenceUtil.getString("PASSWORD",
						"");
				xmppService.Login(usr, pwd);
			} else {
				// 没有错误，就隐藏网络错误提示栏
				mNetErrorView.setVisibility(View.GONE);
				MyLog.info("XmppBaseActivity", " [XMPPService] 已登录");
			}
			// A bare JID such as "u1" becomes "u1@" plus the service name; without authentication
			// there is no domain, so the screen shows a network error and closes.
			if (mWithJabberID.indexOf("@") == -1) {
				if (xmppService.isAuthenticated()) {
					mWithJabberID = mWithJabberID + "@"
							+ xmppService.getServiceName();
				} else {
					ToolUtil.showShortToast(HistorcalDataChatActivity.this, R.string.net_error_tip);
					finish();
					return;
				}
			}
			// Zero local rows means no history has been stored yet, so logs are requested from the
			// server; the list adapter is set either way.
			int roomID_Flag = requery();
			if (roomID_Flag == 0) {
				GetChatLogs();
			}

			setChatServiceAdapter();

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			xmppService.unRegisterConnectionStatusCallback();
			xmppService = null;
		}
	};

	/**
	 * Runs the chat query off the calling thread, then reads the contact's avatar inside the
	 * callback before building the adapter.
	 */
	private void setChatServiceAdapter() {
		String selection = "jid=? AND service_id=? AND service_type=?";
		// String.valueOf turns a null id or type into the four-letter text "null", which is what
		// the query then matches against.
		final String[] selectionArgs = new String[] { String.valueOf(mWithJabberID),
				String.valueOf(mWithServiceId), String.valueOf(mWithServiceType) };
		AsyncQueryHandler handler = new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				String selection2 = "jid=?";
				Cursor contactCursor = getContentResolver().query(
						ContactProvider.CONTENT_URI, null, selection2,
						new String[] { String.valueOf(mWithJabberID) },
						null);
				// Only the first contact row is read; with no row, the avatar URL from the intent
				// is kept.
				if (contactCursor.moveToNext()) {
					mWithAvatarUrl = contactCursor
							.getString(contactCursor
									.getColumnIndex("avatar_url"));
				}
				contactCursor.close();
				// The first adapter takes the cursor from this query; later completions close
				// their own cursor and only notify the adapter, which keeps the cursor from the
				// first query.
				if (adapter == null) {
					adapter = new HistorcalDataChatAdapter(
							HistorcalDataChatActivity.this, cursor,
							PROJECTION_FROM, mWithAvatarUrl, xmppService,mWithJabberID, mWithAlias,
							mWithServiceId, mWithServiceType);
					chatMessageListView.setAdapter(adapter);
					// Scrolls to the newest message; with an empty cursor the position passed is
					// -1.
					chatMessageListView.setSelection(adapter.getCount() - 1);

				} else {
					if (cursor != null) {
						cursor.close();
					}
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Token 0 and the null cookie are not read in onQueryComplete.
		handler.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM,
				selection, selectionArgs, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the window has lost focus, onWindowFocusChanged has already unbound, so the service
		// is unbound here only while the window is still focused.
		if (this.hasWindowFocus()) {
			this.unbindXMPPService();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each regained focus binds again, and the resulting onServiceConnected reruns the count,
		// the optional log fetch and the adapter query.
		if (hasFocus) {
			this.bindXMPPService();
		} else {
			this.unbindXMPPService();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setData(requestCode, data);
	}

	private void setData(int requestCode, Intent data) {
		switch (requestCode) {
		// Matches the request code used in onClick; any returned data closes this history screen
		// too.
		case 700:
			if (data != null) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.historcal_data_chat_layout);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		// The reference is kept so that initData can set and hide the icon.
		titleBar = new OneImageTitleBar();
		return titleBar;
	}

	/**
	 * Proximity events are delivered to onSensorChanged until cancelSensorManager unregisters this
	 * listener; that method skips the call if no sensor manager exists.
	 */
	public void registerSensorManager() {
		_sensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void cancelSensorManager() {
		if (_sensorManager != null) {
			_sensorManager.unregisterListener(this);
		}
	}

	/**
	 * 点击话筒，聊天界面，使手机在话筒和扬声器切换 如果需要实现该功能 就加下面这行代码
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 点击话筒，聊天界面，使手机在话筒和扬声器切换 如果需要实现该功能 就加下面这行代码
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];
		MyLog.info("tag", "--> " + f_proximiny + " | "
				+ mProximiny.getMaximumRange());
		// Only a reading exactly equal to the maximum range selects normal mode: with a maximum of
		// 5.0, a reading of 5.0 gives normal mode and 0.0 gives in-call mode.
		if (f_proximiny == mProximiny.getMaximumRange()) {
			// 播放模式 扬声器播放
			audioManager.setMode(AudioManager.MODE_NORMAL);

		} else {
			// 通话模式
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses GetChatLogs, so it does nothing unless the service id and type
		// are both set.
		GetChatLogs();
	}
	
	private boolean refreshStatus = false;

	/**
	 * Counts matching rows by stepping through the cursor; the selection is the same as the async
	 * query's, and it returns 0 when no row matches.
	 */
	public int requery() {
		int count = 0;
		String selection = "jid=? AND service_id=? AND service_type=?";
		String[] selectionArgs = new String[] { String.valueOf(mWithJabberID),
				String.valueOf(mWithServiceId), String.valueOf(mWithServiceType) };
		Cursor childCursor = getContentResolver().query(
				ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, selectionArgs,
				null);
		for (childCursor.moveToFirst(); !childCursor.isAfterLast(); childCursor
				.moveToNext()) {
			count++;
		}
		childCursor.close();
		return count;
	}

	/**
	 * 获取本次服务的评价并显示
	 */
	public void getServiceLogEvaluate() {
		// 创建client
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, true);
		//设置参数
		GetServiceLogEvaluate serviceLogEvaluate = new GetServiceLogEvaluate(mWithServiceId);
		//设置链接
		String url = "/hrs/servlet/getServiceLogEvaluate";
		//传递参数
		clientUtils.httpPost("", url, serviceLogEvaluate);

		// Handles the reply to the post above: a "result" of "0" means success, any other value
		// shows the failure text and hides the rating bar.
		clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
					@Override
					public void onResult(boolean isSuccess, String json,
							AsyncHttpClientUtils.PagingResult pagingResult) {

						if (isSuccess) {
							// 正常的数据
							try {
								JSONObject result = new JSONObject(json);
								if (result.getString("result").equals("0")) {
									//result="0"  说明是正常的数据
									JSONObject obj = result.getJSONObject("obj");
									//获取评价状态
									int evaluateStatus = obj
											.getInt("evaluateStatus");
									// Status 0 means no rating yet; any other status shows the
									// stored text and a read-only bar whose star count equals the
									// rating, e.g. "4" gives 4 of 4 stars.
									if(evaluateStatus==0){
										historcal_data_chat_tv.setText("未评价");
										historcal_data_chat_rbar.setVisibility(View.GONE);
									}else{
										String evaluationContent = obj.getString("evaluationContent");
										// A non-numeric star value throws NumberFormatException,
										// which the JSONException handler below does not catch.
										int evaluationStar = Integer.valueOf(obj.getString("evaluationStar"));
										historcal_data_chat_tv.setText(evaluationContent);
										historcal_data_chat_rbar.setNumStars(evaluationStar);
										historcal_data_chat_rbar.setRating(evaluationStar);
										historcal_data_chat_rbar.setIsIndicator(true);
									}
								} else {
									// 获取失败
									Toast.makeText(HistorcalDataChatActivity.this,
											"获取服务评价失败", Toast.LENGTH_SHORT)
											.show();
									historcal_data_chat_tv.setText("获取服务评价失败");
									historcal_data_chat_rbar.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed, and the views keep their
								// previous content.
								e.printStackTrace();
							}

						} else {
							// 异常
							Log.e("TAG", "refreshAll出错:" + json);
							// Transport failures give the same toast and text as a non-"0" result,
							// after the raw reply is logged.
							Toast.makeText(HistorcalDataChatActivity.this, "获取服务评价失败",
									Toast.LENGTH_SHORT).show();
							historcal_data_chat_tv.setText("获取服务评价失败");
							historcal_data_chat_rbar.setVisibility(View.GONE);
						}
					}
				});
	}
	
}
