/*
 * Single-wheel picker dialog whose onCreate installs my_category_dialog_layout and nothing else.
 * Filling the wheel, wiring the confirm button and sizing the window are all left to the caller
 * after show().
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 单个滚轮的选择对话框（地区、商品类别）：R.id.linear_choose_category_title_id 里有滚轮
 * R.id.category_type_id（交给 WheelAreaOne / WheelCategoryOne），确定按钮 R.id.choose_doctor_clinical_title_ok_id。
 * 调用方在 show() 之后填数据、设置确定事件，并调整窗口。
 */
public class MyCategoryDialog extends Dialog {

	public MyCategoryDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_category_dialog_layout);
	}
}
