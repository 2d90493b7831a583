/*
 * Changes the account password: tapping the title bar's right text runs local checks on the three
 * input fields, then posts the old and new passwords to the server. The checks run in order and
 * stop at the first failure: old password present, new password present, new password fits the
 * allowed pattern, confirmation present, confirmation equal to the new password. On a successful
 * change other screens are told to close, the stored password is cleared, the user is logged out
 * and the login screen is opened. A refused old password and a failed request each show their own
 * message.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.ModifyPassword;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

public class ResetPasswordActivity extends BaseActivity {
    
    /**
     * Created in createTitleBar; onCreate calls setText on it, so it must be set by then.
     */
    private OneTextTitleBar titleBar;
    @InjectView(R.id.old_password)
    EditText oldPasswordEt;
    
    @InjectView(R.id.new_password)
    EditText newPasswordEt;
    
    @InjectView(R.id.again_input_password)
    EditText againInputPasswordEt;
    
    private static final String TAG = "ResetPasswordActivity";
    
    private AsyncHttpClientUtils clientUtilsRestPassword;
    // 修改密码
    public static final String RESET_PASSWORD = "ModifyPassword"; 
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_reset_password);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.personal_center_reset_password));
        // The right text of this title bar is the submit button handled in onClick.
        titleBar.setText(getResources().getString(R.string.personal_center_submit));
        clientUtilsRestPassword = new AsyncHttpClientUtils(this, true);
    }
    
    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // 确定，提交修改密码
        case R.id.view_right_layout_text:
            
            modifyPassword();
            
            break;
        
        default:
            break;
        }
    }
    
    /**
     * New passwords must be 6 to 30 letters, digits or underscores and not all digits. For example
     * "abc123" passes, "123456" fails for being all digits, "abc12" is too short and "abc-123" has
     * a disallowed character.
     */
    private boolean isValidPassword(String pwd) {
        return pwd.matches("[a-zA-Z_0-9]{6,30}") && !pwd.matches("[0-9]+");
    }
    
    private void modifyPassword() {
        // All three fields are trimmed, so leading or trailing spaces are never sent and a field
        // of only spaces counts as empty.
        String oldPassword = oldPasswordEt.getText().toString().trim();
        String newPassword = newPasswordEt.getText().toString().trim();
        String againInputPassword = againInputPasswordEt.getText().toString().trim();
        
        String showText = "";
        
        // Only the new password is checked against the pattern; the old one is only required to be
        // non-empty.
        if (TextUtils.isEmpty(oldPassword)) {
            showText = getResources().getString(R.string.personal_center_password_can_not_be_empty);
            ToolUtil.showShortToast(this, showText);
        }
        else if (TextUtils.isEmpty(newPassword)) {
            showText = getResources().getString(R.string.personal_center_new_password_can_not_be_empty);
            ToolUtil.showShortToast(this, showText);
        }
        else if (!isValidPassword(newPassword)) {
            showText = getResources().getString(R.string.personal_center_password_not_match);
            ToolUtil.showShortToast(this, showText);
        }
        else if (TextUtils.isEmpty(againInputPassword)) {
            showText = getResources().getString(R.string.personal_center_please_again_input_password);
            ToolUtil.showShortToast(this, showText);
        }
        
        else if (newPassword.equals(againInputPassword)) {
            resetPassword(oldPassword,newPassword);
        }
        else {
            showText = getResources().getString(R.string.personal_center_again_password_error);
            ToolUtil.showShortToast(this, showText);
            
        }
    }
    
    /**
     * A fresh client is built for each submit, and its result is handled by the listener
     * registered on it below.
     */
    public void resetPassword(String oldPassword,String newPassowrd){
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this);
        clientUtils.httpPost(RESET_PASSWORD, "/uums/servlet/updateUserPasswordServlet", new ModifyPassword(oldPassword, newPassowrd));
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
            
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
                String showText = "";
                if(isSuccess){
                    // isModifyPassOk false is shown as a wrong old password; a failed request gets
                    // the general reset error instead.
                    ModifyPassword.ModifyPasswordResponse rsp = (ModifyPassword.ModifyPasswordResponse)GsonUtil.json2bean(json, ModifyPassword.ModifyPasswordResponse.class);
                    if(rsp.isModifyPassOk()){
                       showText = getResources().getString(R.string.personal_center_password_reset_success);
                       ToolUtil.showShortToast(ResetPasswordActivity.this, showText);
                       // Screens listening for "close.activity.action" can close themselves before
                       // logout.
                       Intent intent = new Intent("close.activity.action");
                       sendBroadcast(intent);
                       // The stored password is cleared so the old one is not offered again at
                       // login.
                       SharedPreferenceUtil.putString("PASSWORD", "");
                       //安全退出
                       DoctorClientApplication.getInstance().logout();
                       // Login opens with a plain startActivity and this screen then finishes.
                       Intent intent2 = new Intent(ResetPasswordActivity.this,LoginActivity.class);
                       ResetPasswordActivity.this.startActivity(intent2);
                       finish();
                    }else{
                        showText = getResources().getString(R.string.personal_center_old_password_error);
                        ToolUtil.showShortToast(ResetPasswordActivity.this, showText);
                    }
                }else{
                    showText = getResources().getString(R.string.personal_center_password_reset_error);
                    ToolUtil.showShortToast(ResetPasswordActivity.this, showText);
                }
                
            }
        });
    }
    
    
    
}
