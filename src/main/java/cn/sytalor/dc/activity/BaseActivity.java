/*
 * Base class for the app's activities. onCreate registers the activity with MyActivityManager,
 * asks the subclass for an optional title bar, requests the matching window feature, lets the
 * subclass set its layout, then initialises the bar and gives it the current title. onDestroy
 * removes the activity from the manager again. Subclasses call super.onClick first so the bar's
 * back button still finishes the activity.
 */
package cn.sytalor.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.sytalor.dc.manager.MyActivityManager;
import cn.sytalor.dc.titlebar.DoctorTitleBar;

import roboguice.activity.RoboFragmentActivity;

/**
 * 所有页面的基类：自定义标题栏、点击事件分发、页面栈管理
 */
public abstract class BaseActivity extends RoboFragmentActivity implements View.OnClickListener {

	protected DoctorTitleBar titleBar;
	private boolean titleBarReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.addActivity(this);
		titleBar = createTitleBar();
		if (titleBar != null) {
			// Window features must be requested before any content view is set, so this choice
			// comes before the subclass's setContentView().
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView();
		if (titleBar != null) {
			titleBar.init(this, this);
			titleBarReady = true;
			// This copies any title set before init, for example the activity label, because
			// setTitle skipped the bar until now.
			titleBar.setTitle(String.valueOf(getTitle()));
		}
	}

	/**
	 * 子类在此调用setContentView(int)
	 */
	protected abstract void setContentView();

	/**
	 * 默认标题栏：返回按钮和标题；返回null表示不要标题栏
	 */
	protected DoctorTitleBar createTitleBar() {
		return new DoctorTitleBar();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// titleBarReady stays false until init has run, so a setTitle call made inside the
		// subclass's setContentView() does not touch a bar that is not yet initialised.
		if (titleBar != null && titleBarReady) {
			titleBar.setTitle(String.valueOf(title));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == DoctorTitleBar.ID_BUTTON_BACK) {
			finish();
		}
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		MyActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
