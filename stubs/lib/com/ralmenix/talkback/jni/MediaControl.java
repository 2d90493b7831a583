/*
 * Stand-in for com.ralmenix.talkback.jni.MediaControl, the JNI media control of the Ralmenix SIP
 * talkback engine (native camera/codec code, not on Maven Central). There is no camera or codec
 * here: it keeps the orientation it is told and logs it.
 */
package com.ralmenix.talkback.jni;

import com.ralmenix.talkback.utils.Logger;

public class MediaControl {

	private static final String TAG = "MediaControl";
	private static MediaControl instance;

	/** Rotation in degrees that the local camera picture is sent with. */
	private int orientation = 0;

	public static synchronized MediaControl getInstance() {
		if (instance == null) {
			instance = new MediaControl();
		}
		return instance;
	}

	public void onOrientation(int degrees) {
		orientation = degrees;
		Logger.d(TAG, "onOrientation " + orientation);
	}
}
