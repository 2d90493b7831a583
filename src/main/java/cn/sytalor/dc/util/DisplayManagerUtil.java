/*
 * Reads the current screen width from the context's display metrics.
 */
package cn.sytalor.dc.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DisplayManagerUtil {

	/**
	 * 屏幕宽度（px）
	 * @param context
	 * @return
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

}
