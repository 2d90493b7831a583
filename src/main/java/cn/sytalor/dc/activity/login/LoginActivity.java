/*
 * Shows the sign-in screen, fills it in from stored preferences, and checks the input before
 * posting the credentials to the user-login servlet. Results come back through the
 * PlatformExecuteListener callbacks, which match the response tag set in doLogin. A reply with
 * both a token and a user account saves the credentials, starts the follow-up profile and config
 * loads, and hands over the mode chosen on this screen. Any other reply shows the server's reason
 * or a generic failure. The mode field is read from preferences at creation, can be changed
 * through the mode dialog, and is read when login succeeds.
 */
package cn.sytalor.dc.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.activity.personalCenter.ServerConfigActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.UserLogin;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyModeDialog;

import roboguice.inject.InjectView;

/**
 * 类描述： 登录
 */
public class LoginActivity extends BaseActivity implements
		PlatformExecuteListener {
	public static final int LOGIN_REQUEST_CODE = 1000;
	public static final int LOGIN_RESULT_OK = 1;
	public static final int LOGIN_RESULT_FAIL = 0;

	@SuppressWarnings("unused")
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Tag sent with the login request and compared in both result callbacks, so those callbacks
	 * ignore responses carrying any other tag.
	 */
	private final String RESPONSE_TYPE_LOGIN = "UserLogin";

	@InjectView(R.id.edit_text_account_id)
	EditText etAccountText;
	@InjectView(R.id.edit_text_password_id)
	EditText etPasswordText;
	@InjectView(R.id.button_login_id)
	TextView tvLoginButton;
	@InjectView(R.id.find_pwd_btn)
	TextView tvFindPwdBotton;
	@InjectView(R.id.register_btn)
	TextView tvRegisterBotton;
	@InjectView(R.id.checkbox_remember_pwd_id)
	CheckBox ckbRememberPwd;
	@InjectView(R.id.text_mode_id)
	TextView textMode;
	@InjectView(R.id.layout_mode_id)
	LinearLayout layoutMode;
	@InjectView(R.id.login_title_right_btn_id)
	RelativeLayout mSettingLayout;

	/**
	 * Set only when the login button passes validation. The success callback stores these exact
	 * values, so edits made to the fields while the request is in flight are not saved.
	 */
	private String account;
	private String password;
	private boolean isRememberPwd;
	/**
	 * Mode sent to checkIsLoginMode after a successful login. "1" and "2" are the values this
	 * class has labels for, and "2" is the default.
	 */
	private String mode = "2";

	@Override
	protected void setContentView() {
		setContentView(R.layout.login_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before the reads below, which all go through SharedPreferenceUtil.
		SharedPreferenceUtil.initPreference(this);
		tvLoginButton.setOnClickListener(this);
		tvFindPwdBotton.setOnClickListener(this);
		tvRegisterBotton.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		layoutMode.setOnClickListener(this);
		// These locals shadow the fields of the same name, so they only fill in the views. The
		// fields stay unset until the login button is pressed.
		String account = SharedPreferenceUtil.getString("ACCOUNT", "");
		if (!TextUtils.isEmpty(account)) {
			etAccountText.setText(account);
		}
		// The password is stored on every successful login, but it is put back into the field only
		// when REMEMBER_PWD was saved as true.
		String password = SharedPreferenceUtil.getString("PASSWORD", "");
		if (!TextUtils.isEmpty(password)
				&& SharedPreferenceUtil.getBoolean("REMEMBER_PWD", false)) {
			etPasswordText.setText(password);
		}
		boolean isRememberPwd = SharedPreferenceUtil.getBoolean("REMEMBER_PWD",
				false);
		ckbRememberPwd.setChecked(isRememberPwd);

		// An empty stored value, as written by RegisterUserStepThreeActivity, falls back to "2". A
		// value other than "1" or "2" leaves the label unchanged.
		mode = SharedPreferenceUtil.getString("dcLoginMode","2");
		if (mode.equals("")) {
			mode = "2";

		}
		if (mode.equals("1")) {
			textMode.setText("上班");
		} else if (mode.equals("2")) {
			textMode.setText("自由");

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_mode_id:
			showMyDialog();
			break;
		case R.id.button_login_id:
			account = etAccountText.getText().toString();
			password = etPasswordText.getText().toString();
			isRememberPwd = ckbRememberPwd.isChecked();
			// The checks run in order, and the first failure shows its toast and stops. Only the
			// trimmed password length is tested, so "  abc  " (3 characters after trimming) is
			// rejected, while doLogin is given the untrimmed text.
			if (TextUtils.isEmpty(account)) {
				String showText = getResources().getString(
						R.string.toast_no_put_account_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (TextUtils.isEmpty(password)) {
				String showText = getResources().getString(
						R.string.toast_no_put_password_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else if (password.trim().length() < 6) {
				String showText = getResources().getString(
						R.string.toast_put_wrong_password_tip);
				ToolUtil.showShortToast(getApplicationContext(), showText);
			} else {
				doLogin(account, password);
			}
			break;
		case R.id.find_pwd_btn:
			startActivity(FindPasswordActivity.class);
			break;
		case R.id.register_btn:
			startActivity(RegisterUserStepOneActivity.class);
			break;

		case R.id.login_title_right_btn_id:
			startActivity(ServerConfigActivity.class);
			break;
		default:
			break;
		}
	}

	private void showMyDialog() {
		// The chosen mode is only held in the field and shown on the label. It is not written to
		// preferences here; it takes effect when the login callback passes it to checkIsLoginMode.
		final Dialog downDialog = new MyModeDialog(this, R.style.MyCalendarDialog);
		downDialog.setCanceledOnTouchOutside(true);
		downDialog.setCancelable(true);
		downDialog.show();
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = downDialog.getWindow().getAttributes();
		// Sizes the dialog to the full display width after it has been shown.
		lp.width = (int) (d.getWidth());
		downDialog.getWindow().setAttributes(lp);
		downDialog.getWindow().setGravity(Gravity.CENTER);

		TextView workText = (TextView) downDialog.findViewById(R.id.work_text_id);
		TextView notWorkText = (TextView) downDialog.findViewById(R.id.not_work_text_id);

		workText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = "1";
				textMode.setText("上班");
				downDialog.dismiss();
			}
		});

		notWorkText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = "2";
				textMode.setText("自由");
				downDialog.dismiss();
			}
		});
	}

	public void doLogin(String account, String password) {
		String progressDialogContent = getApplicationContext().getResources()
				.getString(R.string.login_progress_dialog_loading);
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this,
				this, true, progressDialogContent);
		clientUtils.httpPost(RESPONSE_TYPE_LOGIN, "/uums/servlet/userLoginServlet",
				new UserLogin(account, password));
	}

	@Override
	public void onPlatformFinishAll(String responseType) {
	}

	@Override
	public void onPlatformException(String responseType, Exception error) {
		// Only failures of the login request show the network toast.
		if (responseType.equals(RESPONSE_TYPE_LOGIN)) {
			String showText = getResources().getString(
					R.string.toast_network_exception_tip);
			ToolUtil.showShortToast(getApplicationContext(), showText);
		}
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String responseType,
			String json, AsyncHttpClientUtils.PagingResult paging) {
		// A non-success result shows a fixed login-failed toast whatever its tag. A success is
		// handled only for the login tag.
		if (isSuccess) {
			if (responseType.equals(RESPONSE_TYPE_LOGIN)) {
				UserLogin.UserLoginResponse rsp = (UserLogin.UserLoginResponse) GsonUtil
						.json2bean(json, UserLogin.UserLoginResponse.class);
				String reason = rsp.getReason();
				String token = rsp.getToken();
				String userAccount = rsp.getUserAccount();

				// Both token and user account must be non-empty. Otherwise the server's reason
				// text is shown and nothing is stored.
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userAccount)) {
					SharedPreferenceUtil.putString("TOKEN", token);
					SharedPreferenceUtil.putString("USER_ACCOUNT",
							rsp.getUserAccount());
					SharedPreferenceUtil.putString("ACCOUNT", account);
					SharedPreferenceUtil.putString("PASSWORD", password);
					SharedPreferenceUtil.putBoolean("REMEMBER_PWD",
							isRememberPwd);
					SharedPreferenceUtil.putBoolean("IS_REGISTER", true);
					// These loads start after the token has been stored. The mode picked on this
					// screen is passed last, to checkIsLoginMode.
					MyAllConfigsDataAndDoctorAuthInfo.getInstance().getDoctorAttatchInfo(this);
					MyAllConfigsDataAndDoctorAuthInfo.getInstance().getDoctorInfo(this);
					DoctorClientApplication.getInstance().onlyinitConfigsData(this);
					MyAllConfigsDataAndDoctorAuthInfo.getInstance().getDoctorGroupList(this);
					DoctorClientApplication.getInstance().initDoctorJobType(this);
					DoctorClientApplication.getInstance().resetLockInfo(rsp.getUserAccount());
					MyAllConfigsDataAndDoctorAuthInfo.getInstance().checkIsLoginMode(this,mode);

				} else {
					ToolUtil.showShortToast(getApplicationContext(), reason);
				}
			}
		} else {
			ToolUtil.showShortToast(getApplicationContext(), "登录失败，请稍后重试！");
		}
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		return null;
	}

}
