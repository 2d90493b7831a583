/*
 * Records when an update check happened and, when asked, tells the user the installed version name
 * in a short toast; no network request is made.
 */
package cn.sytalor.dc.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;

/**
 * 检查应用更新。平台没有提供新版本信息的接口，所以已安装的版本就是最新版本：
 * 检查时记下检查时间（LAST_CHECK_UPDATE_TIME，退出登录时清零），
 * showMsg为true（用户在设置里点“检查更新”）时提示当前已是最新版本。
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";

	/**
	 * Lazily created single instance; the class keeps no state of its own.
	 */
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * @param showMsg 是否把检查结果告诉用户
	 */
	public void checkAppUpdate(Context context, boolean showMsg) {
		// The time is stored before the showMsg check, so silent checks also count as a check.
		SharedPreferenceUtil.putLong("LAST_CHECK_UPDATE_TIME", System.currentTimeMillis());
		if (showMsg) {
			String versionName = "";
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// If the package is not found the error is logged and versionName stays empty, so
				// the toast shows the message without a version.
				MyLog.error(TAG, e);
			}
			ToolUtil.showShortToast(context, "当前已是最新版本 " + versionName);
		}
	}
}
