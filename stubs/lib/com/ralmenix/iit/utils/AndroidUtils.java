/*
 * Stand-in for com.ralmenix.iit.utils.AndroidUtils, a helper of the Ralmenix SIP talkback engine
 * (a closed library that is not on Maven Central).
 */
package com.ralmenix.iit.utils;

import android.content.Context;

import com.ralmenix.iit.common.HoriConstants;

public class AndroidUtils {

	/** Stores one configuration value in the engine's preferences file (HoriConstants.PREFS_NAME). */
	public static void addConfigInfo(Context context, String key, String value) {
		context.getSharedPreferences(HoriConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/** Position of a resolution name in the list 高清, 清晰, 普通; 0 for any other name. */
	public static int getResolutionPos(String resolution) {
		if ("清晰".equals(resolution)) {
			return 1;
		} else if ("普通".equals(resolution)) {
			return 2;
		}
		return 0;
	}
}
