/*
 * Full-screen lock that accepts only the saved gesture pattern. A match restarts the application's
 * verify timer through stopVerify and then startVerify, and closes the screen. A mismatch shows a
 * red pattern and a hint, and the pattern is cleared later. The back key sends the whole task to
 * the background. "Forget" removes the gesture lock, logs out and opens LoginActivity. The static
 * IS_SHOW is true from onCreate until onDestroy.
 */
package cn.sytalor.dc.activity.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.lock.LockPatternView;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 手势密码解锁界面（全屏，无标题栏）。画对本账号保存的手势密码后关闭，回到原来的界面；
 * 画错显示提示，图案变红并稍后清除。返回键不能绕过：整个应用退到后台。
 * “忘记手势密码”清除手势密码、退出登录并回到登录界面。
 * DoctorClientApplication.verify 和 BaseGuestureActivity 用应用的 Context（NEW_TASK）启动它，
 * IS_SHOW 为 true 时不再启动第二个。
 */
public class UnlockGesturePasswordActivity extends BaseActivity {

	/** 解锁界面是否已经打开（从创建到销毁） */
	public static boolean IS_SHOW = false;

	/** 画错后图案保持红色的时间 */
	private static final long CLEAR_WRONG_PATTERN_DELAY = 1500;

	@InjectView(R.id.gesturepwd_unlock_text)
	TextView mHeadText;
	@InjectView(R.id.gesturepwd_unlock_lockview)
	LockPatternView mLockPatternView;
	@InjectView(R.id.gesturepwd_unlock_forget)
	TextView mForgetText;

	/**
	 * The header's text from the layout, restored at the start of each new stroke after a
	 * wrong-pattern message.
	 */
	private CharSequence mHintText;

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	@Override
	protected DoctorTitleBar createTitleBar() {
		// Null gives this screen no title bar and no back button.
		return null;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.gesturepassword_unlock);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate and cleared in onDestroy.
		IS_SHOW = true;
		mHintText = mHeadText.getText();
		mLockPatternView.setOnPatternListener(mPatternListener);
		mForgetText.setOnClickListener(this);
	}

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeadText.setText(mHintText);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (DoctorClientApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
				// Correct mode is set before finish so the matched pattern is shown in its success
				// style.
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				// 锁屏计时从解锁时重新开始（5分钟）
				DoctorClientApplication.stopVerify();
				DoctorClientApplication.getInstance().startVerify();
				finish();
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mHeadText.setText(R.string.lockpattern_need_to_unlock_wrong);
				mLockPatternView.postDelayed(mClearPatternRunnable, CLEAR_WRONG_PATTERN_DELAY);
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gesturepwd_unlock_forget:
			forgetPattern();
			break;
		}
	}

	/**
	 * 清除本账号的手势密码并关闭手势锁（在退出登录清空账号之前），然后同登录冲突一样退出到登录界面。
	 */
	private void forgetPattern() {
		DoctorClientApplication application = DoctorClientApplication.getInstance();
		// The lock is cleared and the flag turned off before logout.
		application.getLockPatternUtils().clearLock();
		application.setGesturePwdOn(false);
		ToolUtil.showShortToast(getApplicationContext(), R.string.gesture_password_removed);
		application.logout();
		Intent intent = new Intent(application, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
		// LoginActivity from it.
		application.startActivity(intent);
	}

	/** 未解锁不能回到应用：返回键把整个应用退到后台，解锁界面留在最上面 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		// Cleared only when this instance is destroyed.
		IS_SHOW = false;
		super.onDestroy();
	}
}
