/*
 * Shows the doctor-authentication-failed screen, where the user can re-authenticate, quit, or go
 * to login, and where the back key must be pressed twice to exit. The failure reason comes from
 * the launching intent's "doctorAuthenticationReason" extra, falling back to the stored
 * "failReason" preference, and is formatted into the reason text. The first back press shows a
 * toast, sets the static flags and schedules a task on this instance's Timer that clears them 2000
 * ms later. A second back press while the flags are still set closes every activity through
 * MyActivityManager. onDestroy cancels the timer and clears the flags itself, because a cancelled
 * timer never runs the pending reset.
 */
package cn.sytalor.dc.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.manager.MyActivityManager;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 医生端认证失败页面
 * 
 */
public class DoctorAuthenticationFailActivity extends BaseActivity
{
    /** 返回键标示 */
    private static boolean isExitState = false;

    /**
     * Stays true while a flag-reset task is scheduled, so repeated first presses never schedule a
     * second one; static, so all instances of this class share it.
     */
    private static boolean hasTask = false;

    /** 标题 */
    @InjectView(R.id.title_text_id)
    private TextView tvTitleText;

    /**
     * Created in onCreate and cancelled in onDestroy; it runs the reset task on its own background
     * thread.
     */
    private Timer timerExitState;

    /**
     * Latest scheduled flag reset; kept so it can be cancelled before a new one replaces it.
     */
    private TimerTask taskExitState;

    /** 认证失败原因 */
    @InjectView(R.id.fail_reason_text_id)
    private TextView tvFailReason;

    /** 重新认证 按钮 */
    @InjectView(R.id.authentication_again_button_id)
    private TextView tvAuthenticationAgain;

    /** 不予认证,退出应用程序按钮 */
    @InjectView(R.id.not_authentication_quit_app_id)
    private TextView tvQuitAppButton;

    /** 认证失败原因 */
    private String reason;

    /** 登录按钮 */
    @InjectView(R.id.authentication_title_login_btn_id)
    private RelativeLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tvTitleText.setText(this.getResources().getString(R.string.doctor_authentication_fail_title));

        timerExitState = new Timer();
        TimerTask taskGetData = new TimerTask()
        {
            @Override
            public void run()
            {
            }
        };

        // The extra wins; the preference is read only when the extra is missing or empty, with
        // null as its default.
        Intent intent = this.getIntent();
        if (intent != null)
        {
            reason = intent.getStringExtra("doctorAuthenticationReason");
        }

        if (TextUtils.isEmpty(reason))
        {
            reason = SharedPreferenceUtil.getString("failReason", null);
        }

        timerExitState.schedule(taskGetData, 2000);

        tvAuthenticationAgain.setOnClickListener(this);
        tvQuitAppButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);

        loginLayout.setVisibility(View.VISIBLE);

        // When both sources are empty, the reason view keeps whatever text the layout gives it;
        // otherwise, for example, a reason "X" is passed as the format argument of the fail-text
        // resource.
        if (!TextUtils.isEmpty(reason))
        {
            tvFailReason.setText(this.getResources().getString(
                R.string.doctor_authentication_fail_text, reason));
        }

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // 重新认证
            case R.id.authentication_again_button_id:
                // finish() only marks this screen to close, so the preference writes and the
                // startActivity below still run; "statusStr" and "dcLoginMode" are set to empty
                // strings before DoctorAuthenticationActivity opens.
                this.finish();
                SharedPreferenceUtil.putString("statusStr", "");
                SharedPreferenceUtil.putString("dcLoginMode", "");
                Intent intent = new Intent(this, DoctorAuthenticationActivity.class);
                startActivity(intent);
                break;
            // 不予认证,退出应用程序
            case R.id.not_authentication_quit_app_id:
                // Logs out and closes only this screen; no other screen is started.
                DoctorClientApplication.getInstance().logout();
                finish();
                break;
            // 登录操作
            case R.id.authentication_title_login_btn_id:
                DoctorClientApplication.getInstance().logout();
                Intent intent1 = new Intent(this, LoginActivity.class);
                // NEW_TASK is set on the login intent before this screen finishes.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.doctor_authentication_fail_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar()
    {
        // No title bar object is built; the title is the layout's own title_text_id view, set in
        // onCreate.
        return null;
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling the timer drops any pending reset task, so the flags are cleared here, or the
        // next instance would start in the "press again to exit" state.
        timerExitState.cancel();
        isExitState = false;
        hasTask = false;
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean isDispatch = true;
        // Only the first ACTION_DOWN of back is handled here; back key-up, auto-repeats and every
        // other key go to super. Trace: press at 0 ms arms the flags, a press at 1500 ms exits,
        // and a press at 2500 ms comes after the 2000 ms reset, so it counts as a first press
        // again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            if (!isExitState)
            {
                isExitState = true;
                String showText =
                    this.getResources().getString(R.string.toast_quit_app_info_text);
                ToolUtil.showShortToast(getApplicationContext(), showText);

                if (!hasTask)
                {
                    hasTask = true;
                    // Drops any earlier task that is still held before the field is overwritten.
                    if (taskExitState != null)
                    {
                        taskExitState.cancel();
                    }

                    taskExitState = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the Timer thread and only writes the two static flags.
                            isExitState = false;
                            hasTask = false;
                        }
                    };
                    timerExitState.schedule(taskExitState, 2000);
                }
            }
            else
            {
                // 退出单管理界面及所有集成该activity基类的页面
                MyActivityManager.removeAllActivity();
                // Closes this activity after MyActivityManager has removed the others.
                finish();
            }
        }
        else
        {
            isDispatch = super.dispatchKeyEvent(event);
        }
        return isDispatch;
    }
}
