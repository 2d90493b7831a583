/*
 * Runs the screen for one voice call, picked by the inherited handleID, and keeps it in step with
 * BaseEngine. Lifecycle callbacks start call media once and end a live call if the screen is left
 * while the display is on. They also start and stop the proximity sensor that dims the window when
 * the device is held close. MyReceiver updates the caller's name, avatar, chronometer and speaker
 * icon from broadcasts, and can close the screen. Delayed and immediate work, such as restoring
 * brightness, starting media and dismissing dialogs, all passes through mHandler by message code.
 */
package com.ralmenix.iit.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sytalor.dc.R;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.utils.Logger;

/**
 * @desc 对讲界面
 */
public class VoiceCallActivity extends BaseTalkingActivity implements
		View.OnClickListener, SensorEventListener {
	private static final String TAG = "VoiceCallActivity";
	LinearLayout voip_big_talker;
	private Button hang_up, handsfree, close_mic;
	private String username;
	private Chronometer chronometer;

	private AudioManager audiomanage;
	private int maxVolume, currentVolume;
	private PopupWindow mSoundWindow;

	private SeekBar seekBar;
	private RelativeLayout sound_relativeLayout;
	private MediaPlayer mediaPlayer;

	private boolean start = true;
	private String duration;
	/**
	 * Each flag is a 0/1 toggle that tracks which icon a button currently shows; flag_sound is
	 * only read in onDestroy, where 1 means the music stream must be unmuted.
	 */
	private int flag_control_sound = 0, flag_sound = 0, flag_mic = 0,
			flag_handfree = 0;

	private int call_type = 0, is_new = 0;
	private boolean sound_flag = true;

	private boolean dail_falg = false;
	PhoneCall phone = null;
	private String date;
	private TextView voice_name;
	private ImageView voice_head;
	LinearLayout audio_talking_btn;
	// 图片
	private String image;
	// 电话号码
	private String number;
	private MyReceiver myReceiver;
	private String name;
	private String address;
	private Sensor proximitySensor;
	private SensorManager sensorManager;

	/**
	 * Set by the MSG_START_MEDIA handler, so onResume asks BaseEngine to prepare and start media
	 * at most once for this activity instance.
	 */
	private boolean mediaStarted = false;
	/**
	 * Proximity readings are distances in centimetres; anything under this value, and under the
	 * sensor's maximum range, counts as near.
	 */
	private static final float PROXIMITY_THRESHOLD = 5.0f;
	/**
	 * Despite its name, this code only restores window brightness, either delayed after the sensor
	 * reports far or immediately in onStop.
	 */
	private static final int MSG_ACCEPT = 10;
	private static final int ADV_PAUSE = 7;
	private static final int ADV_REPLAY = 8;
	private static final int MSG_START_MEDIA = 9;
	private static final int ADV_PLAY = 5;
	private static final int ADV_STOP = 6;
	private String photo_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate() " + this);
		super.onCreate(savedInstanceState);
		// These flags let the call screen appear over the keyguard, wake the display and keep it
		// on for the whole call.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.voip_video);
		initData();
		init();
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);

		// The listener is registered here and again in onRestart, because onStop unregisters it.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	private void initData() {
	}

	public void init() {
		voip_big_talker = (LinearLayout) findViewById(R.id.voip_big_talker);
		voip_big_talker.setVisibility(View.VISIBLE);
		audio_talking_btn = (LinearLayout) findViewById(R.id.audio_talking_btn);
		audio_talking_btn.setVisibility(View.VISIBLE);
		chronometer = (Chronometer) this.findViewById(R.id.voip_time_tv_center);
		chronometer.setFormat("通话时长：%s");

		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		voice_head = (ImageView) findViewById(R.id.voip_avatar_big);

		hang_up = (Button) findViewById(R.id.voip_hangup_btn);
		hang_up.setOnClickListener(this);
		close_mic = (Button) findViewById(R.id.mute_switch_checkbox);
		close_mic.setOnClickListener(this);
		handsfree = (Button) findViewById(R.id.speaker_switch_checkbox);
		handsfree.setOnClickListener(this);
		voice_name = (TextView) findViewById(R.id.voip_avatar_big_name);

		// Reads the call that BaseEngine holds for handleID; number and the IM lookup below come
		// from it.
		phone = BaseEngine.getPhoneCall(handleID);
		
		number = phone.getNumber();
		beginDate = System.currentTimeMillis();
		if (myReceiver == null) {// 接受返下拉消息的广播接收者
			myReceiver = new MyReceiver();
		}
		// 定义广播接收器接收的消息类型
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralmenix.talkback.action.phone");
		filter.addAction("com.ralmenix.talkback.action.IM_DATA_RESULT");
		// 注册下拉消息广播接收者
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}
		// The receiver is registered before this lookup is requested; MyReceiver's IM_DATA_RESULT
		// branch then fills in the name and avatar.
		queryIMData(number);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy() " + this);
		super.onDestroy();
		// 取消注册下拉消息广播接收者
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		if (mNewCallinDialog != null && mNewCallinDialog.isShowing()) {
			mNewCallinDialog.dismiss();
		}
		if (voice2videoDialog != null && voice2videoDialog.isShowing()) {
			voice2videoDialog.dismiss();
		}
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.dismiss();
		}
		if (mPopupWindow != null) {
		}
		// Messages 2 and 3 are the voice-to-video timeout and the tips dismissal; removing them
		// stops either from firing after the screen is gone.
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);

		if (flag_sound == 1) {
			audiomanage.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}

	}

	protected void onRestart() {
		Logger.d(TAG, "onRestart() " + this);
		super.onRestart();
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onResume() {
		Logger.d(TAG, "onResume() " + this);
		super.onResume();
		// Passing null is fine because updateWidget ignores its argument and re-reads the call
		// state from BaseEngine.
		updateWidget(null);
		if (!mediaStarted && isScreenOn()) {
			getHandler().sendEmptyMessage(MSG_START_MEDIA);
		}

	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause() " + this);
		super.onPause();
		// Pausing with the display still on means the user left the screen, so a call not yet
		// TERMINATE or IDLE is rejected. Pausing because the display turned off leaves the call
		// running.
		if (isScreenOn()) {
			PhoneCall call = BaseEngine.getPhoneCall(handleID);
			if (call != null && call.getState() != PhoneCall.State.TERMINATE
					&& call.getState() != PhoneCall.State.IDLE) {
				BaseEngine.triggerRejectcall(handleID);
			}
		}
	}

	public void onStop() {
		Log.d(TAG, "onStop() " + this);
		super.onStop();
		// Any delayed restore is dropped and one is sent at once, so brightness returns to the
		// system level right away and not a second later.
		mHandler.removeMessages(MSG_ACCEPT);
		mHandler.sendEmptyMessage(MSG_ACCEPT);
		sensorManager.unregisterListener(this);

	}

	private void updateWidget(Intent intent) {
		PhoneCall call = BaseEngine.getPhoneCall(handleID);
		Log.i(TAG, "updateWidget 对讲状态" + call.getState());

		switch (call.getState()) {
		case TALKING:
			if (chronometer != null) {
				// The base comes from the call, so elapsed time counts from when the call began,
				// not from when this screen opened.
				chronometer.setBase(call.getBase());
				chronometer.start();
				chronometer.setVisibility(View.VISIBLE);
			}

			break;
		case TERMINATE:
		case IDLE:
			chronometer.stop();
			mHandler.sendEmptyMessage(ADV_STOP);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.voip_hangup_btn) {
			BaseEngine.triggerRejectcall(handleID);
			finish();

		} else if (id == R.id.speaker_switch_checkbox) {
			Logger.d(TAG, "切换免提功能");
			BaseEngine.mediaSwitchSpeaker();
			// The engine toggles the speaker first, then the icon flips: flag 0 shows speaker_off
			// and becomes 1, flag 1 shows speaker_on and becomes 0.
			if (flag_handfree == 0) {
				handsfree.setBackgroundResource(R.drawable.voip_speaker_off);
				flag_handfree = 1;
			} else if (flag_handfree == 1) {
				handsfree.setBackgroundResource(R.drawable.voip_speaker_on);
				flag_handfree = 0;
			}
		} else if (id == R.id.mute_switch_checkbox) {
			Logger.d(TAG, "切换麦克风静音");
			BaseEngine.triggerMuteMic(handleID);
			// Same pattern as the speaker: flag_mic 0 shows the focused mic-off icon and becomes
			// 1; 1 returns to the normal icon and 0.
			if (flag_mic == 0) {
				close_mic.setBackgroundResource(R.drawable.voip_voiceoff_focus);
				flag_mic = 1;
			} else if (flag_mic == 1) {
				close_mic.setBackgroundResource(R.drawable.voip_voiceoff_normal);
				flag_mic = 0;
			}
		}
	}

	@Override
	Handler getHandler() {
		return mHandler;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 语音转视频请求超时
				if (voice2videoDialog != null && voice2videoDialog.isShowing())
					voice2videoDialog.dismiss();
				// When the voice-to-video request times out, the dialog is closed and the pending
				// switch is rejected with the engine.
				BaseEngine.triggerRejectVoice2Voide(handleID);
				break;
			case 3:
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.dismiss();
				}
				break;
			case MSG_START_MEDIA:
				mediaStarted = true;
				BaseEngine.mediaPrepare(handleID);
				// Prepare is called before start, so the engine sets up media for this handle
				// before it is started.
				BaseEngine.mediaStart(handleID);
				break;
			case MSG_ACCEPT:
				// A negative screenBrightness clears the window's override and falls back to the
				// user's brightness setting.
				setScreenBacklight(-1f);
				break;
			default:
				break;
			}
		}
	};

	public boolean isScreenOn() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Logger.d(TAG, "onSensorChanged");
		float distance = event.values[0];
		// For example, a sensor with a 5 cm maximum that reports 0 is near; a reading of 5 fails
		// both upper bounds and counts as far.
		boolean active = (distance >= 0.0 && distance < PROXIMITY_THRESHOLD && distance < event.sensor
				.getMaximumRange());
		Logger.d(TAG, "active:" + active);
		if (!active) {
			// Each far reading queues another restore after one second. A near reading before then
			// cancels all of them, so a brief lift from the ear does not light the screen.
			mHandler.sendEmptyMessageDelayed(MSG_ACCEPT, 1000);
		} else {
			mHandler.removeMessages(MSG_ACCEPT);

			// Brightness 0 darkens the window while it is held close, which guards against touches
			// from the face.
			setScreenBacklight(0);
		}
	}

	void setScreenBacklight(float a) {
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		// The value ranges from 0 (darkest) to 1 (full), and a negative value means no override;
		// the change applies only while this window is shown.
		lp.screenBrightness = a;
		getWindow().setAttributes(lp);
	}

	@Override
	public void updateUserInfoToUI(String nickName, String logoUrl) {
		voice_name.setText(nickName);
		setHeadImage(voice_head, logoUrl);

	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "OnReceive 获取消息");
			String action = intent.getAction();// 获取广播消息类型
			if ("com.ralmenix.talkback.action.IM_DATA_RESULT".equals(action)) {
				Bundle bundle = intent.getExtras();
				String nickname = bundle.getString("nickName");
				String logo = bundle.getString("logoUrl");
				Logger.d(TAG, "nickName\t:" + nickname);
				Logger.d(TAG, "logo\t\t:" + logo);

				voice_name.setText(nickname);
				setHeadImage(voice_head, logo);

			} else {
				Bundle bundle = intent.getExtras();
				// A missing handleID reads as -1 and is always accepted; an id of 0 or above is
				// ignored unless it matches this screen's call.
				int broadcastID = bundle.getInt("handleID", -1);
				Logger.v(TAG, "broadcastID:" + broadcastID + ",handleID:"
						+ handleID);
				if (broadcastID >= 0 && broadcastID != handleID) {
					return;
				}
				int cmd = bundle.getInt("cmd");
				if (cmd == 2) {
					Log.i(TAG, "-----------xdy----------   挂机");
					// Hang-up: updateWidget stops the chronometer, then the end of the call is
					// passed to IM and the reason is shown.
					updateWidget(intent);
					notifyIMEndCall(true);
					showCalloffReason(bundle.getString("calloffReason"));
				} else if (cmd == 20) {
					Log.i(TAG, "-----------jack----------   关闭");
					finish();
				} else if (cmd == 11) {
					Log.i(TAG, "-----------jack----------   切换到视频电话");
				} else if (cmd == 12) {
					Log.i(TAG, "-----------jack----------   切换到视频通话响应");
					int result = bundle.getInt("resultCode");
					if (result == 0) {
						// When the switch to video succeeds, handleID is cleared before finishing,
						// so later lifecycle callbacks no longer refer to the voice call's handle.
						handleID = -1;
						finish();
					} else {
						if (tipsDialog != null && tipsDialog.isShowing()) {
							tipsDialog.dismiss();
						}
					}
				} else if (cmd == 14) {
					Log.i(TAG, "-----------jack----------   通话暂停，关闭窗口");
					finish();
				} else if (cmd == 16) {
					Log.i(TAG, "-----------jack----------   免提广播");
					boolean isHandFree = bundle.getBoolean("state");
					// This syncs flag_handfree with the engine's real state, so the next tap on
					// the speaker button flips it the right way.
					if (isHandFree) {
						handsfree
								.setBackgroundResource(R.drawable.voip_speaker_on);
						flag_handfree = 0;
					} else {
						handsfree
								.setBackgroundResource(R.drawable.voip_speaker_off);
						flag_handfree = 1;
					}
				}
			}
		}
	}

}
