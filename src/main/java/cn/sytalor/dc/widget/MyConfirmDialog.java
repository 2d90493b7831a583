/*
 * Confirmation dialog that sets my_confirm_dialog as content on creation. The text and both button
 * actions come from the caller, who must call show() first so the views exist.
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 确认对话框：提示文字 R.id.confirm_content_text_id，确定 R.id.dialog_button_ok，取消 R.id.dialog_button_cancel。
 * 调用方在 show() 之后填提示文字并设置两个按钮的点击事件。
 */
public class MyConfirmDialog extends Dialog {

	public MyConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_confirm_dialog);
	}
}
