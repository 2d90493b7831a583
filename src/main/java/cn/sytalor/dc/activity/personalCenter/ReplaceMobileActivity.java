/*
 * Changes the phone number bound to the account in three server steps: request a verification code
 * for a new number, check that code, then submit the number with the current password. The code
 * button validates the number and limits repeat requests for the same number through a timestamp
 * kept in the application class. The title bar's right text checks the code, and a successful
 * check opens a password dialog whose confirm button sends the change. All three replies arrive in
 * onPlatformExecuted, routed by the type string given to httpPost. After a successful change the
 * account is cleared, other screens are told to close, the user is logged out and sent to login,
 * and the new number is saved as MOBILE.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.CheckRandomCode;
import cn.sytalor.dc.platform.GetRandomCode;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.UpdateMoblieNum;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

/**
 * 更换手机号
 * 
 * 
 */
public class ReplaceMobileActivity extends BaseActivity implements PlatformExecuteListener{


    /**
     * Created in createTitleBar; onCreate calls setText on it, so it must already be set by then.
     */
    private OneTextTitleBar titleBar;
    
    private static final String TAG = "ReplaceMobileActivity";
  //获取验证码
    private static final String GET_RANDOM_CODE_TYPE = "GetRandomCode"; 

    // 验证验证码
    private static final String CHECK_RANDOM_CODE_TYPE = "CheckRandomCode"; 
    // 更换手机号码
    private static final String UPDATE_BIND_MOBILE_TYPE= "UpdateMoblieNum"; 
    
    @InjectView(R.id.new_mobile)
    EditText newMobile;
    
    @InjectView(R.id.auth_code)
    EditText authCode;
    
    @InjectView(R.id.get_auth_code)
    TextView getAuthCode;
    
    /**
     * Set only when the code button passes both checks.
     */
    private String number;
    
    /**
     * The number sent with the last code check. The change request and MOBILE use it instead of
     * rereading the input field.
     */
    private String checkedMobile;
    
    /**
     * Built once in createDilog and reused for every successful code check; it is the only way the
     * change request is sent.
     */
    private Dialog dialog;
    private EditText dialogInputEdit;
    
    //获取随机码
    private AsyncHttpClientUtils clientUtilsGetCode;
    //验证随机码
    private AsyncHttpClientUtils clientUtilsCheckCode;
    //更换手机号
    private AsyncHttpClientUtils clientUtilsUpdateMoblie;
    
    //上次获取的验证码手机号
    private String phoneTemp = ""; 
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_replace_mobile);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.personal_center_replace_mobile));
        // The right text of this title bar triggers the code check in onClick.
        titleBar.setText(getResources().getString(R.string.personal_center_submit));
        
        // Each request type has its own client; only the change request uses true for the third
        // argument.
        clientUtilsGetCode = new AsyncHttpClientUtils(this, this, false,null);
        clientUtilsCheckCode = new AsyncHttpClientUtils(this, this, false,null);
        clientUtilsUpdateMoblie = new AsyncHttpClientUtils(this, this, true,null);
        getAuthCode.setOnClickListener(this);
        // The dialog must exist before any code check reply, because a successful reply shows it.
        createDilog();
    }
    
    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }
    
    /**
     * Inflates the dialog layout, routes its confirm and cancel buttons to this activity's onClick
     * and sets the title and prompt text.
     */
    public void createDilog(){
        String title = getResources().getString(R.string.personal_center_submig_repalce_mobile);
        String message = getResources().getString(R.string.personal_center_input_old_password);
        
        View view = getLayoutInflater().inflate(R.layout.personal_center_dialog, null);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        dialogInputEdit = (EditText) view.findViewById(R.id.dialog_input_edit);
        // The password variation hides typed characters in the dialog field.
        dialogInputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView)view.findViewById(R.id.dialog_message)).setText(message);
        dialog = new Dialog(this, R.style.MyCalendarDialog);
        dialog.setContentView(view);
    }
    
    public void getRandomCode(String mobile){
        // The limit clock is stamped before sending, so the one-minute window starts even if the
        // request then fails.
        DoctorClientApplication.lastGetCodeTime = System.currentTimeMillis();
        clientUtilsGetCode.httpPost(GET_RANDOM_CODE_TYPE, "/uums/servlet/getRandomCodeServlet", new GetRandomCode(mobile));
    }
    
    public void checkRandomCode(String mobile,String code){
        clientUtilsCheckCode.httpPost(CHECK_RANDOM_CODE_TYPE, "/uums/servlet/checkRandomCodeServlet", new CheckRandomCode(mobile, code));
    }
    
    public void updateMobile(String mobile,String password){
        clientUtilsUpdateMoblie.httpPost(UPDATE_BIND_MOBILE_TYPE, "/uums/servlet/changeUserPhoneServlet", new UpdateMoblieNum(mobile, password));
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String showText = "";
        switch (v.getId()) {
        //取消按钮
        case R.id.dialog_cancel:
            dialog.dismiss();
        	break;
        //确定按钮，提交修改
        case R.id.dialog_confirm:
            
            // The value is trimmed, so a password of only spaces counts as empty and shows the
            // prompt again instead of sending.
            String password = dialogInputEdit.getText().toString().trim();
            
            if (TextUtils.isEmpty(password)) {
                showText = getResources().getString(R.string.personal_center_input_old_password);
                ToolUtil.showShortToast(this, showText);
            }
            else {
                // The number is the one whose code was checked, not the field's current text.
                updateMobile(checkedMobile,password);
                // The dialog closes as soon as the request is sent; the outcome is reported later
                // by toast.
                dialog.dismiss();
            }
            break;
        // 获取验证码
        case R.id.get_auth_code:
            // The field is saved to number before checking, so number holds the last input even
            // when a check below rejects it.
            number = newMobile.getText().toString().trim();
            if(TextUtils.isEmpty(number)){
                 ToolUtil.showShortToast(getApplicationContext(), "手机号码不能为空");
                 break;
            }
            // A number failing ToolUtil.isCheck stops here and no code is requested.
            if(!ToolUtil.isCheck(number)){
                showText = getResources().getString(R.string.toast_phone_code_unlegal);
                ToolUtil.showShortToast(getApplicationContext(), showText);
                break;
            }
            
            // A number different from the last one requested is sent at once without the time
            // check. Example: request A, sent; request A again within the minute, refused; request
            // B, sent straight away. phoneTemp starts as "", so the first non-empty number always
            // goes through.
            if(!phoneTemp.equals(number)){
                getRandomCode(number);
                phoneTemp = number;
                break;
            }
            
            //1分钟之内只能获取一次
            if(DoctorClientApplication.isAllowToGetCode()){
                getRandomCode(number);
            }
            else{
                ToolUtil.showShortToast(getApplicationContext(), "一分钟内只能获取验证码一次，请稍后重试……");
            }
            break;
        // 确定，验证验证码
        case R.id.view_right_layout_text:
            
            // The number is captured here, so editing the field after the check does not change
            // the number submitted with the password.
            checkedMobile = newMobile.getText().toString().trim();
            checkRandomCode(checkedMobile, authCode.getText().toString().trim());
                
            break;

        default:
            break;
        }
    }
    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String json,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        String showText = "";
        // Replies are routed by the type string given to httpPost.
        if(type.equals(GET_RANDOM_CODE_TYPE)){
            if(isSuccess){
                // The limit clock is stamped at the send and again on any successful request, even
                // when the server code is not "1".
                DoctorClientApplication.lastGetCodeTime = System.currentTimeMillis();
                GetRandomCode.GetRandomCodeResponse rsp = (GetRandomCode.GetRandomCodeResponse) GsonUtil.json2bean(json, GetRandomCode.GetRandomCodeResponse.class);
                rsp.getCode();
                // Only a code of "1" means the code was sent; any other value, including null,
                // shows the already-registered message.
                if (rsp.getCode() != null && rsp.getCode().equals("1")) {
                    showText = getResources().getString(R.string.personal_center_cod_has_sent);
                    ToolUtil.showShortToast(this, showText);
                }
                else {
                    showText = getResources().getString(R.string.personal_center_phone_has_registered);
                    ToolUtil.showShortToast(this, showText);
                }
            }else{
                // On a failed request the raw reply text is shown as the toast.
                ToolUtil.showShortToast(this,json);
            }
        }
        else if(type.equals(CHECK_RANDOM_CODE_TYPE)){
            if(isSuccess){
                CheckRandomCode.CheckRandomCodeResponse rsp = (CheckRandomCode.CheckRandomCodeResponse) GsonUtil.json2bean(json, CheckRandomCode.CheckRandomCodeResponse.class);
                // A code of "1" opens the password dialog; any other value shows the wrong-code
                // message.
                if (rsp.getCode() != null && rsp.getCode().equals("1")) {
                   dialog.show();
                }
                else{
                    showText = getResources().getString(R.string.personal_center_auth_code_error);
                    ToolUtil.showShortToast(this, showText);
                }
            }else{
                ToolUtil.showShortToast(this,json);
            }
        }
        else if(type.equals(UPDATE_BIND_MOBILE_TYPE)){
            if(isSuccess){
                UpdateMoblieNum.UpdateMoblieNumResponse rsp = (UpdateMoblieNum.UpdateMoblieNumResponse) GsonUtil.json2bean(json, UpdateMoblieNum.UpdateMoblieNumResponse.class);
                //更换成功  
                if(rsp.isUpdateOk()){
                    //退出，重新登录
                    SharedPreferenceUtil.putString("ACCOUNT","");
                    
                    // The saved account has already been cleared before this success message is
                    // shown.
                    showText = getResources().getString(R.string.personal_center_bind_number_repalce_success);
                    ToolUtil.showShortToast(this,showText);
                    
                    //安全退出
                    Intent intent = new Intent("close.activity.action");
                    // Screens listening for "close.activity.action" can close themselves before
                    // logout.
                    sendBroadcast(intent);
                    DoctorClientApplication.getInstance().logout();
                    Intent new_intent = new Intent(this,LoginActivity.class);
                    // Login is opened with request code 1000, but this activity finishes right
                    // after, so it does not wait for a result.
                    startActivityForResult(new_intent, 1000);
                    // The new number is taken from checkedMobile, the number whose code passed.
                    SharedPreferenceUtil.putString("MOBILE",checkedMobile);
                    
                    finish();
                    
                }
                else{
                    // When the server refuses the change, its own error text is shown.
                    showText = rsp.getErrorString();
                    ToolUtil.showShortToast(this, showText);
                }
            }else{
                ToolUtil.showShortToast(this,json);
            }
        }
        
    }
    /**
     * Nothing is done when all requests of a type finish.
     */
    @Override
    public void onPlatformFinishAll(String type) {
        
    }
    /**
     * Exceptions from requests are not handled here.
     */
    @Override
    public void onPlatformException(String type, Exception e) {
        
    }

}
