/*
 * Base for screens that guard themselves with a gesture pattern lock held by the application
 * object. It registers a screen on/off listener in onCreate and stops it in onDestroy. When the
 * lock is on and a pattern is saved, turning the screen off opens the unlock screen. onStop flags
 * the activity once the app has left the foreground, onStart then asks the application to verify,
 * and onResume starts verification and clears the flag. Each hook first checks that the lock
 * utilities exist.
 */
package cn.sytalor.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.sytalor.dc.activity.lock.UnlockGesturePasswordActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.lock.ScreenObserver;

/**
 * 带有手势密码功能的 activity 基类，所有需要增加手势密码功能的 activity 都需要继承此类
 * 
 */
public abstract class BaseGuestureActivity extends BaseActivity {

	String ISFOREGROUND_KEY = "ISFOREGROUND_KEY";
	boolean isForeGround = true;

	public DoctorClientApplication mApplication;
	private ScreenObserver mScreenObserver;

	private boolean isVerify = false;
	/**
	 * Nothing in this class sets this to true, so here only isVerify triggers verification in
	 * onStart.
	 */
	private boolean needForceVerify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = ((DoctorClientApplication) getApplication());

		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
					@Override
					public void onScreenStateChange(boolean isScreenOn) {
						// 只有开启了手势密码功能再进行相应处理
						if (DoctorClientApplication.getInstance()
								.isGesturePwdOn()) {
							if (isScreenOn)
								doSomethingOnScreenOn();
							else
								doSomethingOnScreenOff();
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!(DoctorClientApplication.getInstance().getLockPatternUtils() == null)) {
			// Verification runs only after a trip to the background was flagged, and only when a
			// pattern is saved. With no saved pattern nothing is checked.
			if ((isVerify() || needForceVerify)
					&& DoctorClientApplication.getInstance().getLockPatternUtils().savedPatternExists())
				mApplication.verify();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!(DoctorClientApplication.getInstance().getLockPatternUtils() == null)) {
			if (DoctorClientApplication.getInstance().getLockPatternUtils()
					.savedPatternExists())
				((DoctorClientApplication) getApplication()).startVerify();
			// Cleared on every resume, so a later onStart verifies only after another trip to the
			// background.
			setVerify(false);
		}
	}

	@Override
	protected void onStop() {
		// Moving to another screen of the same app leaves the flag alone. Only leaving the app
		// sets it, and then only to whether the gesture lock is on.
		if (!mApplication.isRunningForeground(this))
			isVerify = DoctorClientApplication.getInstance().isGesturePwdOn();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScreenObserver.stopScreenStateUpdate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (DoctorClientApplication.getInstance().getLockPatternUtils() == null) {
			return super.dispatchTouchEvent(ev);
		} else {
			if (DoctorClientApplication.getInstance().isGesturePwdOn()) {
				if (DoctorClientApplication.getInstance()
						.getLockPatternUtils().savedPatternExists()) {
					// Each touch refreshes the application's last touch time, but only while the
					// lock is on and a pattern is saved.
					mApplication.setLastTouchTime();
				}
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	private void doSomethingOnScreenOn() {
	}

	/**
	 * IS_SHOW stops a second unlock screen from opening when one is already up.
	 */
	private void doSomethingOnScreenOff() {
		// 如果存在手势密码，且未验证界面并不存在则进行手势密码锁屏界面
		if (DoctorClientApplication.getInstance().getLockPatternUtils() != null)
			if (DoctorClientApplication.getInstance().getLockPatternUtils()
					.savedPatternExists()
					&& !UnlockGesturePasswordActivity.IS_SHOW) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						UnlockGesturePasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
	}

	public boolean isVerify() {
		return isVerify;
	}

	public void setVerify(boolean isVerify) {
		this.isVerify = isVerify;
	}

}
