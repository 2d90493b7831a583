/*
 * Stand-in for com.ralmenix.talkback.utils.Logger, the log helper of the Ralmenix SIP talkback
 * engine (a closed library that is not on Maven Central). Writes to android.util.Log.
 */
package com.ralmenix.talkback.utils;

import android.util.Log;

public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
