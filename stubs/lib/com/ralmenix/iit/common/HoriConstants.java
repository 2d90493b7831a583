/*
 * Stand-in for com.ralmenix.iit.common.HoriConstants, the settings holder of the Ralmenix SIP
 * talkback engine (a closed library that is not on Maven Central). It keeps the SIP account and
 * media settings in the SharedPreferences it is init'ed with; the key of each value is the name
 * of its field.
 */
package com.ralmenix.iit.common;

import android.content.Context;
import android.content.SharedPreferences;

public class HoriConstants {

	/** SharedPreferences file the application opens and hands to init(). */
	public static final String PREFS_NAME = "hori_talkback";

	public static SharedPreferences sharedPreferences = null;

	/** hasIms false: phone (IMS) calls are off; hasSps false: talkback (SPS) is off. */
	public static boolean hasIms = true;
	public static boolean hasSps = true;

	// SIP account of the talkback (SPS) server
	public static String sps_sip_account_username = "";
	public static String sps_sip_account_password = "";
	public static String sps_sip_proxy = "";
	public static String sps_user_domain = "";
	public static String sps_proxy_port = "5060";

	/** "G.711a" or "G.711u". */
	public static String audioFormat = "G.711a";
	/** "高清", "清晰" or "普通". */
	public static String resolution = "高清";

	public static void init(SharedPreferences sp) {
		sharedPreferences = sp;
	}

	/**
	 * Reads the stored values into the fields; a value never stored keeps the field's default.
	 */
	public static void loadParams(Context context) {
		SharedPreferences sp = sharedPreferences;
		sps_sip_account_username = sp.getString("sps_sip_account_username", sps_sip_account_username);
		sps_sip_account_password = sp.getString("sps_sip_account_password", sps_sip_account_password);
		sps_sip_proxy = sp.getString("sps_sip_proxy", sps_sip_proxy);
		sps_user_domain = sp.getString("sps_user_domain", sps_user_domain);
		sps_proxy_port = sp.getString("sps_proxy_port", sps_proxy_port);
		audioFormat = sp.getString("audioFormat", audioFormat);
		resolution = sp.getString("resolution", resolution);
	}

	/** Writes the five sps_* fields. */
	public static void saveSipSetting() {
		sharedPreferences.edit()
				.putString("sps_sip_account_username", sps_sip_account_username)
				.putString("sps_sip_account_password", sps_sip_account_password)
				.putString("sps_sip_proxy", sps_sip_proxy)
				.putString("sps_user_domain", sps_user_domain)
				.putString("sps_proxy_port", sps_proxy_port)
				.commit();
	}

	public static void saveAudioFormat(String format) {
		audioFormat = format;
		sharedPreferences.edit().putString("audioFormat", format).commit();
	}

	public static void saveVideoFormat(String format) {
		sharedPreferences.edit().putString("videoFormat", format).commit();
	}

	public static void saveResolution(String res) {
		resolution = res;
		sharedPreferences.edit().putString("resolution", res).commit();
	}
}
