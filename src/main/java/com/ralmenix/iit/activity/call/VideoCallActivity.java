/*
 * Shows an active video call for the call picked out by handleID, driving the call engine in
 * BaseEngine from the activity lifecycle. onCreate inflates the layout and init wires the buttons,
 * reads the call's number and registers MyReceiver for phone broadcasts. Each onResume syncs the
 * display rotation and chronometer; the first one with the screen on posts MSG_START_MEDIA, and
 * mHandler then attaches the local and remote video containers and starts media. MyReceiver reacts
 * only to broadcasts for this call or for every call, and a pause with the screen still on ends a
 * call that is still live.
 */
package com.ralmenix.iit.activity.call;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import cn.sytalor.dc.R;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.jni.MediaControl;
import com.ralmenix.talkback.utils.Logger;

public class VideoCallActivity extends BaseTalkingActivity {

	private static final String TAG = "VideoCallActivity";

	/**
	 * Message codes for mHandler: MSG_START_MEDIA sets up and starts call media, and
	 * MSG_HIDE_TOOLBAR hides the hang-up and switch-to-audio buttons.
	 */
	public static final int MSG_START_MEDIA = 5;
	public static final int MSG_HIDE_TOOLBAR = 6;

	private LinearLayout mLlRemoteSurface = null;
	private LinearLayout mLlLocalSurface = null;

	boolean switchScreen = false;

	private AudioManager audiomanage;
	private int flag_sound = 0;
	private String number = "";

	private int call_type = 0;

	private Button voip_switch_camera_btn;
	private Chronometer chronometer;
	private Button hang_up;

	private Button swich_voice;

	private PhoneCall call = null;
	private String photo_id;
	private MyReceiver myReceiver;

	/**
	 * Set by MSG_HIDE_TOOLBAR; a tap on the remote video reads it to bring the buttons back.
	 */
	private boolean isToolbarHide = false;

	private String date;
	private String duration;
	private String username;

	private NotificationManager nm;

	private View contentView;

	/**
	 * Set by the MSG_START_MEDIA handler so that later onResume calls do not prepare and start
	 * media a second time.
	 */
	private boolean mediaStarted = false;
	boolean videoInited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate() " + this);
		super.onCreate(savedInstanceState);
		// These flags let the call screen show over the lock screen, wake the display and keep it
		// on during the call.
		getWindow().addFlags(
				LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| LayoutParams.FLAG_KEEP_SCREEN_ON
						| LayoutParams.FLAG_DISMISS_KEYGUARD
						| LayoutParams.FLAG_TURN_SCREEN_ON);
		getLayoutInflater();

		contentView = LayoutInflater.from(this)
				.inflate(R.layout.voip_video, null);
		setContentView(contentView);
		init();

		// Volume keys adjust the voice call stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

	}

	@Override
	public void updateUserInfoToUI(String nickName, String logoUrl) {

	}

	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart() " + this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger.d(TAG, "onResume() " + this);
		super.onResume();
		checkOrientation();
		updateWidget(null);
		// If the activity resumes with the screen off, mediaStarted stays false and the next
		// onResume with the screen on tries again; the buttons hide 4000 ms after media is
		// requested.
		if (!mediaStarted) {
			if (isScreenOn()) {
				getHandler().sendEmptyMessage(MSG_START_MEDIA);
				getHandler().sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, 4000);
			}
		}

	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause() " + this);
		super.onPause();

		// Only a pause that happens while the screen stays on rejects the call, and only when it
		// is not already TERMINATE or IDLE; a pause caused by the screen turning off leaves the
		// call running.
		if (isScreenOn()) {
			PhoneCall call = BaseEngine.getPhoneCall(handleID);
			if (call != null
					&& (call.getState() != PhoneCall.State.TERMINATE && call
							.getState() != PhoneCall.State.IDLE)) {
				BaseEngine.triggerRejectcall(handleID);
			}

		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop() " + this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy() " + this);
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}

		if (null != mNewCallinDialog) {
			if (mNewCallinDialog.isShowing()) {
				mNewCallinDialog.cancel();
			}
		}

		if (null != tipsDialog) {
			if (tipsDialog.isShowing()) {
				tipsDialog.dismiss();
			}
		}
		if (flag_sound == 1) {
			audiomanage.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
		// Pending messages are dropped so the handler does not start media or change the buttons
		// after the activity is destroyed.
		getHandler().removeMessages(MSG_START_MEDIA);
		getHandler().removeMessages(MSG_HIDE_TOOLBAR);
	}

	public void init() {
		chronometer = (Chronometer) findViewById(R.id.voip_time_tv);
		chronometer.setVisibility(View.VISIBLE);
		chronometer.setFormat("%s");
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		voip_switch_camera_btn = (Button) findViewById(R.id.voip_switch_camera_btn);
		// The switch-camera button is wired and made visible only when the device reports more
		// than one camera.
		if (Camera.getNumberOfCameras() > 1) {
			voip_switch_camera_btn.setOnClickListener(this);
			voip_switch_camera_btn.setVisibility(View.VISIBLE);
		}

		hang_up = (Button) findViewById(R.id.voip_hangup_btn);
		hang_up.setOnClickListener(this);

		swich_voice = (Button) findViewById(R.id.voip_switchto_audio_btn);
		swich_voice.setOnClickListener(this);

		mLlLocalSurface = (LinearLayout) findViewById(R.id.second_surfaceView);
		mLlLocalSurface.setVisibility(View.VISIBLE);

		mLlRemoteSurface = (LinearLayout) findViewById(R.id.main_surfaceView);
		mLlRemoteSurface.setVisibility(View.VISIBLE);
		mLlRemoteSurface.setOnClickListener(this);

		// init needs the engine to hold a call for handleID already; the number read here is
		// passed to queryIMData below.
		number = BaseEngine.getPhoneCall(handleID).getNumber();

		beginDate = System.currentTimeMillis();

		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralmenix.talkback.action.phone");
		filter.addAction("com.ralmenix.talkback.action.IM_DATA_RESULT");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}

		queryIMData(number);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.voip_hangup_btn) {
			BaseEngine.triggerRejectcall(handleID);
		} else if (id == R.id.voip_switchto_audio_btn) {
			Logger.d(TAG, "点击切换到语音通话");
		} else if (id == R.id.main_surfaceView) {
			// A tap on the remote video acts only while the buttons are hidden; it shows them and
			// schedules another hide 4000 ms later.
			if (isToolbarHide) {
				isToolbarHide = false;
				hang_up.setVisibility(View.VISIBLE);
				swich_voice.setVisibility(View.VISIBLE);
				getHandler().sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, 4000);
			}
		}

	}

	/**
	 * Dispatches on the bundle's cmd value: 2 updates the chronometer, notifies IM and shows the
	 * call-off reason, 20 and 14 close the screen, 10 clears handleID and closes, and 16 reads the
	 * state flag only.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "OnReceive 获取消息");

			String action = intent.getAction();
			// IM_DATA_RESULT is registered in init but is ignored here.
			if ("com.ralmenix.talkback.action.IM_DATA_RESULT".equals(action)) {
				return;
			}
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}

			// A broadcast carrying handleID 3 is ignored by an activity holding 5, and one with no
			// handleID reads as -1.
			int broadcastID = bundle.getInt("handleID", -1);
			// Broadcasts without a handle ID apply to every call
			if (broadcastID < 0 || broadcastID == handleID) {
				int cmd = bundle.getInt("cmd");

				if (cmd == 2) {
					Log.i(TAG,
							"-----------dev_a----------   挂机");

					updateWidget(intent);
					notifyIMEndCall(true);
					showCalloffReason(bundle.getString("calloffReason"));

				} else if (cmd == 20) {
					Log.i(TAG,
							"-----------dev_b----------   关闭");
					finish();
				} else if (cmd == 10) {
					Log.i(TAG,
							"-----------dev_b----------   视频转音频");
					// handleID becomes -1 before finish, so later lookups in this activity use -1
					// rather than this call's ID.
					VideoCallActivity.this.handleID = -1;
					finish();
				} else if (cmd == 14) {
					Log.i(TAG,
							"-----------dev_b----------   通话暂停，关闭窗口");
					finish();

				} else if (cmd == 16) {// 免提广播
					Log.i(TAG, "-----------dev_b----------   免提广播");
					bundle.getBoolean("state");
				}

			}
		}
	}

	/**
	 * Reads the call's current state from the engine; for TALKING the chronometer starts from the
	 * call's own base time, so on returning to the screen it shows elapsed call time instead of
	 * restarting at zero. The intent argument is not read.
	 */
	private void updateWidget(Intent intent) {

		call = BaseEngine.getPhoneCall(handleID);
		Log.i(TAG, handleID + "-" + call + "对讲状态" + call.getState());

		switch (call.getState()) {
		case DIALING:
			call_type = 3;
			break;

		case TALKING:
			if (chronometer != null) {
				Logger.v(TAG, "Base:" + call.getBase());
				chronometer.setBase(call.getBase());
				chronometer.start();
			}
			break;
		case TERMINATE:
		case IDLE:
			chronometer.stop();
			break;
		default:
			break;
		}

	}

	@Override
	Handler getHandler() {
		return mHandler;
	}

	/**
	 * Built with no Looper argument during activity construction, so it binds to the main thread
	 * and its messages touch views on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_MEDIA:
				mediaStarted = true;

				// The engine is prepared, both video containers are attached, and only then is
				// media started.
				BaseEngine.mediaPrepare(handleID);
				BaseEngine.mediaSetLocalPreview(handleID, mLlLocalSurface);
				BaseEngine.mediaSetRemotePreview(handleID, mLlRemoteSurface);
				BaseEngine.mediaStart(handleID);
				break;

			case MSG_HIDE_TOOLBAR:
				isToolbarHide = true;
				hang_up.setVisibility(View.GONE);
				swich_voice.setVisibility(View.GONE);
				break;

			}
		}
	};

	/**
	 * Reports whether the display is on; onResume and onPause branch on it.
	 */
	public boolean isScreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean ret = pm.isScreenOn();
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged.........");
		super.onConfigurationChanged(newConfig);

	}

	private void checkOrientation() {

		// Converts the display rotation constant to degrees for MediaControl; any other value
		// falls back to 0.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		Log.d(TAG, "=========" + rotation);
		switch (rotation) {
		case Surface.ROTATION_0:
			MediaControl.getInstance().onOrientation(0);
			break;
		case Surface.ROTATION_90:
			MediaControl.getInstance().onOrientation(90);
			break;
		case Surface.ROTATION_180:
			MediaControl.getInstance().onOrientation(180);
			break;
		case Surface.ROTATION_270:
			MediaControl.getInstance().onOrientation(270);
			break;
		default:
			MediaControl.getInstance().onOrientation(0);
			break;
		}

		// The local preview container is set to 176 by 144 pixels in landscape and 144 by 176 in
		// portrait, so its longer side follows the screen's longer side.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			Log.d(TAG, "landscape横屏");
			ViewGroup.LayoutParams lp = mLlLocalSurface.getLayoutParams();
			lp.width = 176;
			lp.height = 144;
			mLlLocalSurface.setLayoutParams(lp);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			Log.d(TAG, "portrait竖屏 ");

			ViewGroup.LayoutParams lp = mLlLocalSurface.getLayoutParams();
			lp.width = 144;
			lp.height = 176;
			mLlLocalSurface.setLayoutParams(lp);
		}

	}

}
