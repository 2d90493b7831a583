/*
 * Settings menu that opens other screens and switches the gesture lock on or off through the
 * DoctorClientApplication instance. The checkbox shows the lock as on only when the app flag is
 * set and a saved pattern exists. Enabling it with no saved pattern opens the guide screen and
 * sets isWaitingLockOn. On return, onResume turns the lock on if a pattern now exists, or leaves
 * it off.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseGuestureActivity;
import cn.sytalor.dc.activity.lock.GuideGesturePasswordActivity;
import cn.sytalor.dc.activity.lock.ModifyGesturePasswordActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.manager.UpdateManager;

import roboguice.inject.InjectView;

/**
 * Desc
 * 更多设置
 */
public class MoreSettingsActivity extends BaseGuestureActivity{
	@InjectView(R.id.check_updates)
	LinearLayout checkUpdatesLayout;
	@InjectView(R.id.feedback)
	LinearLayout feedbackLayout;
	@InjectView(R.id.statement)
	LinearLayout statementLayout;
	@InjectView(R.id.about)
	LinearLayout aboutLayout;
    @InjectView(R.id.gesture_password)
    LinearLayout gesturePasswordLayout;
	@InjectView(R.id.gesture_password_checkbox)
	CheckBox gesturePassword;
	/**
	 * 是否在等待用户设置手势密码后开启手势锁
	 */
	private boolean isWaitingLockOn;

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_more_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.personal_center_more_settings));
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checkbox is refreshed on every resume, so it reflects changes made on the guide or
        // modify screens.
        refreshGestureCheckUI();
    }

    public void setListener() {
        gesturePasswordLayout.setOnClickListener(this);
        checkUpdatesLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        statementLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        findViewById(R.id.server_address).setOnClickListener(this);
        // The checkbox uses a click listener, not a checked-change listener, so the setChecked
        // calls in this class never call toggleGestureLockFunc.
        gesturePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.server_address://服务器地址
                startActivity(ServerConfigActivity.class);
                break;
            case R.id.gesture_password://创建或者更改手势锁密码
                createOrModifyGestureLock();
                break;
            case R.id.gesture_password_checkbox://打开或者关闭手势锁密码
                toggleGestureLockFunc();
                break;
            case R.id.check_updates:
                UpdateManager.getUpdateManager().checkAppUpdate(MoreSettingsActivity.this,true);
                break;
            case R.id.feedback:
                startActivity(SuggestFeedbackActivity.class);
                break;
            case R.id.statement:
                startActivity(StatementActivity.class);
                break;
            case R.id.about:
                startActivity(AboutActivity.class);
                break;
            default:
                break;
        }
    }

    /**
	 * 刷新按钮状态
	 */
	private void refreshGestureCheckUI()
	{
		boolean lockon = false;
		boolean haslock = DoctorClientApplication.getInstance().getLockPatternUtils().savedPatternExists();
		
		// This is the first resume after the guide screen was opened from the toggle. The box
		// starts unchecked and turns on only if a pattern was actually saved. Either way the wait
		// flag is cleared.
		if (isWaitingLockOn)
		{
			gesturePassword.setChecked(false);
			if (haslock) onGestureLock();
				
			isWaitingLockOn = false;
		}
		else
		{
			// The lock shows as on only when both hold. A set flag with no saved pattern shows
			// unchecked.
			lockon = (DoctorClientApplication.getInstance().isGesturePwdOn()) && (haslock);
			gesturePassword.setChecked(lockon);
		}
		
		
	}
	
	/**
	 * 打开、关闭手势密码
	 */
	private void toggleGestureLockFunc()
	{
		// The branch follows the app's flag, not the checkbox's state, so a box that shows off
		// while the flag is set still turns the lock off.
		boolean lockon = DoctorClientApplication.getInstance().isGesturePwdOn();
		
		if (lockon)
		{
			offGestureLock();
		}
		else
		{
			boolean haslock = DoctorClientApplication.getInstance().getLockPatternUtils().savedPatternExists();
			if (haslock)
				onGestureLock();
			else
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("b", false);
				startActivity(GuideGesturePasswordActivity.class, bundle);//引导用户设置手势锁密码
				
				// The flag is set right after the guide is started, so the next onResume handles
				// the return through the waiting branch.
				isWaitingLockOn = true;
			}
		}
	}
	
	/**
	 * 打开手势密码
	 */
	private void onGestureLock()
	{
		DoctorClientApplication.getInstance().setGesturePwdOn(true);
		DoctorClientApplication.getInstance().startVerify();
		gesturePassword.setChecked(true);

		// A duration of 0 equals Toast.LENGTH_SHORT.
		Toast.makeText(this, "已开启手势锁", 0).show();
	}
	
	/**
	 * 关闭手势密码
	 */
	private void offGestureLock()
	{
		DoctorClientApplication.getInstance().setGesturePwdOn(false);
		DoctorClientApplication.getInstance().stopVerify();
		gesturePassword.setChecked(false);
		
		Toast.makeText(this, "已关闭手势锁", 0).show();
	}
	
	/**
	 * 创建或者更改手势密码
	 */
	private void createOrModifyGestureLock()
	{
		boolean haslock = DoctorClientApplication.getInstance().getLockPatternUtils().savedPatternExists();
	
		// An existing pattern goes to the modify screen, otherwise to the guide screen. Neither
		// path changes the on/off flag.
		if (haslock)//如果已经存在手势密码
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("b", false);
			startActivity(ModifyGesturePasswordActivity.class, bundle);
		}
		else//如果不存在手势密码
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("b", false);
			startActivity(GuideGesturePasswordActivity.class, bundle);
		}
	}
}
