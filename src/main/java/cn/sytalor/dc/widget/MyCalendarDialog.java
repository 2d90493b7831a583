/*
 * Bottom date dialog that only inflates calendar_wheel_dialog in onCreate. The platform runs
 * onCreate on the first show(), so any lookup of the wheel or buttons must come after show().
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 底部弹出的选择日期的Dialog：布局里有日期滚轮 R.id.timePicker1、确定按钮 R.id.choose_date_ok_id
 * 和“全部日期” R.id.choose_all_date_id。调用方在 show() 之后取这些控件，自己用 WheelMain
 * 初始化滚轮、设置点击事件并调整窗口宽度和位置。
 */
public class MyCalendarDialog extends Dialog {

	public MyCalendarDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_wheel_dialog);
	}
}
