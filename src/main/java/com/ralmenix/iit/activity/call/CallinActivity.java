/*
 * Incoming-call screen. After the base onCreate, it keeps the screen on and shows over the lock
 * screen. init wires the accept-video, accept-audio and reject buttons, looks up the PhoneCall,
 * registers a receiver for phone and IM-data broadcasts, and requests the caller's profile;
 * BaseEngine.mediaCreate is called afterwards. Button taps go to BaseEngine answer or reject
 * calls. The receiver reacts only to cmd codes for this screen's handle, either reporting the end
 * of the call or closing the screen. onDestroy unregisters the receiver when one was registered.
 */
package com.ralmenix.iit.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.utils.Logger;

/**
 * 
 * 呼入包括 语音通话 视频通话
 */

public class CallinActivity extends BaseTalkingActivity implements View.OnClickListener {

	private static final String TAG = "CallinActivity";
	private TextView phone_number, phone_tips, phone_name;
	private Button mAcceptAudioButton, // 语音呼叫
			mAcceptVideoButton, // 视频呼叫
			mRejectButton; // 拒绝呼叫

	/**
	 * These shadow the base class's number field; init fills this copy from the PhoneCall.
	 */
	private String number, name, image;

	private ImageView phone_head;
	private MyReceiver myReceiver;

	LinearLayout voip_small_talker, voip_talking_bar, voip_incall_bar;
	/**
	 * Shadows the base handleID; init copies the base value here, and the receiver compares
	 * broadcast handles against this copy.
	 */
	private int handleID;
	private PhoneCall phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Together these flags let the screen wake the device and appear over the keyguard when a
		// call arrives.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		 setContentView(R.layout.voip_video);
		init();

		// 界面第一次显示时，马上调用底层处理。
		BaseEngine.mediaCreate(handleID);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy() 被调用");
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	public void init() {
		handleID = super.handleID;
		
		voip_talking_bar = (LinearLayout) findViewById(R.id.voip_talking_bar);
		voip_talking_bar.setVisibility(View.GONE);
		voip_incall_bar = (LinearLayout) findViewById(R.id.voip_incall_bar);
		voip_incall_bar.setVisibility(View.VISIBLE);

		voip_small_talker = (LinearLayout) findViewById(R.id.voip_small_talker);
		voip_small_talker.setVisibility(View.VISIBLE);

		phone_head = (ImageView) findViewById(R.id.voip_avatar_small);
		phone_name = (TextView) findViewById(R.id.voip_avatar_small_name);

		mAcceptVideoButton = (Button) findViewById(R.id.invite_accept_video);
		mAcceptVideoButton.setOnClickListener(this);

		mAcceptAudioButton = (Button) findViewById(R.id.invite_accept_audio);
		mAcceptAudioButton.setOnClickListener(this);

		mRejectButton = (Button) findViewById(R.id.voip_invite_reject_btn);
		mRejectButton.setOnClickListener(this);
		
		phone = BaseEngine.getPhoneCall(handleID);
		// Returning here skips receiver registration, so myReceiver stays null and onDestroy skips
		// unregistering.
		if (phone == null) {
			return;
		}
		number = phone.getNumber();
		// For a voice-only offer the audio button is hidden, and the remaining video button then
		// answers by voice (see onClick).
		if(!phone.isVideoCall()){
			mAcceptAudioButton.setVisibility(View.GONE);
		}
		// finish() does not stop the rest of init, so the receiver is still registered and is
		// removed later in onDestroy.
		if (phone.getState().isIdle()) {
			finish();
		}

		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralmenix.talkback.action.phone");
		filter.addAction("com.ralmenix.talkback.action.IM_DATA_RESULT");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 the receiver is registered not exported, so only broadcasts sent
			// from this app reach it.
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}

		// The profile arrives through updateUserInfoToUI; an IM_DATA_RESULT broadcast fills the
		// same two views through the receiver.
		queryIMData(number);
		
	

	}

	/**
	 * 界面按钮点击函数
	 */
	@Override
	public void onClick(View v) {

		// All three buttons are disabled before acting so only the first tap takes effect; nothing
		// here enables them again.
		mAcceptVideoButton.setEnabled(false);
		mAcceptAudioButton.setEnabled(false);
		mRejectButton.setEnabled(false);

		switch (v.getId()) {
		case R.id.invite_accept_video:
			// The video button answers by voice when the incoming call is not a video call.
			if (!phone.isVideoCall()) {
				BaseEngine.triggerAnswerVoice(handleID);
			} else {
				BaseEngine.triggerAnswerCall(handleID);
			}
			break;
		case R.id.invite_accept_audio:
			BaseEngine.triggerAnswerVoice(handleID);
			break;
		case R.id.voip_invite_reject_btn:
			BaseEngine.triggerRejectcall(handleID);
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/* MyReceive */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.v(TAG, "OnReceive 获取广播消息");
			String action = intent.getAction();
			if ("com.ralmenix.talkback.action.IM_DATA_RESULT".equals(action)) {
				Logger.i(TAG, "OnReceive 获取广播消息 ACTION_IM_DATA_RESULT");
				Bundle bundle = intent.getExtras();
				String nickname = bundle.getString("nickName");
				String logo = bundle.getString("logoUrl");
				Logger.i(TAG, "nickName\t:" + nickname);
				Logger.i(TAG, "logo\t\t:" + logo);
				phone_name.setText(nickname);
				setHeadImage(phone_head, logo);
			} else {
				Bundle bundle = intent.getExtras();
				int broadcastID = bundle.getInt("handleID");
				// Broadcasts about other calls are ignored. A broadcast without handleID reads as
				// 0.
				if (broadcastID == handleID) {
					int cmd = bundle.getInt("cmd");
					// cmd 2 broadcasts the end of the call and shows the reason but leaves the
					// screen open; 20 and 13 close it; other codes are ignored.
					if (cmd == 2) {
						Log.i(TAG, "-----------oren----------   挂机");
						notifyIMEndCall(false);
						showCalloffReason(bundle.getString("calloffReason"));
					}else if(cmd == 20){
						Log.i(TAG, "-----------oren----------   关闭");
						finish();
					}else if(cmd == 13){
						Log.i(TAG, "-----------oren----------   关闭");
						finish();
					}
				}
			}
		}
	}

	@Override
	Handler getHandler() {
		return null;
	}

	@Override
	public void updateUserInfoToUI(String nickName, String logo) {
		// Called on the main thread through the Runnable posted in queryIMData.
		phone_name.setText(nickName);
		setHeadImage(phone_head, logo);
	}
}
