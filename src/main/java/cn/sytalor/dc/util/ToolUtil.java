/*
 * Static helpers for toasts, network state, number and mobile-number checks, screen width,
 * dp-to-pixel conversion and hit-testing a touch against a view.
 */
package cn.sytalor.dc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 提示、网络状态、输入校验、屏幕尺寸等常用方法
 */
public class ToolUtil {

	/** 11位手机号，1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 0：无网络，1：WIFI，2：移动网络，3：其他
	 */
	public static int getNetworkState(Context context) {
		// No ConnectivityManager, no active network, or a network that is not connected all give
		// 0.
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		}
		return 3;
	}

	public static String getNetConnectionType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// The system's name for the network type, or "none" when not connected.
		return info.getTypeName();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 整数或带小数点的数字
	 */
	public static boolean isNumber(String str) {
		// Ints pass at once; otherwise a double passes only if it contains '.'. E.g. "1.5" is
		// true, "1e5" false, and "12345678901" false, since it overflows int and has no dot.
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			try {
				Double.parseDouble(str);
				return str.contains(".");
			} catch (RuntimeException e1) {
				return false;
			}
		}
	}

	/**
	 * 手机号码校验
	 */
	public static boolean isCheck(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * scale + 0.5f);
	}

	public static boolean isTouchInView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		// Compares raw screen coordinates with the view's on-screen bounds, edges included.
		return x >= location[0] && x <= location[0] + view.getWidth()
				&& y >= location[1] && y <= location[1] + view.getHeight();
	}
}
