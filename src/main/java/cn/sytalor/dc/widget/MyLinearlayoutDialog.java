/*
 * Dialog that sets my_linearlayout_dialog and turns off cancelling in onCreate. The caller's
 * handlers on the three buttons are therefore the only way it gets dismissed.
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 选择对话框：内容为 my_linearlayout_dialog，调用者在 show() 之后往 R.id.is_show_send_address_layout_id
 * 里添加选项行，并给 R.id.ok_btn_id / clear_btn_id / cancel_btn_id 设置点击事件。
 * 只能通过这三个按钮关闭（返回键和点外部不关闭）。
 */
public class MyLinearlayoutDialog extends Dialog {

	public MyLinearlayoutDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_linearlayout_dialog);
		setCancelable(false);
	}
}
