/*
 * Reads the manifest meta-data "type" when the process starts, saves it to config as softType, and
 * switches off one of the two call features to match. It then hands the context to BaseEngine and
 * loads the saved settings. The static init() registers HoriReceiver and starts StartSipService
 * the first time it is called. The inited flag makes later calls do nothing until reset() clears
 * it. Other classes reach the app through the static application field, so init() and
 * startSipService() depend on onCreate having run first.
 */
package com.ralmenix.iit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.receiver.HoriReceiver;
import com.ralmenix.iit.service.StartSipService;
import com.ralmenix.iit.utils.AndroidUtils;
import com.ralmenix.talkback.utils.Logger;

/**
 * 
 * 软电话 全局对象
 *
 */
public class HoriTalkbackApplication extends Application {
	public static String TAG = "HoriTalkbackApplication";
	/** iit for cloud*/
	public static final String SUFFIX = "CLOUD";
	public static HoriTalkbackApplication application;
	public static String softType = null;
	
	public static StartSipService sipService = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, "onCreate()");
		
		// Must be set before the package-manager lookup and BaseEngine.initContext below, because
		// both go through this static field.
		application = this;
		
		
		
		ApplicationInfo appInfo = null;
		try {
			appInfo = application.getPackageManager().getApplicationInfo(
					application.getPackageName(),
					PackageManager.GET_META_DATA);
			Log.e(TAG, "---kpw--- appInfo"+appInfo.metaData);
			if (appInfo.metaData != null) {
				Log.e(TAG, "---kpw--- metaData"+appInfo.metaData.getString("type"));
				AndroidUtils.addConfigInfo(application.getApplicationContext(), "softType", appInfo.metaData.getString("type"));
				softType = appInfo.metaData.getString("type");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Any other value, including null when the manifest has no meta-data, leaves both hasIms
		// and hasSps unchanged.
		if("talkback".equals(softType)){
			Logger.d(TAG, "禁用电话");
			HoriConstants.hasIms = false;
		}else if("ims".equals(softType)){
			Logger.d(TAG, "禁用对讲");
			HoriConstants.hasSps = false;
		}
		
		BaseEngine.initContext(application);
		

		// 加载配置信息
		SharedPreferences share = application.getSharedPreferences(
				HoriConstants.PREFS_NAME, Activity.MODE_PRIVATE);
		HoriConstants.init(share);
		HoriConstants.loadParams(application);
		
	}

	private static boolean inited = false;

	/**
	 * 添加电话回调，启动服务
	 */
	public static void init() {
		// A second call does nothing until reset() sets inited back to false.
		if(!inited){
			HoriReceiver.init(application);
			startSipService();
			inited = true;
		}
	}
	
	public static boolean isInited(){
		return inited;
	}

	/**
	 * 启动 SIP 服务。
	 */
	public static void startSipService() {
		Intent intent_sip = new Intent();
		intent_sip.setClass(application, StartSipService.class);
		application.startService(intent_sip);
	}
	
	/**
	 * Only clears the flag. The receiver and service stay as they are, so the next init() runs
	 * HoriReceiver.init and startSipService again.
	 */
	public static void reset(){
		inited = false;
	}
	
}
