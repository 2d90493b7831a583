/*
 * Records a new gesture password in two passes. mFirstPattern is null during the first pass and
 * holds the first drawing during confirmation. A second drawing that matches is saved through the
 * application's LockPatternUtils and the screen closes. The retry button, a too-short first
 * drawing and a mismatch all lead back to the first pass. Wrong drawings turn red and are cleared
 * after CLEAR_WRONG_PATTERN_DELAY ms, and that pending clear is cancelled whenever drawing
 * restarts or the view is cleared.
 */
package cn.sytalor.dc.activity.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.lock.LockPatternView;
import cn.sytalor.dc.util.ToolUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 创建手势密码：画一个图案（至少连接4个点），再画一遍确认；两次一致就保存为本账号的手势密码并关闭。
 * 太短或两次不一致时提示，图案变红并稍后清除；确认不一致时从第一遍重新开始。
 * “重新绘制”随时回到第一遍。由引导界面和修改界面（验证原密码后）打开。
 */
public class CreateGesturePasswordActivity extends BaseActivity {

	/** 图案至少连接的点数 */
	private static final int MIN_PATTERN_SIZE = 4;
	/** 画错后图案保持红色的时间 */
	private static final long CLEAR_WRONG_PATTERN_DELAY = 1500;

	@InjectView(R.id.gesturepwd_create_text)
	TextView mHeadText;
	@InjectView(R.id.gesturepwd_create_lockview)
	LockPatternView mLockPatternView;
	@InjectView(R.id.gesturepwd_create_retry_btn)
	Button mRetryButton;

	/** 第一遍画的图案，null表示还在画第一遍 */
	private List<LockPatternView.Cell> mFirstPattern;

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.gesturepassword_create);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_create_gesture_password));
		mLockPatternView.setOnPatternListener(mPatternListener);
		mRetryButton.setOnClickListener(this);
		mHeadText.setText(R.string.lockpattern_recording_intro_header);
	}

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// Cancels a pending clear, so a red pattern scheduled for removal cannot wipe the new
			// stroke while it is being drawn.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeadText.setText(R.string.lockpattern_recording_inprogress);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (mFirstPattern == null) {
				// Example: a 3-point first drawing is rejected and mFirstPattern stays null; a
				// 4-point one is kept.
				if (pattern.size() < MIN_PATTERN_SIZE) {
					showWrong(R.string.lockpattern_recording_incorrect_too_short);
					return;
				}
				mFirstPattern = pattern;
				mLockPatternView.clearPattern();
				mHeadText.setText(R.string.lockpattern_need_to_confirm);
			} else if (mFirstPattern.equals(pattern)) {
				DoctorClientApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
				ToolUtil.showShortToast(getApplicationContext(), R.string.toast_create_gesture_success);
				finish();
			} else {
				// 两次不一致：从第一遍重新开始
				mFirstPattern = null;
				// mFirstPattern is reset before the message, so the next drawing is a first pass
				// again.
				showWrong(R.string.lockpattern_confirm_wrong);
			}
		}
	};

	private void showWrong(int textId) {
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mHeadText.setText(textId);
		mLockPatternView.postDelayed(mClearPatternRunnable, CLEAR_WRONG_PATTERN_DELAY);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gesturepwd_create_retry_btn:
			mFirstPattern = null;
			// Cancels the delayed clear, resets to the first pass and restores the intro text.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mLockPatternView.clearPattern();
			mHeadText.setText(R.string.lockpattern_recording_intro_header);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending clear so it cannot run after the activity is destroyed.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		super.onDestroy();
	}
}
