/*
 * Outgoing-call screen. After the base onCreate, it keeps the screen on over the lock screen and
 * shows the surface area and small avatar with a waiting text and a cancel button. It then looks
 * up the PhoneCall, registers a receiver for phone and IM-data broadcasts, requests the callee's
 * profile, and calls BaseEngine.mediaCreate. Broadcasts for this screen's handle drive the rest:
 * cmd 12 prepares and starts media, cmd 2 reports the end and shows the reason, and 13 and 20
 * close the screen. The cancel button rejects the call through BaseEngine. onDestroy unregisters
 * the receiver when one was registered.
 */
package com.ralmenix.iit.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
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
 * 主叫 挂断和接通
 */
public class CalloutActivity extends BaseTalkingActivity implements
		View.OnClickListener, SurfaceHolder.Callback {

	private static final String TAG = "CalloutActivity";
	private Button mRejectButton; // 取消呼叫
	private ImageView phone_head;
	private MyReceiver myReceiver;
	// 号码 名字 地址 头像
	private String number, name, address, image;

	private boolean start = true;

	LinearLayout main_surfaceView, voip_small_talker;
	private SurfaceHolder mRemoteSurface;

	/**
	 * Shadows the base handleID; init fills it from the intent again, and the receiver compares
	 * broadcasts against it.
	 */
	private int handleID;
	private PhoneCall phone = null;
	private TextView phone_name, voip_avatar_small_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// Shares the voip_video layout with CallinActivity; init makes visible the parts this
		// screen uses.
		setContentView(R.layout.voip_video);
	
		init();
		
	
		// Runs after init even if init returned early because no call was found.
		BaseEngine.mediaCreate(handleID);

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy() 被调用");
		super.onDestroy();
		
		handler.sendEmptyMessage(MSG_AUTO_REJECT);
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	public void init() {
		// 初始化按钮
		handleID = getIntent().getExtras().getInt("handleID");
		main_surfaceView = (LinearLayout) findViewById(R.id.main_surfaceView);
		main_surfaceView.setVisibility(View.VISIBLE);

		voip_small_talker = (LinearLayout) findViewById(R.id.voip_small_talker);
		voip_small_talker.setVisibility(View.VISIBLE);

		mRejectButton = (Button) findViewById(R.id.voip_hangup_btn);
		// The layout's hang-up button is reused as the cancel button for the unanswered call.
		mRejectButton.setText("取消");
		mRejectButton.setOnClickListener(this);

		phone_head = (ImageView) findViewById(R.id.voip_avatar_small);
		phone_name = (TextView) findViewById(R.id.voip_avatar_small_name);
		voip_avatar_small_tips = (TextView) findViewById(R.id.voip_avatar_small_tips);
		voip_avatar_small_tips.setText("正在等待对方接收邀请..");

		// 填充界面

		phone = BaseEngine.getPhoneCall(handleID);
		// Returning here skips receiver registration, so myReceiver stays null and onDestroy skips
		// unregistering.
		if (phone == null) {
			return;
		}
		number = phone.getNumber();
		
		Logger.v(TAG, "被叫号码:" + number);
		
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
		
		queryIMData(number);


	}

	/**
	 * 界面按钮点击函数
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.voip_hangup_btn:
			// Disabled first so repeated taps cannot reject the call more than once.
			v.setEnabled(false);
			BaseEngine.triggerRejectcall(handleID);
			handler.sendEmptyMessage(MSG_AUTO_REJECT);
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

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v(TAG, "surfaceChanged width=" + width + ";height=" + height);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "surfaceCreated ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed ");

	}

	/* MyReceive */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.v(TAG, "OnReceive 获取广播消息");
			String action = intent.getAction();
			if ("com.ralmenix.talkback.action.IM_DATA_RESULT".equals(action)) {
				Bundle bundle = intent.getExtras();
				String nickname = bundle.getString("nickName");
				String logo = bundle.getString("logoUrl");
				Logger.d(TAG, "nickName\t:" + nickname);
				Logger.d(TAG, "logo\t\t:" + logo);
				phone_name.setText(nickname);
				setHeadImage(phone_head, logo);
			} else {
				Bundle bundle = intent.getExtras();
				int broadcastID = bundle.getInt("handleID");
				// Only broadcasts for this screen's handle are acted on; a broadcast without
				// handleID reads as 0.
				if (broadcastID == handleID) {
					int cmd = bundle.getInt("cmd");
					// mediaCreate already ran in onCreate, so media goes create, then prepare,
					// then start, and prepare must come before start.
					if (cmd == 12) {
						
						Log.i(TAG, "-----------oren----------   振铃");
						BaseEngine.mediaPrepare(handleID);
						BaseEngine.mediaStart(handleID);
						
					}else if (cmd == 2) {
						
						Log.i(TAG, "-----------oren----------   挂机");
						// Unlike cmd 13 and 20, cmd 2 does not finish the screen here.
						notifyIMEndCall(false);
						showCalloffReason(bundle.getString("calloffReason"));
						handler.sendEmptyMessage(MSG_AUTO_REJECT);
					} else if(cmd == 20){
						Log.i(TAG, "-----------oren----------   关闭");
						finish();
					}else if(cmd == 13){
						Log.i(TAG, "-----------oren----------   关闭");
						// Both cmd 13 and cmd 20 finish the screen; other codes are ignored.
						handler.sendEmptyMessage(MSG_AUTO_REJECT);
						finish();
					}
					
					
				}

			}

		}

		}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			default:
				break;
			}

		}
	};

	@Override
	Handler getHandler() {
		// Gives the base class this screen's handler; CallinActivity returns null instead.
		return handler;
	}
	
	@Override
	public void updateUserInfoToUI(String nickName, String logo) {
		// Called on the main thread through the Runnable posted in queryIMData.
		phone_name.setText(nickName);
		setHeadImage(phone_head, logo);
	}

}
