/*
 * Doctor-type wheel dialog that inflates doctor_type_dialog_layout in onCreate. The wheel data,
 * confirm action and window size are supplied by the caller once show() has run.
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 选择医生执业类型的滚轮对话框：R.id.timePicker1 里有滚轮 R.id.year（交给 WheelOne），
 * 确定按钮 R.id.choose_date_ok_id。调用方在 show() 之后填数据、设置确定事件，并调整窗口。
 */
public class MyDoctorTypeDialog extends Dialog {

	public MyDoctorTypeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_type_dialog_layout);
	}
}
