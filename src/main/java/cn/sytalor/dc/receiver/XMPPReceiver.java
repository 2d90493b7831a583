/*
 * Routes system broadcasts for the chat service. Connectivity changes are passed to every listener
 * in the static mListeners list. Shutdown stops XMPPService. Any other action starts XMPPService
 * with BOOTUP_XMPP_ACTION, but only when a stored account, a stored password and the IS_REGISTER
 * flag are all present.
 */
package cn.sytalor.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.sytalor.dc.preference.PreferenceConstants;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.util.MyLog;

import java.util.ArrayList;

/**
 * 启动系统时自动启动XMPP <br>
 * 接收系统广播自动登录或重连XMPP
 */
public class XMPPReceiver extends BroadcastReceiver {
    public static final String BOOTUP_XMPP_ACTION = "cn.sytalor.dc.action.BOOTUP_XMPP";

    public static final String SHUTDOWN_XMPP_ACTION = "cn.sytalor.dc.action.SHUTDOWN_XMPP";

    public static final String UPDATE_AVATAR_ACTION = "cn.sytalor.dc.action.UPDATE_AVATAR";

    public static final String UPDATE_GROUP_ACTION = "cn.sytalor.dc.action.UPDATE_GROUP";

    static String TAG = "XMPPReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MyLog.debug(TAG, "action = " + action);
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Listeners are called in list order on the thread running onReceive.
            if (mListeners.size() > 0)// 有注册才通知
            {
                for (NetChangeChangeListener handler : mListeners) {
                    handler.onNetChange();
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            MyLog.info(TAG, "System shutdown, stopping service.");

            Intent i = new Intent(context, XMPPService.class);
            context.stopService(i);

        } else {
            // Reached for every action other than connectivity and shutdown; if any of the three
            // stored values is missing, the service is not started and no login is attempted.
            if (TextUtils.isEmpty(SharedPreferenceUtil.getString(PreferenceConstants.ACCOUNT, ""))
                || TextUtils.isEmpty(SharedPreferenceUtil.getString(PreferenceConstants.PASSWORD, ""))
                || !SharedPreferenceUtil.getBoolean(PreferenceConstants.IS_REGISTER, false)) {
                return;
            }

            Intent i = new Intent(context, XMPPService.class);
            i.setAction(BOOTUP_XMPP_ACTION);
            context.startService(i);
        }
    }

    public interface NetChangeChangeListener {
        void onNetChange();
    }

    /**
     * Static, so a listener added once is notified by every receiver instance and stays in the
     * list until it is removed.
     */
    public static ArrayList<NetChangeChangeListener> mListeners = new ArrayList<NetChangeChangeListener>();
}
