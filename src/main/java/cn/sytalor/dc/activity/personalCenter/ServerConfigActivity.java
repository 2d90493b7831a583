/*
 * Lets the user edit the saved server host and port and, on save, decides whether the session must
 * restart. The title bar's text button reaches onClick, which runs saveAddress to validate both
 * fields and write them to SharedPreferenceUtil under HTTP_SERVER and HTTP_PORT. saveAddress also
 * sets isModifyAddress when the host differs from the stored one. onClick then either closes the
 * screen or, for a changed host not opened from login, logs out and opens LoginActivity.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.DomainValidUtils;
import cn.sytalor.dc.util.MyLog;

import roboguice.inject.InjectView;

public class ServerConfigActivity extends BaseActivity implements View.OnFocusChangeListener {
    private static final String TAG = "ServerConfigActivity";
    @InjectView(R.id.edit_content)
    private EditText edit_content;
    @InjectView(R.id.port_content)
    private EditText portInput;
    private OneTextTitleBar titleBar;
    /**
     * Read from the "fromlogin" extra; when true, a successful save just closes the screen even if
     * the host changed.
     */
    private boolean isFromLoginActivity;
    /**
     * Set only by saveAddress when the host differs from the stored value, and never reset to
     * false afterwards.
     */
    private boolean isModifyAddress;

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_set_server_address);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getResources().getString(R.string.personal_center_server_address));
        // titleBar must already have been assigned by createTitleBar before this line, or this
        // call fails on null.
        titleBar.setText(this.getResources().getString(R.string.personal_center_save));
        isFromLoginActivity = getIntent().getBooleanExtra(
                "fromlogin", false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 初始化默认端口与域名
        edit_content.setText(SharedPreferenceUtil.getString("HTTP_SERVER", "www.server.example"));
        portInput.setText(SharedPreferenceUtil.getString("HTTP_PORT", "80"));

    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    /**
     * Returns true only when the host is non-blank, passes DomainValidUtils, and the port is empty
     * or all digits. Any stored change to the host happens before the port is checked, so a bad
     * port such as "8a" returns false with the new host already saved.
     */
    private boolean saveAddress() {
        boolean flag = false;
        String edit_contents = edit_content.getText().toString();
        String port = portInput.getText().toString().trim();
        if (edit_contents.trim().equals("")) {
            // 地址不能为空
            MyLog.info(TAG, "服务器地址不能为空！");
        } else if (!DomainValidUtils.isValidHost(edit_contents)) {
            // 服务器输入格式验证
            MyLog.info(TAG, "服务器地址输入有误！");
        } else {
            // Compares the untrimmed input with the stored host but saves the trimmed form.
            if (!edit_contents.equals(SharedPreferenceUtil.getString("HTTP_SERVER", "www.server.example"))) {
                isModifyAddress = true;
                // 保存服务器域名
                SharedPreferenceUtil.putString("HTTP_SERVER", edit_contents.trim());
            }
            // An empty port falls back to "80"; "\\d*" then accepts digits only, so "8080" is
            // stored and "80a" is rejected.
            if (port.equals("")) {
                SharedPreferenceUtil.putString("HTTP_PORT", "80");
                flag = true;
            } else if (port.matches("\\d*")) {
                SharedPreferenceUtil.putString("HTTP_PORT", port);
                flag = true;
            } else {
                // 端口输入错误提示
                MyLog.info(TAG, "端口必须位数字！");
            }
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_right_layout_text:
                if (saveAddress()) {
                    // A changed host on a screen not opened from login forces a logout and a fresh
                    // login; otherwise the screen just closes.
                    if (!isModifyAddress || isFromLoginActivity) {
                        this.finish();
                    } else {
                        MyLog.info(TAG, "服务器地址修改，请重新登录");
                        DoctorClientApplication.getInstance().logout();
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus, puts the cursor after the existing text of whichever field was
        // focused.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.edit_content:
                    edit_content.setSelection(edit_content.getText().length());
                    break;
                case R.id.port_content:
                    portInput.setSelection(portInput.getText().length());
                    break;
                default:
                    break;
            }
        }
    }
}
