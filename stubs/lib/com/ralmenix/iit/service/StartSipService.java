/*
 * Stand-in for com.ralmenix.iit.service.StartSipService, the service of the Ralmenix SIP talkback
 * engine that registers the SIP account (a closed library for a device and a SIP server; not on
 * Maven Central). No SIP traffic: it logs the account it would register with and makes itself
 * HoriTalkbackApplication.sipService, so that logout can stop it.
 */
package com.ralmenix.iit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.talkback.utils.Logger;

public class StartSipService extends Service {

	private static final String TAG = "StartSipService";

	@Override
	public void onCreate() {
		super.onCreate();
		HoriTalkbackApplication.sipService = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "SIP account " + HoriConstants.sps_sip_account_username + "@"
				+ HoriConstants.sps_user_domain + " via " + HoriConstants.sps_sip_proxy + ":"
				+ HoriConstants.sps_proxy_port);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (HoriTalkbackApplication.sipService == this) {
			HoriTalkbackApplication.sipService = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
