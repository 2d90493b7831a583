/*
 * Dialing screen that fills the number field with one of two fixed numbers. The call button starts
 * a video talkback call to the typed number with the cloud suffix, and the setting button opens
 * SettingMediaActivity.
 */
package com.ralmenix.iit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sytalor.dc.R;

import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.activity.setting.SettingMediaActivity;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.common.Tips;

public class Desktop extends Activity implements View.OnClickListener {
	Button call ;
	Button setting ;
	EditText number_text;
	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop);

		call = (Button) findViewById(R.id.call);
		setting = (Button) findViewById(R.id.setting);
		number_text = (EditText) findViewById(R.id.number);

		call.setOnClickListener(this);
		setting.setOnClickListener(this);

		// Picks whichever of the two numbers differs from the configured SIP account username, so
		// a device using one of them is offered the other.
		if(HoriConstants.sps_sip_account_username.equals("+86815888881101102010"))
			number_text.setText("+86815888881101101010");
		else
			number_text.setText("+86815888881101102010");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:		
			// The number is trimmed first, so input made only of spaces counts as empty and shows
			// the tip instead of placing a call.
			number = number_text.getText().toString().trim();
			if (!TextUtils.isEmpty(number)) {
				BaseEngine.triggerCall(number,
						PhoneCall.TalkBackType.VIDEO_TALK,HoriTalkbackApplication.SUFFIX);
			} else {
				Tips.show(this, "请填写号码", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.setting:
			Intent intent = new Intent(this,SettingMediaActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
