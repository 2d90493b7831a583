/*
 * Wraps a bitmap in a drawable using system resources, so its density comes from the system rather
 * than the app.
 */
package cn.sytalor.dc.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 位图工具
 */
public class FDBitmapUtil {

	/**
	 * Bitmap转成Drawable
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmap2drawable(Bitmap bitmap) {
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

}
