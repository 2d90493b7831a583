/*
 * List dialog that inflates my_list_dialog when first shown. The adapter and item clicks for its
 * ListView are attached by the caller after show().
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 列表对话框：内容为 my_list_dialog，其中的 ListView（R.id.my_list_dialog_id）由调用者在 show() 之后
 * 取出并设置适配器和点击事件。
 */
public class MyListDialog extends Dialog {

	public MyListDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list_dialog);
	}
}
