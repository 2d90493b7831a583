/*
 * Final registration screen: shows the phone number passed as the "registerPhone" extra. On next,
 * it resets the stored login mode and status before opening LoginActivity.
 */
package cn.sytalor.dc.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.titlebar.DoctorTitleBar;

import roboguice.inject.InjectView;

public class RegisterUserStepThreeActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private final String TAG = this.getClass().getSimpleName();
	@InjectView(R.id.button_next_id)
	private TextView tvNextButton;
	@InjectView(R.id.register_phone_number_id)
	private TextView tvRegisterPhoneNumber;

	private String registerPhone;

	@Override
	protected void setContentView() {
		setContentView(R.layout.register_user_step_three_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvNextButton.setOnClickListener(this);
		Intent intent = getIntent();
		// Without an intent or that extra, registerPhone stays null and null is what is passed to
		// setText.
		if (intent != null) {
			registerPhone = intent.getStringExtra("registerPhone");
		}
		tvRegisterPhoneNumber.setText(registerPhone);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_next_id:
			// 清空登录模式和状态后跳转到登录页面
			SharedPreferenceUtil.putString("dcLoginMode","");
			SharedPreferenceUtil.putString("statusStr","");
			startActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		return null;
	}

}
