/*
 * Base for screens that use the XMPP service. It binds to XMPPService between onResume and
 * onPause, logs in with saved credentials if the service is not yet authenticated, and listens
 * both to connection status from the service and to network changes from XMPPReceiver. Every
 * layout set through setContentView(int) gets a hidden status bar prepended, which those callbacks
 * show, hide or relabel, and which opens the wireless settings when clickable. Subclasses reach
 * the service through getService, check isConnected first, and may override onServiceConnected to
 * run once the binding is ready.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseGuestureActivity;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.receiver.XMPPReceiver;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.xmpp.XMPPConnectionStatusListener;

public abstract class XmppBaseActivity extends BaseGuestureActivity implements XMPPConnectionStatusListener,
        XMPPReceiver.NetChangeChangeListener {
    public static final String TAG = "XmppBaseActivity";
    /**
     * Null until the binding callback arrives and again after onServiceDisconnected.
     */
    public XMPPService xmppService;
    /**
     * 顶部提示栏
     */
    protected View mNetErrorView;
    protected TextView errorInfoTv;
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            xmppService = ((XMPPService.XMPPBinder) binder).getService();
            xmppService.registerConnectionStatusCallback(XmppBaseActivity.this);

            // Reads the saved account and password preferences when the service has no
            // authenticated session.
            if (!xmppService.isAuthenticated()) {
                String usr = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
                String password = SharedPreferenceUtil.getString("PASSWORD", "");
                xmppService.Login(usr, password);
            } else {
                // mNetErrorView must already exist here; onResume binds only after onCreate has
                // set the content.
                mNetErrorView.setVisibility(View.GONE);
                MyLog.info(TAG, " [XMPPService] 已登录");
            }
            // The subclass hook runs on every binding, which means on every resume.
            XmppBaseActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the service connection is lost unexpectedly, not on
            // unbindService.
            xmppService.unRegisterConnectionStatusCallback();
            xmppService = null;
        }
    };

    protected void onServiceConnected() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both start calls run on every creation of any subclass.
        DoctorClientApplication.getInstance().startTalkback();
        DoctorClientApplication.getInstance().startXMPP();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout root must be a ViewGroup, or the cast throws, because the status bar is added
        // as its child.
        ViewGroup mainFrame = (ViewGroup) getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(mainFrame);
        // 添加顶部提示栏
        mNetErrorView = View.inflate(this, R.layout.net_status_bar_info_top, null);
        errorInfoTv = (TextView) mNetErrorView.findViewById(R.id.net_status_bar_info_top);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mNetErrorView.setLayoutParams(lp);
        mNetErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // API levels above 10 use the public settings action; older ones name the settings
                // component explicitly.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                // NEW_TASK lets the settings screen start as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        mNetErrorView.setVisibility(View.GONE);
        // Index 0 makes the bar the first child, so in a vertical layout it sits above the
        // content.
        mainFrame.addView(mNetErrorView, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindXMPPService();
        // The listener list is static; the matching remove in onPause stops paused screens from
        // receiving network changes.
        XMPPReceiver.mListeners.add(this);
        // A network state of 0 is treated as no network and shows the bar.
        if (ToolUtil.getNetworkState(this) == 0)
            mNetErrorView.setVisibility(View.VISIBLE);
        else
            mNetErrorView.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindXMPPService();
        XMPPReceiver.mListeners.remove(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void unbindXMPPService() {
        try {
            // unbindService throws IllegalArgumentException when nothing is bound; that case is
            // caught and only logged.
            unbindService(mServiceConnection);
            MyLog.info(TAG, getClass().getSimpleName() + " [XMPPService] Unbind");
        } catch (IllegalArgumentException e) {
            MyLog.info(TAG, getClass().getSimpleName() + " [XMPPService] not bound!");
        }
    }

    protected void bindXMPPService() {
        MyLog.info(TAG, getClass().getSimpleName() + " [XMPPService] Bind");
        Intent serviceIntent = new Intent(this, XMPPService.class);
        // BIND_AUTO_CREATE starts the service if needed, and binding is asynchronous, so
        // xmppService stays null until the callback runs.
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected boolean isConnected() {
        // True only when the service is bound and its session is authenticated.
        return (xmppService != null && xmppService.isAuthenticated());
    }

    public XMPPService getService() {
        return xmppService;
    }

    @Override
    public void onConnectionStatusChanged(int connectedState, String reason) {
        // -1 shows the disconnected text, 0 hides the bar, 1 shows the connecting text, and 2
        // shows the logged-in-elsewhere text plus a toast; any other value changes nothing, and
        // none of these cases makes the bar clickable.
        switch (connectedState) {
            case -1:
                MyLog.warn(TAG, "XMPP服务已断开");
                setNewErroView(View.VISIBLE, false, R.string.net_error_disconnect);
                break;
            case 0:
                setNewErroView(View.GONE, false, R.string.net_error_connecting);
                break;
            case 1:
                setNewErroView(View.VISIBLE, false, R.string.net_error_connecting);
                break;
            case 2:
                setNewErroView(View.VISIBLE, false, R.string.net_error_other_login);
                ToolUtil.showLongToast(this, R.string.net_error_other_login);
                break;
        }
    }

    @Override
    public void onNetChange() {
        // Both branches hide the bar but make it clickable with the network error text; only the
        // no-network case also shows a toast.
        if (ToolUtil.getNetworkState(this) == 0) {
            ToolUtil.showLongToast(this, R.string.net_error_tip);
            setNewErroView(View.GONE, true, R.string.net_error_tip);
        } else {
            setNewErroView(View.GONE, true, R.string.net_error_tip);
        }
    }

    public void setNewErroView(int visibility, boolean isclick, int text) {
        mNetErrorView.setVisibility(visibility);
        mNetErrorView.setClickable(isclick);
        // A text of 0 keeps the current label, and any exception from the lookup is swallowed,
        // leaving the old text in place.
        if (text != 0)
            try {
                errorInfoTv.setText(getResources().getString(text));
            } catch (Exception e) {
            }
    }

}
