/*
 * First step of registration: requests an SMS verification code for a phone number and checks the
 * entered code before moving on to step two. Code requests go through a per-number throttle: a new
 * number is sent at once, and a repeated one only when DoctorClientApplication allows it, with the
 * shared lastGetCodeTime updated by getCode. Pressing next validates the nickname, the phone and a
 * four-character code. Then checkRandomCode posts them and, on a "1" reply, starts
 * RegisterUserStepTwoActivity with the phone and nickname as extras. Each request reports through
 * a result listener set on its own AsyncHttpClientUtils.
 */
package cn.sytalor.dc.activity.login;

import android.content.Intent;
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
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

public class RegisterUserStepOneActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private final String TAG = this.getClass().getSimpleName();
	@InjectView(R.id.edit_text_auth_code_id)
	private EditText etAuthCode;
	@InjectView(R.id.edit_text_account_id)
	private EditText etNickName;
	@InjectView(R.id.edit_text_phone_id)
	private EditText etPhoneNumber;
	@InjectView(R.id.button_login_id)
	private TextView tvNextButton;
	@InjectView(R.id.get_auth_code_id)
	private TextView tvAuthCodeBtton;

	/**
	 * Last phone number a code was requested for. Because it starts empty, the first non-empty
	 * number always bypasses the throttle.
	 */
	private String phoneTemp = "";

	@Override
	protected void setContentView() {
		setContentView(R.layout.register_user_step_one_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvAuthCodeBtton.setOnClickListener(this);
		tvNextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.get_auth_code_id:
			String phoneNumber = etPhoneNumber.getText().toString();
			// Empty input uses a literal message, and a number rejected by ToolUtil.isCheck uses a
			// string resource. Neither case sends a request.
			if (TextUtils.isEmpty(phoneNumber)) {
				String showText = "手机号码不能为空";
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (!ToolUtil.isCheck(phoneNumber)) {
				String showText = getResources().getString(
						R.string.toast_phone_code_unlegal);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else {
				// Changing the number skips the isAllowToGetCode check, so switching from one
				// number to another sends a new request straight away. Only a repeat of the same
				// number is throttled.
				if (!phoneTemp.equals(phoneNumber)) {
					getCode(phoneNumber);
					phoneTemp = phoneNumber;
				} else {
					if (DoctorClientApplication.isAllowToGetCode()) {
						// 发送获取验证码的请求
						getCode(phoneNumber);
					} else {
						// 弹出一分钟内只能获取一次验证码
						String showText = "一分钟内只能获取验证码一次，请稍后重试……";
						ToolUtil.showShortToast(getApplicationContext(), showText);
					}
				}

			}
			break;
		case R.id.button_login_id:
			String nickName = etNickName.getText().toString();
			String mobile = etPhoneNumber.getText().toString();
			String authCode = etAuthCode.getText().toString();
			if (TextUtils.isEmpty(nickName)) {
				String showText = getResources().getString(
						R.string.toast_no_put_nickname_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (TextUtils.isEmpty(mobile)) {
				String showText = getResources().getString(
						R.string.toast_no_put_phone_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (!ToolUtil.isCheck(mobile)) {
				String showText = getResources().getString(
						R.string.toast_phone_code_unlegal);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (TextUtils.isEmpty(authCode)) {
				String showText = getResources().getString(
						R.string.toast_no_put_auth_code_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (authCode.trim().length() != 4) {
				String showText = getResources().getString(
						R.string.toast_auth_code_unlegal);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else {
				checkRandomCode(mobile, authCode.trim(), nickName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		return null;
	}

	/**
	 * 获取验证码
	 */
	private void getCode(final String inputPhoneNumber) {

		DoctorClientApplication.lastGetCodeTime = System.currentTimeMillis();
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this);
		clientUtils.httpPost(
				null,
				"/uums/servlet/getRandomCodeServlet", new GetRandomCode(
						inputPhoneNumber));
		clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult paging) {
				// The throttle timestamp is set at the send and again when a result arrives,
				// success or not. The one-minute window therefore restarts at the response.
				DoctorClientApplication.lastGetCodeTime = System
						.currentTimeMillis();
				String showText = "";
				if (isSuccess) {
					GetRandomCode.GetRandomCodeResponse rsp = (GetRandomCode.GetRandomCodeResponse) GsonUtil
							.json2bean(json, GetRandomCode.GetRandomCodeResponse.class);
					String code = rsp.getCode();
					// A "1" reply only confirms that the code was sent. A "0" reply shows the
					// server's reason, or a fallback text if there is none, and closes this screen
					// with a slide-out animation.
					if (code.equals("1")) {
						showText = getResources().getString(
								R.string.toast_get_oauth_code_success_tip);
					} else if (code.equals("0")) {
						String reason = rsp.getReason();
						if (!TextUtils.isEmpty(reason)) {
							showText = reason;
						} else {
							showText = getResources()
									.getString(
											R.string.toast_this_phone_register_exception);
						}
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
					}
				} else {
					showText = getResources().getString(
							R.string.toast_this_phone_register_exception);
				}
				ToolUtil.showShortToast(getApplicationContext(), showText);
			}
		});
	}

	/**
	 * 校验验证码
	 */
	private void checkRandomCode(final String inputPhoneNumber,
			final String code, final String account) {

		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this);
		clientUtils.httpPost(
				null,
				"/uums/servlet/checkRandomCodeServlet", new CheckRandomCode(
						inputPhoneNumber, code));
		clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult paging) {
				String showText = "";
				if (isSuccess) {
					// The check reply is parsed with the same response type as the code request,
					// reading its code and reason.
					GetRandomCode.GetRandomCodeResponse rsp = (GetRandomCode.GetRandomCodeResponse) GsonUtil
							.json2bean(json, GetRandomCode.GetRandomCodeResponse.class);
					String code = rsp.getCode();
					// On "1" this screen is not finished, so step one stays underneath step two.
					// Any other code shows the server's reason or the wrong-code text and keeps
					// the user here.
					if (code.equals("1")) {
						Intent intent = new Intent(
								RegisterUserStepOneActivity.this,
								RegisterUserStepTwoActivity.class);
						intent.putExtra("registerPhone", inputPhoneNumber);
						intent.putExtra("registerUserName", account);
						startActivity(intent);
					} else {
						String reason = rsp.getReason();
						if (!TextUtils.isEmpty(reason)) {
							showText = reason;
						} else {
							showText = getResources()
									.getString(
											R.string.toast_oauth_code_wrong_tip);
						}
						ToolUtil.showShortToast(getApplicationContext(),
								showText);
					}
				} else {
					showText = getResources().getString(
							R.string.toast_this_phone_register_exception);
					ToolUtil.showShortToast(getApplicationContext(), showText);
				}
			}
		});
	}
}
