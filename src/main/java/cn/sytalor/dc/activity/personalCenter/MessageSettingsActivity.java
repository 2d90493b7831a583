/*
 * Keeps three notification preferences in step with checkboxes: the master switch IS_NOTIFY_ON,
 * ringtone and vibration, each read as true when unset. Every checkbox change writes straight to
 * SharedPreferenceUtil in onCheckedChanged. Tapping a row layout flips its checkbox, which goes
 * through the same path. Turning the master switch on or off also sets both sub-switches the same
 * way and shows or hides their section.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import roboguice.inject.InjectView;

/**
 * Desc
 * 消息设置
 */
public class MessageSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private static final String TAG = "MessageSettingsActivity";
	@InjectView(R.id.remind_message)
	CheckBox remindMessage;
	@InjectView(R.id.remind_bell)
	CheckBox remindBell;
	@InjectView(R.id.remind_vibration)
	CheckBox remindVibration;
	@InjectView(R.id.remind_bell_layout)
	RelativeLayout remindBellLayout;
	@InjectView(R.id.remind_vibration_layout)
	RelativeLayout remindVibrationLayout;
	@InjectView(R.id.remind_message_sublayout)
	LinearLayout remindMessageSubLayout;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_message_settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_message_settings));
		// 初始化Check按钮状态
		remindMessage.setChecked(SharedPreferenceUtil.getBoolean("IS_NOTIFY_ON", true));
		remindBell.setChecked(SharedPreferenceUtil.getBoolean("warn_ringtone", true));
		remindVibration.setChecked(SharedPreferenceUtil.getBoolean("warn_vibration", true));
		if (remindMessage.isChecked()) {
			remindMessageSubLayout.setVisibility(View.VISIBLE);
		} else {
			remindMessageSubLayout.setVisibility(View.GONE);
		}

		// Listeners are attached after the saved states are restored, so restoring them writes
		// nothing back.
		setListener();
	}

	public void setListener() {
		remindMessage.setOnCheckedChangeListener(this);
		remindBell.setOnCheckedChangeListener(this);
		remindVibration.setOnCheckedChangeListener(this);
		remindBellLayout.setOnClickListener(this);
		remindVibrationLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.remind_bell_layout:// 消息指令铃声
				// setChecked fires onCheckedChanged, which is where the new value is saved.
				remindBell.setChecked(!remindBell.isChecked());
				break;
			case R.id.remind_vibration_layout:// 消息指令震动
				remindVibration.setChecked(!remindVibration.isChecked());
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.remind_message:{
				if (isChecked) {
					remindMessageSubLayout.setVisibility(View.VISIBLE);
					SharedPreferenceUtil.putBoolean("IS_NOTIFY_ON", true);
					// Each setChecked here fires onCheckedChanged again for that box. This stores
					// warn_ringtone and warn_vibration too, replacing any earlier per-item choice.
					remindBell.setChecked(true);
					remindVibration.setChecked(true);
				} else {
					remindMessageSubLayout.setVisibility(View.GONE);
					SharedPreferenceUtil.putBoolean("IS_NOTIFY_ON", false);
					remindBell.setChecked(false);
					remindVibration.setChecked(false);
				}
				break;
			}
			case R.id.remind_bell:
				SharedPreferenceUtil.putBoolean("warn_ringtone", isChecked);
				break;
			case R.id.remind_vibration:
				SharedPreferenceUtil.putBoolean("warn_vibration", isChecked);
				break;

		}
	}

}
