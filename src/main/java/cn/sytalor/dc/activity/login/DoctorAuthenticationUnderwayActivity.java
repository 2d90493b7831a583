/*
 * Shows the doctor-authentication-in-progress screen, whose only action is a login button that
 * logs out and opens LoginActivity in a new task. The back key works like the failed screen: the
 * first press shows a toast and arms static flags that a Timer task clears 2000 ms later, and a
 * second press inside that window closes every activity through MyActivityManager. The title and
 * login button are set up in the setContentView override, right after the layout is inflated.
 * onDestroy clears the flags only when it actually cancels a reset that was still pending.
 */
package cn.sytalor.dc.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.manager.MyActivityManager;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * 医生端认证中页面
 * 
 */
public class DoctorAuthenticationUnderwayActivity extends BaseActivity
{
    /** 返回键标示 */
    private static boolean isExitState = false;

    /**
     * True while a reset task is scheduled, which stops repeated first presses from scheduling
     * another; static and shared by all instances of this class.
     */
    private static boolean hasTask = false;

    /** 标题 */
    @InjectView(R.id.title_text_id)
    private TextView tvTitleText;

    /**
     * Created in onCreate, cancelled in onDestroy; its background thread runs the reset task.
     */
    private Timer timerExitState;

    /**
     * Last scheduled flag reset, kept so onDestroy and the next first press can cancel it.
     */
    private TimerTask taskExitState;

    /** 登录按钮 */
    @InjectView(R.id.authentication_title_login_btn_id)
    private RelativeLayout mLoginRelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        timerExitState = new Timer();
        TimerTask taskGetData = new TimerTask()
        {
            @Override
            public void run()
            {
            }
        };

        timerExitState.schedule(taskGetData, 2000);
    }

    @Override
    protected void onDestroy()
    {
        // A pending reset would never run once the timer stops, so the shared flags are cleared here.
        if (taskExitState != null && taskExitState.cancel())
        {
            // TimerTask.cancel() returns true only when it stopped a run that had not happened
            // yet; when it returns false, the task has already run and cleared the flags itself.
            isExitState = false;
            hasTask = false;
        }
        // Stops the timer thread once the pending-task check is done.
        timerExitState.cancel();
        super.onDestroy();
    }

    @Override
    protected void setContentView()
    {
        // The views are configured right after the layout is inflated, which is the point where
        // the title and login button are set up.
        setContentView(R.layout.doctor_authentication_underway_layout);

        // 中间标题
        tvTitleText.setText(this.getResources().getString(R.string.doctor_authentication_underway_title));

        // The login button is shown and wired to onClick on this screen.
        mLoginRelayout.setVisibility(View.VISIBLE);
        mLoginRelayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles the click first, then this screen handles its own button ids.
        super.onClick(v);
        switch (v.getId())
        {
            // 登录操作
            case R.id.authentication_title_login_btn_id:
                DoctorClientApplication.getInstance().logout();
                Intent intent1 = new Intent(this, LoginActivity.class);
                // NEW_TASK is set before this screen finishes.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected DoctorTitleBar createTitleBar()
    {
        // No title bar object; the layout's title_text_id view carries the title.
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean isDispatch = true;
        // Only the first ACTION_DOWN of back is handled here; the back key-up, repeats and other
        // keys go to super. Trace: press at 0 ms shows the toast and schedules a reset for 2000
        // ms, and a second press at 1200 ms closes all activities.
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
                    // Cancels any older reset still referenced before the field is replaced.
                    if (taskExitState != null)
                    {
                        taskExitState.cancel();
                    }

                    taskExitState = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the Timer thread and only clears the shared flags.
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
                // Finishes this screen after the managed activities are removed.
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
