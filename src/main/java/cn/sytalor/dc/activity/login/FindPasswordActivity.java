/*
 * Recovers a password in two network steps: a button asks the server to send a verification code
 * to the entered phone, and the title bar's right text submits the phone and code for checking.
 * phoneTemp and isRegister remember the last phone a code was requested for and whether the server
 * answered "0" for it, so repeat taps on that number show the tip without a request or pass
 * through DoctorClientApplication.isAllowToGetCode(). isSubmit blocks a second check while one is
 * pending and is set back in the response callback. When the check returns "1", LoginActivity
 * opens and this screen finishes.
 */
package cn.sytalor.dc.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.CheckRandomCode;
import cn.sytalor.dc.platform.GetRandomCode;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

/**
 * 密码找回页面
 * 
 */
public class FindPasswordActivity extends BaseActivity
{
    /** 手机 号码输入框 */
    @InjectView(R.id.edit_text_phone_id)
    private EditText etPhoneText;

    /** 验证码输入框 */
    @InjectView(R.id.edit_text_auth_code_id)
    private EditText etAuthCodeText;

    /** 获取验证码按钮 */
    @InjectView(R.id.get_auth_code_id)
    private TextView tvGetAuthCodeButton;

    /**
     * Built in createTitleBar and dereferenced in onCreate after super.onCreate, so it depends on
     * createTitleBar having run by then.
     */
    private OneTextTitleBar titleBar;

    /** 是否到了提交状态 */
    private boolean isSubmit = false;

    /**
     * Starts as "", so the first valid number always takes the new-number branch and sends a
     * request.
     */
    private String phoneTemp = "";

    /**
     * Set to true when the server answers "0" for phoneTemp, and reset to false whenever a
     * different number is requested.
     */
    private boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(this.getResources().getString(R.string.find_pwd_title));
        titleBar.setText(this.getResources().getString(R.string.doctor_authentication_title_right_tip));

        tvGetAuthCodeButton.setOnClickListener(this);

        // Submission is enabled only once the screen has been set up.
        isSubmit = true;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        String showText;
        switch (v.getId())
        {
            // 获取验证码按钮
            case R.id.get_auth_code_id:
                // The phone is not trimmed, unlike the code below, so surrounding spaces reach
                // ToolUtil.isCheck unchanged.
                String phone = etPhoneText.getText().toString();
                if (!TextUtils.isEmpty(phone))
                {
                    if (ToolUtil.isCheck(phone))
                    {
                        // 刚获取过验证码
                        if (phoneTemp.equals(phone))
                        {
                            // 已经验证过此手机号码不存在
                            if (isRegister)
                            {
                                // Trace: a first request for number A replies "0", so tapping
                                // again with A shows this tip and sends no request, while
                                // switching to B sends one at once.
                                showText =
                                    this.getResources().getString(R.string.toast_this_phone_no_register_tip);
                                ToolUtil.showShortToast(getApplicationContext(), showText);
                            }
                            else
                            {
                                // A repeat request for the same number is gated by
                                // isAllowToGetCode, which presumably reads lastGetCodeTime as set
                                // in getCode.
                                if (DoctorClientApplication.isAllowToGetCode())
                                {
                                    getCode(phone);
                                }
                                else
                                {
                                    showText = "一分钟内只能获取验证码一次，请稍后重试……";
                                    ToolUtil.showShortToast(getApplicationContext(), showText);
                                }
                            }
                        }
                        else
                        {
                            // A number different from phoneTemp skips the isAllowToGetCode check
                            // and sends a request at once.
                            getCode(phone);
                            phoneTemp = phone;
                            isRegister = false;
                        }
                    }
                    else
                    {
                        showText = this.getResources().getString(R.string.toast_phone_code_unlegal);
                        ToolUtil.showShortToast(getApplicationContext(), showText);
                    }

                }
                else
                {
                    showText = "手机号码不能为空";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                }

                break;
            // Submit comes from the title bar's right text; the checks run in order: valid phone,
            // then non-empty code, then exactly 4 characters after trimming, so "12345" gets the
            // wrong-code tip.
            case R.id.view_right_layout_text:
                // 手机号码
                String mobile = etPhoneText.getText().toString();
                // 输入的验证码
                String inputRandomCode = etAuthCodeText.getText().toString().trim();

                boolean isImpLab = true;
                if (!ToolUtil.isCheck(mobile))
                {
                    isImpLab = false;
                    showText = this.getResources().getString(R.string.toast_phone_code_unlegal);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                }
                else if (TextUtils.isEmpty(inputRandomCode))
                {
                    isImpLab = false;
                    showText =
                        this.getResources().getString(R.string.toast_oauth_code_must_not_empty);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                }
                else
                {
                    // 如果验证码不是4位
                    if (inputRandomCode.length() != 4)
                    {
                        isImpLab = false;
                        showText =
                            this.getResources().getString(R.string.toast_oauth_code_wrong_tip);
                        ToolUtil.showShortToast(getApplicationContext(), showText);
                    }
                }

                if (isImpLab)
                {
                    // While a check is in flight, isSubmit is false, so a second submit only shows
                    // a tip; the callback sets it back to true.
                    if (isSubmit)
                    {
                        isSubmit = false;
                        // 检验验证码
                        checkRandomCode(mobile, inputRandomCode);
                    }
                    else
                    {
                        showText = this.getResources().getString(R.string.toast_request_find_pwd_tip);
                        ToolUtil.showShortToast(getApplicationContext(), showText);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 联网获取验证码
     * 
     * @param phoneNumber 手机号码
     */
    private void getCode(String phoneNumber)
    {
        // The time is stamped before sending, so a repeat tap made before the reply arrives is
        // already measured from this request.
        DoctorClientApplication.lastGetCodeTime = System.currentTimeMillis();
        // Each request uses a new client, and the result listener is attached after httpPost is
        // called.
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this);
        clientUtils.httpPost(null, "/uums/servlet/getRandomCodeForPasswordServlet",
            new GetRandomCode(phoneNumber));
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener()
        {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult)
            {
                // Stamped at the send and again on every reply, success or not, before the body
                // is parsed.
                DoctorClientApplication.lastGetCodeTime = System.currentTimeMillis();
                String showText = "";

                if (isSuccess)
                {
                    GetRandomCode.GetRandomCodeResponse rsp =
                        GsonUtil.json2bean(json, GetRandomCode.GetRandomCodeResponse.class);

                    // 验证码返回值
                    // 1：发送成功
                    // 0：该手机号码不存在
                    // 其他：显示返回的原因
                    String code = rsp.getCode();
                    // "1" means sent, "0" means the number is not registered, and any other code
                    // shows the server's reason, or a generic message when the reason is empty.
                    if (code.equals("1"))
                    {
                        showText =
                            FindPasswordActivity.this.getResources().getString(R.string.toast_get_oauth_code_success_tip);
                    }
                    else if (code.equals("0"))
                    {
                        // Marks the number so later taps for the same phone show the tip locally.
                        isRegister = true;
                        showText =
                            FindPasswordActivity.this.getResources().getString(R.string.toast_this_phone_no_register_tip);

                    }
                    else
                    {
                        String reason = rsp.getReason();
                        if (!TextUtils.isEmpty(reason))
                        {
                            showText = reason;
                        }
                        else
                        {
                            showText =
                                getResources().getString(R.string.toast_this_phone_register_exception);
                        }
                    }

                    ToolUtil.showShortToast(getApplicationContext(), showText);

                }
                else
                {
                    showText =
                        getResources().getString(R.string.toast_this_phone_register_exception);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                }
            }
        });

    }

    /**
     * 联网校验验证码
     * 
     * @param inputPhoneNumber 手机号码
     * @param inputRandomCode 输入的验证码
     */
    private void checkRandomCode(String inputPhoneNumber, String inputRandomCode)
    {
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this);
        clientUtils.httpPost(null, "/uums/servlet/findPasswordServlet",
            new CheckRandomCode(inputPhoneNumber, inputRandomCode));
        clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener()
        {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult)
            {
                // Reset first, so any reply, success or failure, re-enables submitting.
                isSubmit = true;
                String showText = "";

                if (isSuccess)
                {
                    CheckRandomCode.CheckRandomCodeResponse rsp =
                        GsonUtil.json2bean(json, CheckRandomCode.CheckRandomCodeResponse.class);

                    // 0：表示验证码错误，提交失败
                    // 1：表示找回密码成功
                    // 2：对不起，该用户不存在
                    String code = rsp.getCode();
                    // Codes "0" and "2" show failure tips; any other code except "1" leaves
                    // showText empty.
                    if (code.equals("0"))
                    {
                        showText =
                            FindPasswordActivity.this.getResources().getString(R.string.toast_submit_fail_code_wrong_tip);
                    }
                    else if (code.equals("1"))
                    {
                        showText =
                            FindPasswordActivity.this.getResources().getString(R.string.toast_submit_success_tip);

                        // A code of "1" opens login and finishes this screen; the toast below
                        // still shows because it uses the application context.
                        startActivity(LoginActivity.class);
                        FindPasswordActivity.this.finish();

                    }
                    else if (code.equals("2"))
                    {
                        showText =
                            FindPasswordActivity.this.getResources().getString(R.string.toast_submit_fail_not_this_user);
                    }

                    ToolUtil.showShortToast(getApplicationContext(), showText);

                }
                else
                {
                    // A failed request shows a generic submit-failed message.
                    showText = getResources().getString(R.string.toast_submit_fail_tip);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                }
            }
        });
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.find_password_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar()
    {
        // Kept in a field so onCreate can set the right-hand submit text.
        titleBar = new OneTextTitleBar();
        return titleBar;
    }
}
