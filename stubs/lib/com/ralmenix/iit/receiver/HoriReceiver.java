/*
 * Stand-in for com.ralmenix.iit.receiver.HoriReceiver, the phone callback of the Ralmenix SIP
 * talkback engine (a closed library for a device and a SIP server; not on Maven Central).
 * There is no SIP server: init() registers this receiver for ACTION_PEER, the broadcasts by which
 * a test or the start program plays the far end of a call (an incoming call, ringing, the called
 * party answering, the other party hanging up); see BaseEngine.onPeerEvent (stand-in).
 */
package com.ralmenix.iit.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.talkback.utils.Logger;

public class HoriReceiver extends BroadcastReceiver {

	private static final String TAG = "HoriReceiver";
	/** Stand-in only: the far end of a call. */
	public static final String ACTION_PEER = "com.ralmenix.iit.stub.SIP_PEER";

	/** The application the receiver is registered with. */
	private static Application registeredWith;

	/**
	 * Registers the callback once per application; a later init with the same application (after a
	 * new login) keeps it.
	 */
	public static void init(Application application) {
		if (registeredWith != application) {
			registeredWith = application;
			HoriReceiver receiver = new HoriReceiver();
			IntentFilter filter = new IntentFilter(ACTION_PEER);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				application.registerReceiver(receiver, filter);
			}
			Logger.d(TAG, "init()");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseEngine.onPeerEvent(intent);
	}
}
