/*
 * Wraps the app's default SharedPreferences in static helpers keyed by string.
 */
package cn.sytalor.dc.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用全局的SharedPreferences读写，initPreference之后使用
 */
public class SharedPreferenceUtil {

	/**
	 * Shared by every method. It is null until initPreference runs, so any get or put before that
	 * throws NullPointerException.
	 */
	private static SharedPreferences mPreferences;

	public static void initPreference(Context context) {
		// The application context keeps the stored reference from holding on to an Activity.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously and blocks the caller until done. Each put opens its own
		// editor, so several puts mean several writes.
		mPreferences.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
