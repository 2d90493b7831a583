/*
 * Account screen that shows the stored avatar and bound mobile number, with rows leading to
 * replacing the mobile and resetting the password. While it exists it listens for the
 * "close.activity.action" broadcast and finishes itself when one arrives, so any screen that sends
 * that action closes it. The receiver is registered in onCreate and unregistered in onDestroy, and
 * those two calls must stay paired.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.widget.RoundCornerImageView;

import roboguice.inject.InjectView;

public class AccountManagementActivity extends BaseActivity {
	private static final String TAG = "AccountManagementActivity";
	@InjectView(R.id.doctor_photo)
	RoundCornerImageView doctorPhoto;
	@InjectView(R.id.binded_mobile)
	TextView bindedMobile;
	@InjectView(R.id.reset_password)
	TextView resetPassword;
	@InjectView(R.id.binded_mobile_layout)
	LinearLayout bindedMobileLayout;
	@InjectView(R.id.reset_password_layout)
	LinearLayout resetPasswordLayout;
	/**
	 * Action string whose broadcast closes this screen; it is public so senders can refer to it.
	 */
	public static final String action = "close.activity.action";

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_account_management);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_account_management));
		loadAavatar();
		setListener();
		// The mobile number is read from shared preferences under "MOBILE", and an empty string is
		// shown when nothing is stored.
		bindedMobile.setText(SharedPreferenceUtil.getString("MOBILE", ""));
		IntentFilter filter = new IntentFilter(action);
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Ignores the Intent contents: any broadcast matching the action finishes the activity, which
	 * then reaches onDestroy and releases this receiver.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			MyLog.debug(TAG, "广播");
			finish();
		};
	};

	public void setListener() {
		bindedMobileLayout.setOnClickListener(this);
		resetPasswordLayout.setOnClickListener(this);
	}

	private void loadAavatar() {
		String avatarUrl = SharedPreferenceUtil.getString("USER_AVATAR_URL", "");
		if (!TextUtils.isEmpty(avatarUrl)) {
			// The URL is set as a tag on the view under the R.string.app_health_records key before
			// loading. Nothing is loaded when no avatar URL is saved.
			doctorPhoto.setTag(R.string.app_health_records, avatarUrl);
			PhotoUtils.showImage(doctorPhoto, avatarUrl);
		}
	}

	@Override
	public void onClick(View v) {
		// Both rows open their screen through the same empty Intent, with only the target class
		// set per case.
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.binded_mobile_layout:
			// 设置手机号
			intent.setClass(AccountManagementActivity.this, ReplaceMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.reset_password_layout:
			// 修改密码
			intent.setClass(AccountManagementActivity.this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}
}
