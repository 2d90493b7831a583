/*
 * Sex picker dialog that only installs my_choose_sex_dialog_layout in onCreate. Its buttons have
 * no behaviour until the caller adds it after show().
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 选择性别的底部对话框：男（R.id.btn_man_id）、女（R.id.btn_woman_id）。
 * 调用方在 show() 之后给两个按钮设置点击事件，并自己调整窗口宽度、位置和动画。
 */
public class MyChooseSexDialog extends Dialog {

	public MyChooseSexDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_choose_sex_dialog_layout);
	}
}
