/*
 * Login-mode dialog that only sets my_mode_dialog_layout in onCreate. Both choices act only
 * through click listeners the caller adds after show().
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 选择登录模式的对话框：上班（R.id.work_text_id）或自由（R.id.not_work_text_id）。
 * 调用方在 show() 之后取这两个 TextView 设置点击事件，并自己调整窗口宽度和位置。
 */
public class MyModeDialog extends Dialog {

	public MyModeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mode_dialog_layout);
	}
}
