/*
 * Stand-in for com.crashlytics.android.Crashlytics, the Crashlytics crash-report kit of the Fabric
 * SDK (not on Maven Central). Nothing is sent: the keys and the user are kept in a map and logged.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {

	private static final String TAG = "Crashlytics";
	/** Keys that a crash report would carry, plus the user's identifier and name. */
	private static final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public static void setString(String key, String value) {
		put(key, value);
	}

	public static void setInt(String key, int value) {
		put(key, value);
	}

	public static void setUserIdentifier(String identifier) {
		put("userIdentifier", identifier);
	}

	public static void setUserName(String name) {
		put("userName", name);
	}

	private static synchronized void put(String key, Object value) {
		values.put(key, value);
		Log.d(TAG, key + "=" + value);
	}
}
