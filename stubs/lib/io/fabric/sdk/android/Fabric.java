/*
 * Stand-in for io.fabric.sdk.android.Fabric, the Fabric SDK's start point (not on Maven Central).
 * Nothing is sent: it keeps the kits it was started with and logs them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static final String TAG = "Fabric";
	private static Fabric singleton;

	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = kits;
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric(Arrays.asList(kits));
			Log.d(TAG, "with " + singleton.kits);
		}
		return singleton;
	}
}
