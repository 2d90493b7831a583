/*
 * Large-image dialog that installs zoom_big_image_layout in onCreate. The image and the
 * tap-to-close behaviour are both set by the caller after show().
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.sytalor.dc.R;

/**
 * 查看大图的对话框：只有一个 ImageView（R.id.index_logo_id），
 * 调用方在 show() 之后往里放图片，并设置点击关闭。
 */
public class MyZoomBigImageDialog extends Dialog {

	public MyZoomBigImageDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_big_image_layout);
	}
}
