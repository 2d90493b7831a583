/*
 * Changes the gesture password in two steps. The user first draws the saved pattern, checked by
 * LockPatternUtils.checkPattern. A match opens CreateGesturePasswordActivity and closes this
 * screen, so going back from there skips the check. A mismatch turns the pattern red, shows a hint
 * and clears the pattern after CLEAR_WRONG_PATTERN_DELAY ms.
 */
package cn.sytalor.dc.activity.lock;

import android.os.Bundle;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.lock.LockPatternView;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 修改手势密码：先画原手势密码，画对了进入创建界面设新的（本界面随之关闭）；
 * 画错提示，图案变红并稍后清除。由更多设置在已有手势密码时打开。
 */
public class ModifyGesturePasswordActivity extends BaseActivity {

	/** 画错后图案保持红色的时间 */
	private static final long CLEAR_WRONG_PATTERN_DELAY = 1500;

	@InjectView(R.id.gesturepwd_modify_text)
	TextView mHeadText;
	@InjectView(R.id.gesturepwd_modify_lockview)
	LockPatternView mLockPatternView;

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.gesturepassword_modify);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_gesture_password));
		mHeadText.setText(R.string.lockpattern_draw_old_pattern);
		mLockPatternView.setOnPatternListener(mPatternListener);
	}

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			// Each new stroke cancels the pending clear and swaps the wrong-pattern hint back to
			// the draw-old-pattern text.
			mHeadText.setText(R.string.lockpattern_draw_old_pattern);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (DoctorClientApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
				startActivity(CreateGesturePasswordActivity.class);
				finish();
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mHeadText.setText(R.string.lockpattern_need_to_unlock_wrong);
				mLockPatternView.postDelayed(mClearPatternRunnable, CLEAR_WRONG_PATTERN_DELAY);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the pending clear so it cannot run after the activity is destroyed.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		super.onDestroy();
	}
}
