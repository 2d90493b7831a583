/*
 * Intro screen for gesture passwords. Its only button opens CreateGesturePasswordActivity and
 * finishes this screen, so going back from the create screen does not return here.
 */
package cn.sytalor.dc.activity.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;

import roboguice.inject.InjectView;

/**
 * 手势密码引导界面：说明图和文字，“创建手势密码”按钮进入创建界面（本界面随之关闭）。
 * 由更多设置在还没有手势密码时打开。
 */
public class GuideGesturePasswordActivity extends BaseActivity {

	@InjectView(R.id.gesturepwd_guide_btn)
	Button mCreateButton;

	@Override
	protected void setContentView() {
		setContentView(R.layout.gesturepassword_guide);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.personal_center_create_gesture_password));
		mCreateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gesturepwd_guide_btn:
			startActivity(CreateGesturePasswordActivity.class);
			// Finishing here means back from the create screen leaves the gesture password flow
			// instead of returning to this guide.
			finish();
			break;
		}
	}
}
