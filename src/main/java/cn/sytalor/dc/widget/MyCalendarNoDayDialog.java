/*
 * Year-and-month dialog whose only behaviour is setting calendar_no_day_wheel_dialog as content in
 * onCreate. It is built from an Activity and a theme, and its views can be reached only once
 * show() has created it.
 */
package cn.sytalor.dc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 底部的年月选择Dialog（没有“日”）：布局calendar_no_day_wheel_dialog，
 * 里面有滚轮区R.id.timePicker1（交给WheelMainNoDay）、确定R.id.choose_date_ok_id、全部R.id.choose_all_date_id。
 * 调用者show()之后findViewById取这些控件并设置监听。
 */
public class MyCalendarNoDayDialog extends Dialog {

	public MyCalendarNoDayDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_no_day_wheel_dialog);
	}
}
