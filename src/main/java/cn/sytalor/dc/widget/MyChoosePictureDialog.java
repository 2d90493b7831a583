/*
 * Picture-source dialog that sets my_choose_picture_dialog_layout when first shown. Its two
 * buttons do nothing until the caller attaches listeners after show().
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 选择图片来源的底部对话框：拍照（R.id.btn_camera_id）、相册（R.id.btn_photo_id）。
 * 调用方在 show() 之后给两个按钮设置点击事件，并自己调整窗口宽度、位置和动画。
 */
public class MyChoosePictureDialog extends Dialog {

	public MyChoosePictureDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_choose_picture_dialog_layout);
	}
}
