/*
 * Second step of phone registration: it reads the phone number and nickname from the launching
 * Intent, then checks the password the user typed twice. If both entries pass, it posts phone,
 * password and nickname to the add-user servlet. A server code of "0" opens the third step with
 * the phone number, and any other outcome stays on this screen with a toast. onCreate is the only
 * place the extras are read, so they must be on the Intent that starts this screen.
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
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.AddNewUser;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

/**
 * 手机用户注册：登录密码设置
 */
public class RegisterUserStepTwoActivity extends BaseActivity {
	private final String TAG = getClass().getSimpleName();
	@InjectView(R.id.edit_text_pwd_id)
	private EditText etPwdText;
	@InjectView(R.id.edit_text_pwd_again_id)
	private EditText etPwdAgainText;
	@InjectView(R.id.button_next_id)
	private TextView tvNextButton;

	private String registerPhone;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			// Either extra stays null if the Intent lacks it, and submit receives it as it is.
			registerPhone = intent.getStringExtra("registerPhone");
			nickName = intent.getStringExtra("registerUserName");
		}
		tvNextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_next_id:
			// Both entries are trimmed, so surrounding spaces are neither checked nor sent: "
			// ab12cd " is submitted as "ab12cd".
			String pwd1 = etPwdText.getText().toString().trim();
			String pwd2 = etPwdAgainText.getText().toString().trim();
			String showText;

			// Checks run in a fixed order and stop at the first failure: the first field for
			// empty, digits only and under six characters, then the same three for the second
			// field, then equality. Example: "123456" fails the digits-only check and clears both
			// fields, "abc12" fails the length check, and "abc123" against "abc124" passes every
			// check but the match, which clears only the second field.
			if (TextUtils.isEmpty(pwd1)) {
				showText = getResources().getString(R.string.toast_setting_no_pwd_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (pwd1.matches("[0-9]+")) {
				showText = getResources().getString(R.string.toast_setting_pwd_number);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				etPwdText.setText("");
				etPwdAgainText.setText("");
			} else if (pwd1.length() < 6) {
				showText = getResources().getString(R.string.toast_setting_pwd_length_lack);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (TextUtils.isEmpty(pwd2)) {
				showText = getResources().getString(R.string.toast_setting_no_pwd_again_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (pwd2.matches("[0-9]+")) {
				showText = getResources().getString(R.string.toast_setting_pwd_number);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				etPwdAgainText.setText("");
			} else if (pwd2.length() < 6) {
				showText = getResources().getString(R.string.toast_setting_pwd_length_lack);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (!pwd2.equals(pwd1)) {
				showText = getResources().getString(R.string.toast_setting_two_passwords_not_match);
				ToolUtil.showShortToast(getApplicationContext(), showText);
				etPwdAgainText.setText("");
			} else {
				// 提交到服务器
				submit(registerPhone, pwd1, nickName);
			}

			break;
		}
	}

	private void submit(String phoneNumber, String inputPassword, String nickName) {
		AsyncHttpClientUtils clientUtilsAddNewUser = new AsyncHttpClientUtils(this);
		clientUtilsAddNewUser.httpPost(null, "/uums/servlet/addNewUserServlet", new AddNewUser(phoneNumber, inputPassword,
				nickName));

		clientUtilsAddNewUser.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

			@Override
			public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
				String showText = "注册成功";
				Intent intent;
				if (isSuccess) {
					AddNewUser.AddNewUserResponse rsp = (AddNewUser.AddNewUserResponse) GsonUtil.json2bean(json,
							AddNewUser.AddNewUserResponse.class);
					if (rsp.getCode().equals("0")) {
						MobclickAgent.onEvent(RegisterUserStepTwoActivity.this, "new_register");
						// 进行下一步操作
						intent = new Intent(RegisterUserStepTwoActivity.this, RegisterUserStepThreeActivity.class);
						intent.putExtra("registerPhone", registerPhone);
						startActivity(intent);
					} else {
						String reason = rsp.getReason();
						if (!TextUtils.isEmpty(reason)) {
							showText = reason;
						} else {
							showText = getResources().getString(R.string.toast_register_fail_tip);
						}
					}

					ToolUtil.showShortToast(getApplicationContext(), showText);
				} else {
					// When isSuccess is false the json is not read and only the generic failure
					// text is shown.
					showText = getResources().getString(R.string.toast_register_fail_tip);
					ToolUtil.showShortToast(getApplicationContext(), showText);
				}
			}
		});

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.register_user_step_two_layout);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		// Returns null, so this screen supplies no DoctorTitleBar of its own.
		return null;
	}

}
