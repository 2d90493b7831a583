/*
 * Stand-in for com.umeng.analytics.MobclickAgent, the Umeng analytics SDK (not on Maven Central).
 * Nothing is sent: events are counted in memory and logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean catchUncaughtExceptions = true;
	private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();

	/** false leaves uncaught exceptions to the application's own handler. */
	public static void setCatchUncaughtExceptions(boolean enabled) {
		catchUncaughtExceptions = enabled;
		Log.d(TAG, "setCatchUncaughtExceptions " + catchUncaughtExceptions);
	}

	public static synchronized void onEvent(Context context, String eventId) {
		Integer n = eventCounts.get(eventId);
		eventCounts.put(eventId, n == null ? 1 : n + 1);
		Log.d(TAG, "onEvent " + eventId + " #" + eventCounts.get(eventId));
	}
}
