/*
 * Application subclass that holds app-wide state: at startup it initialises preferences, crash
 * reporting and photo support, and it exposes itself through a static instance. Server
 * configuration fetched over HTTP is copied into shared preferences, and those stored values then
 * drive the SIP talkback setup and the XMPP service start. A gesture-lock timer is restarted by
 * touch reports and re-checks every five minutes whether the unlock screen must be shown while the
 * app is in front. Logout and login conflicts both go through logout(), which stops messaging and
 * SIP, clears per-user preference keys and then calls MyActivityManager.removeAllActivity().
 */
package cn.sytalor.dc.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.lock.UnlockGesturePasswordActivity;
import cn.sytalor.dc.activity.login.LoginActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.lock.LockPatternUtils;
import cn.sytalor.dc.manager.MyActivityManager;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.DoctorJobType;
import cn.sytalor.dc.platform.GetAllConfigs;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;

import com.crashlytics.android.Crashlytics;
import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.manager.NitifierManager;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DoctorClientApplication extends HoriTalkbackApplication {

    /**
     * Message codes for loginConflictHandler: LOGIN_CONFLICT_INFO shows the toast, and
     * LOGIN_CONFLICT logs out and opens the login screen.
     */
    private static final int LOGIN_CONFLICT = 0x100;
    private static final int LOGIN_CONFLICT_INFO = 0x101;
    /**
     * Set in onCreate, so getInstance() returns null until the application object has been
     * created.
     */
    private static DoctorClientApplication mInstance;
    /**
     * Built for the account stored under USER_ACCOUNT at startup; resetLockInfo replaces it for
     * another account.
     */
    private LockPatternUtils mLockPatternUtils;
    public static boolean isDebuggable;

    /**
     * Timer state is static and shared by startVerify and stopVerify; isRunning keeps the single
     * TimerTask from being scheduled twice, which Timer would reject with IllegalStateException.
     */
    private static Timer timer;
    private static TimerTask timerTask;
    private static boolean isRunning;

    /**
     * Milliseconds since the epoch; isAllowToGetCode only reads this value, so it is updated from
     * outside this class.
     */
    public static long lastGetCodeTime = 0;//上次获取验证码时间

    public static boolean isAllowToGetCode() {//是否允许获取验证码
        // Allowed once more than 60,000 ms have passed: with a code requested at time t, a check
        // at t+59,000 returns false and one at t+61,000 returns true, and the initial 0 lets the
        // first check pass.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastGetCodeTime > 60 * 1000) {
            return true;
        }
        return false;
    }

    public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are initialised first because the LockPatternUtils constructor call below
        // reads USER_ACCOUNT through SharedPreferenceUtil.
        SharedPreferenceUtil.initPreference(this);

        mInstance = DoctorClientApplication.this;
        // True only when the FLAG_DEBUGGABLE bit is set in the application flags; it chooses
        // between Crashlytics and the local error handler below.
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        mLockPatternUtils = new LockPatternUtils(this, SharedPreferenceUtil.getString("USER_ACCOUNT",""));
        // Keeps the analytics SDK from catching crashes itself, so the default handler installed
        // by startExcpetionReportService receives them.
        MobclickAgent.setCatchUncaughtExceptions(false);
        startExcpetionReportService();
        if (!isDebuggable) {
            // Only non-debuggable builds send reports to Crashlytics, tagged with the SVN_REVISION
            // value read from the manifest meta-data.
            Fabric.with(this, new Crashlytics());
            try {
                Crashlytics.setString("SVN_REVISION", getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("SVN_REVISION"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            startExcpetionReportService();
        }
        PhotoUtils.init(this);
    }

    public static DoctorClientApplication getInstance() {
        return mInstance;
    }

    /**
     * Wraps a MyService in the MyErrorHandler singleton and installs it as the default handler for
     * uncaught exceptions on threads that have no handler of their own.
     */
    private void startExcpetionReportService() {
        MyService service = new MyService();
        MyErrorHandler instance = MyErrorHandler.getInstance();
        instance.init(getApplicationContext(), service);
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    /**
     * Returns an empty string when no account is stored, which also makes the gesture-lock
     * preference key below account-independent.
     */
    public String getUserAccount() {
        return SharedPreferenceUtil.getString("USER_ACCOUNT", "");
    }

    public String getFilesUplodUrl() {
        // The path is appended to whatever fileServerUrl bundleConfigsData or getConfigsData last
        // stored, so the URL is only complete after the configuration request has succeeded.
        return SharedPreferenceUtil.getString("fileServerUrl","") + "/fms/filesUpload";
    }

    public String getImagesUplodUrl() {
        return SharedPreferenceUtil.getString("fileServerUrl","") + "/fms/imagesUpload";
    }

    // 提供统一的退出方式，清除部分参数信息
    public void logout() {

        // 会话隔离，停止消息服务
        Intent exitIntent = new Intent("cn.sytalor.dc.action.SHUTDOWN_XMPP");
        // The broadcast is delivered asynchronously, so the XMPP service may still be shutting
        // down while the keys below are cleared.
        sendBroadcast(exitIntent);

        // Clearing the token ends the session; the saved password survives only when REMEMBER_PWD
        // is true.
        SharedPreferenceUtil.putString("TOKEN", "");

        // 记住密码
        if (!SharedPreferenceUtil.getBoolean("REMEMBER_PWD", false)) {
            SharedPreferenceUtil.putString("PASSWORD", "");
        }
        
        SharedPreferenceUtil.putString("outerTalkbackSipAccount", "");
        SharedPreferenceUtil.putString("outerTalkbackSipPassword", "");
        // 清除其他退出不互通的存储
        SharedPreferenceUtil.putString("USER_ID", "");
        SharedPreferenceUtil.putString("MOBILE", "");
        SharedPreferenceUtil.putString("USER_ACCOUNT", "");
        SharedPreferenceUtil.putString("USER_AVATAR_URL", "");

        SharedPreferenceUtil.putBoolean("IS_REGISTER",false);
        // Fetch timestamps are reset to the epoch string and the refresh times below to 0, rather
        // than removed.
        SharedPreferenceUtil.putString("GET_USER_INFO_TIME", "1970-01-01 00:00:00");

        SharedPreferenceUtil.putString("NAME", "");
        SharedPreferenceUtil.putString("recommendCode", "");
        SharedPreferenceUtil.putString("NICKNAME", "");
        SharedPreferenceUtil.putString("GENDER", "");
        SharedPreferenceUtil.putString("BIRTHDAY", "");
        SharedPreferenceUtil.putString("MOBILE", "");
        SharedPreferenceUtil.putString("SFZH", "");

        SharedPreferenceUtil.putString("AUTH_STATE", "3");
        SharedPreferenceUtil.putBoolean("IS_SAVE",false);
        SharedPreferenceUtil.putString("DESCRIPTION", "");
        SharedPreferenceUtil.putString("EXPERT_AREA", "");
        SharedPreferenceUtil.putString("HOSPITAL_NAME", "");
        SharedPreferenceUtil.putString("ZY_TYPE", "");
        SharedPreferenceUtil.putString("ZY_TYPE_TEXT", "");
        SharedPreferenceUtil.putString("TITLE", "");
        SharedPreferenceUtil.putString("TITLE_TEXT", "");
        SharedPreferenceUtil.putString("statusStr", "");
        SharedPreferenceUtil.putString("failReason", null);

        SharedPreferenceUtil.putString("GET_USER_RELATIVE_INFO_TIME","1970-01-01 00:00:00");

        SharedPreferenceUtil.putLong("LAST_CHECK_UPDATE_TIME",0);
        SharedPreferenceUtil.putLong("AVATAR_REFRESH_TIME",0);

        SharedPreferenceUtil.putString("outerTalkbackSipAccount", "");
        SharedPreferenceUtil.putString("outerTalkbackSipPassword", "");
		
        // 会话隔离，清除sip登陆，停止sip服务,清除通知
        if (null != sipService) {
            // sipService is an inherited field and is stopped only when it is set.
            sipService.stopSelf();
        }
        if (HoriTalkbackApplication.isInited()) {
            // The door notification is cancelled only when talkback is initialised; talkback state
            // is then reset and the base engine halted.
            NitifierManager.getInstance(this).cancelNotifiDoor();
        }
        HoriTalkbackApplication.reset();
        BaseEngine.haltBaseEngine();

        // Activities are removed last, after all session state has been cleared.
        MyActivityManager.removeAllActivity();
    }

    /**
     * 启动消息服务连接
     */
    public void startXMPP() {
        Intent intent = new Intent(this, XMPPService.class);
        // This action string pairs with the SHUTDOWN_XMPP broadcast that logout sends.
        intent.setAction("cn.sytalor.dc.action.BOOTUP_XMPP");
        startService(intent);
    }


    /**
     * Created with the no-argument constructor, so messages run on the thread whose looper was
     * current when the application object was built.
     */
    private Handler loginConflictHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_CONFLICT:
                    // logout() runs before the login screen is launched; FLAG_ACTIVITY_NEW_TASK is
                    // needed because startActivity is called from the application context, not an
                    // activity.
                    DoctorClientApplication.this.logout();
                    Intent intent = new Intent(DoctorClientApplication.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case LOGIN_CONFLICT_INFO:
                    String showText = getResources().getString(R.string.toast_already_login_other_where);
                    ToolUtil.showLongToast(getApplicationContext(), showText);
                    break;
                default:
                    break;
            }
        }
    };

    public void dealLoginConflict() {// 登录冲突时先提示，2秒后退出到登录界面
        // The toast message is queued immediately and the logout 2000 ms later, so the user sees
        // the reason before being sent to login.
        loginConflictHandler.sendEmptyMessage(LOGIN_CONFLICT_INFO);
        loginConflictHandler.sendEmptyMessageDelayed(LOGIN_CONFLICT, 2000);
    }

    public boolean m_bKeyRight = true;

    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    /**
     * Time in ms of the last setLastTouchTime call; 0 means no touch recorded since start or since
     * resetLastTouchTime.
     */
    long lastTimeMillis = 0;

    public void setLastTouchTime() {

        // The first touch starts the timer, and a touch within 300,000 ms (five minutes) of the
        // previous one restarts the countdown; for example, touches at 0 s and 120 s move the next
        // check to 420 s, while a longer gap leaves the running timer alone.
        long currentTimeMillis = System.currentTimeMillis();

        if (lastTimeMillis == 0) {
            startVerify();
        } else {

            if (currentTimeMillis - lastTimeMillis < 300000) {
                stopVerify();
                startVerify();
            }

        }
        lastTimeMillis = currentTimeMillis;
    }

    public void resetLastTouchTime() {
        lastTimeMillis = 0;
    }

    public void verify() {
        // The unlock screen opens only when the gesture lock is on, this package owns the top task
        // and UnlockGesturePasswordActivity.IS_SHOW is false, which prevents a second copy from
        // stacking.
        if (isGesturePwdOn()) {
            boolean isRunningForeground = isRunningForeground(getApplicationContext());
            if (isRunningForeground) {
                if (!UnlockGesturePasswordActivity.IS_SHOW) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), UnlockGesturePasswordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        }

    }


    /**
     * Moves the timer callback onto this handler's thread, because Timer runs tasks on its own
     * background thread and verify() starts an activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            verify();
        }
    };

    public void startVerify() {
        if (isGesturePwdOn()) {
            // A cancelled Timer or TimerTask cannot be reused, so stopVerify nulls both and this
            // builds fresh ones on demand.
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                    }
                };
            }

            if (!isRunning) {
                // First check after 300,000 ms, then every 300,000 ms until stopVerify.
                timer.schedule(timerTask, 300000, 300000);
                isRunning = true;
            }
        }
    }


    /**
     * Static, so it clears the shared timer whichever caller started it; cancel() also drops tasks
     * that have not run yet.
     */
    public static void stopVerify() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        isRunning = false;
    }


    public boolean isGesturePwdOn() {
        // The flag is stored per account by prefixing the current USER_ACCOUNT value, so each
        // account keeps its own setting.
        return SharedPreferenceUtil.getBoolean(getUserAccount() + "_IS_GESTURE_PWD_ON", false);
    }

    public void setGesturePwdOn(boolean isGesturePwdOn) {
        SharedPreferenceUtil.putBoolean(getUserAccount() + "_IS_GESTURE_PWD_ON", isGesturePwdOn);
    }


    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task; getRunningTasks(1) returns at most one
        // entry.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // Matches only when the top activity belongs to this application's package.
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }

        return false;
    }

    public void initDoctorJobType(Activity context) {
        // The cache is written only on success with a parsable body; failures and a null parse
        // leave any earlier cached list unchanged.
        AsyncHttpClientUtils httpClientUtils = new AsyncHttpClientUtils(context,
                null,false, null);
        DoctorJobType doctorJobType = new DoctorJobType();
        httpClientUtils.httpPost(null, "/hrs/servlet/searchZyTypeObjecList",
                doctorJobType);
        httpClientUtils
                .setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

                    @Override
                    public void onResult(boolean isSucceed, String json, AsyncHttpClientUtils.PagingResult paging) {

                        if (isSucceed) {

                            DoctorJobType.DoctorTypesResponse response = (DoctorJobType.DoctorTypesResponse) GsonUtil.json2bean(json, DoctorJobType.DoctorTypesResponse.class);
                            if (response == null) {
                                return;
                            }
                            List<DoctorJobType.DoctorType> listData = response.getList();
                            // Saved under the name "DoctorJobType"; the cast requires the list
                            // returned by getList to be Serializable.
                            FileCache.getInstance().saveObject((Serializable) listData,"DoctorJobType");
                        }
                    }

                });
    }

    public void initConfigsData(Context context) {
        // initConfigsData and onlyinitConfigsData send the same request and differ only in the
        // handler: this one calls bundleConfigsData, which also starts talkback and XMPP.
        AsyncHttpClientUtils httpClientUtils = new AsyncHttpClientUtils(context,
                null,false, null);
        GetAllConfigs doctorJobType = new GetAllConfigs();
        httpClientUtils.httpPost(null, "/uums/servlet/getAllConfigsServlet",
                doctorJobType);
        httpClientUtils
                .setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

                    @Override
                    public void onResult(boolean isSucceed, String json,
                                         AsyncHttpClientUtils.PagingResult paging) {
                        if (isSucceed) {

                            GetAllConfigs.GetAllConfigsResponse rsp = (GetAllConfigs.GetAllConfigsResponse)
                                    GsonUtil.json2bean(json,GetAllConfigs.GetAllConfigsResponse.class);

                            if (rsp != null) {
                                bundleConfigsData(rsp);
                            } else {
                                MyLog.info(TAG, "暂无服务器配置信息");
                            }
                        } else {
                            MyLog.info(TAG, "获取服务器配置信息出错！");
                        }
                    }

                });
    }

    /**
     * 获取服务器配置信息,但是不启动SIP服务
     * @param context
     */
    public void onlyinitConfigsData(Context context) {
        AsyncHttpClientUtils httpClientUtils = new AsyncHttpClientUtils(context,
                null,false, null);
        GetAllConfigs doctorJobType = new GetAllConfigs();
        httpClientUtils.httpPost(null, "/uums/servlet/getAllConfigsServlet",
                doctorJobType);
        httpClientUtils
                .setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

                    @Override
                    public void onResult(boolean isSucceed, String json,
                                         AsyncHttpClientUtils.PagingResult paging) {
                        if (isSucceed) {

                            GetAllConfigs.GetAllConfigsResponse rsp = (GetAllConfigs.GetAllConfigsResponse)
                                    GsonUtil.json2bean(json,GetAllConfigs.GetAllConfigsResponse.class);

                            if (rsp != null) {
                                // getConfigsData stores the same values as bundleConfigsData but
                                // starts no service.
                                getConfigsData(rsp);
                            } else {
                                MyLog.info(TAG, "暂无服务器配置信息");
                            }
                        } else {
                            MyLog.info(TAG, "获取服务器配置信息出错！");
                        }
                    }

                });
    }

    private void bundleConfigsData(GetAllConfigs.GetAllConfigsResponse rsp) {
        // Runs inside the request callback: it stores talkback credentials and server endpoints,
        // then starts SIP and XMPP, which read those values back from preferences.
        List<GetAllConfigs.Account> accounts = rsp.getAccounts();

        String loginAccount = SharedPreferenceUtil.getString("USER_ACCOUNT", "");


        if (null != accounts && accounts.size() > 0) {
            for (GetAllConfigs.Account account : accounts) {
                // Only talkback entries whose register account equals the logged-in USER_ACCOUNT
                // are used; if several match, the last one's device credentials are kept.
                if (account.getServiceCode().equals("talkback")) {
                    if (loginAccount.equals(account.getRegisterAccount())) {
                        SharedPreferenceUtil.putString("outerTalkbackSipAccount", account.getDeviceAccount());
                        SharedPreferenceUtil.putString("outerTalkbackSipPassword", account.getDevicePassword());
                    }
                }
            }
        }

		/* 存储服务器配置信息*/
        List<GetAllConfigs.ServerConfig> serverConfigs = rsp.getServerConfigs();

        if (null != serverConfigs && serverConfigs.size() > 0) {
            for (GetAllConfigs.ServerConfig serverConfig : serverConfigs) {

                // Unknown keys are ignored; known keys are copied into the preference names read
                // by startTalkback, XMPP and the upload URLs, and the two port values go through
                // Integer.parseInt, which throws NumberFormatException on non-numeric text.
                if (serverConfig.getKey().equals("outerOpenfireIp")) {
                    SharedPreferenceUtil.putString("xmpp_server", serverConfig.getValue());
                } else if (serverConfig.getKey().equals("outerOpenfirePort")){
                    SharedPreferenceUtil.putInt("xmpp_port", Integer.parseInt(serverConfig.getValue()));
                } else if (serverConfig.getKey().equals("outerTalkbackSipIp")) {
                    SharedPreferenceUtil.putString("outerTalkbackSipIp", serverConfig.getValue());
                } else if (serverConfig.getKey().equals("outerTalkbackSipPort")) {
                    SharedPreferenceUtil.putInt("outerTalkbackSipPort", Integer.parseInt(serverConfig.getValue()));
                } else if (serverConfig.getKey().equals("outerTalkbackSipDomain")) {
                    SharedPreferenceUtil.putString("outerTalkbackSipDomain", serverConfig.getValue());
                } else if (serverConfig.getKey().equals("fileServerUrl")) {
                    SharedPreferenceUtil.putString("fileServerUrl", serverConfig.getValue());
                }
            }
        }
        MyLog.info(TAG, "获取完服务器配置，启动对讲服务！");
        startTalkback();
        // Reached through getInstance(), which is this same object once onCreate has run.
        getInstance().startXMPP();
    }


    private void getConfigsData(GetAllConfigs.GetAllConfigsResponse rsp) {
        // Same storage steps as bundleConfigsData, without starting talkback or XMPP, so a change
        // to one should be mirrored in the other.
        List<GetAllConfigs.Account> accounts = rsp.getAccounts();

        String loginAccount = SharedPreferenceUtil.getString("USER_ACCOUNT", "");


        if (null != accounts && accounts.size() > 0) {
            for (GetAllConfigs.Account account : accounts) {
                if (account.getServiceCode().equals("talkback")) {
                    if (loginAccount.equals(account.getRegisterAccount())) {
                        SharedPreferenceUtil.putString("outerTalkbackSipAccount", account.getDeviceAccount());
                        SharedPreferenceUtil.putString("outerTalkbackSipPassword", account.getDevicePassword());
                    }
                }
            }
        }

		/* 存储服务器配置信息*/
        List<GetAllConfigs.ServerConfig> serverConfigs = rsp.getServerConfigs();

        if (null != serverConfigs && serverConfigs.size() > 0) {
            for (GetAllConfigs.ServerConfig serverConfig : serverConfigs) {

                if (serverConfig.getKey().equals("outerOpenfireIp")) {
                    SharedPreferenceUtil.putString("xmpp_server", serverConfig.getValue());
                } else if (serverConfig.getKey().equals("outerOpenfirePort")){
                    SharedPreferenceUtil.putInt("xmpp_port", Integer.parseInt(serverConfig.getValue()));
                } else if (serverConfig.getKey().equals("outerTalkbackSipIp")) {
                    SharedPreferenceUtil.putString("outerTalkbackSipIp", serverConfig.getValue());
                } else if (serverConfig.getKey().equals("outerTalkbackSipPort")) {
                    SharedPreferenceUtil.putInt("outerTalkbackSipPort", Integer.parseInt(serverConfig.getValue()));
                } else if (serverConfig.getKey().equals("outerTalkbackSipDomain")) {
                    SharedPreferenceUtil.putString("outerTalkbackSipDomain", serverConfig.getValue());
                } else if (serverConfig.getKey().equals("fileServerUrl")) {
                    SharedPreferenceUtil.putString("fileServerUrl", serverConfig.getValue());
                }
            }
        }
    }

    public void startTalkback() {
        Log.e("err","重启sip服务");
        // Does nothing while talkback is already initialised, so settings stored after that point
        // are not applied.
        if (!HoriTalkbackApplication.isInited()) {

            if (!isDebuggable) {
                // Records the endpoint values with Crashlytics so crash reports show the
                // configuration in use.
                Crashlytics.setString("xmpp_server", SharedPreferenceUtil.getString("xmpp_server", ""));
                Crashlytics.setInt("xmpp_port", SharedPreferenceUtil.getInt("xmpp_port", 0));
                Crashlytics.setString("outerTalkbackSipIp", SharedPreferenceUtil.getString("outerTalkbackSipIp", ""));
                Crashlytics.setInt("outerTalkbackSipPort", SharedPreferenceUtil.getInt("outerTalkbackSipPort", 0));
                Crashlytics.setString("outerTalkbackSipDomain", SharedPreferenceUtil.getString("outerTalkbackSipDomain", ""));
                Crashlytics.setString("outerTalkbackSipAccount", SharedPreferenceUtil.getString("outerTalkbackSipAccount", ""));
                Crashlytics.setString("fileServerUrl", SharedPreferenceUtil.getString("fileServerUrl", ""));
            }

            String account = SharedPreferenceUtil.getString("outerTalkbackSipAccount", "");
            String password = SharedPreferenceUtil.getString("outerTalkbackSipPassword", "");

            // If either SIP credential is missing, both fall back to the login account and
            // password, so the pair always comes from one source.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
                account = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
                password = SharedPreferenceUtil.getString("PASSWORD", "");
            }
            MyLog.info(TAG, "SIP账号:" + account);
            // The password is masked in the log; only whether it is present shows.
            MyLog.info(TAG, "SIP密码:" + (TextUtils.isEmpty(password) ? "" : "******"));
            //设置sip
            String domain = SharedPreferenceUtil.getString("outerTalkbackSipDomain", "");
            String proxy = SharedPreferenceUtil.getString("outerTalkbackSipIp", "");
            // The port defaults to 5060 when none has been stored, and it is copied into
            // HoriConstants as a string.
            int port = SharedPreferenceUtil.getInt("outerTalkbackSipPort", 5060);
            HoriConstants.sps_sip_account_password = password;
            HoriConstants.sps_sip_account_username = account;
            HoriConstants.sps_sip_proxy = proxy;
            HoriConstants.sps_user_domain = domain;
            HoriConstants.sps_proxy_port = String.valueOf(port);
            HoriConstants.saveSipSetting();
            HoriTalkbackApplication.init();
        }
    }


    public void resetLockInfo(String account) {
        // Replaces the lock helper so gesture data is read for the given account instead of the
        // one loaded at startup.
        mLockPatternUtils = new LockPatternUtils(this, account);
    }

}
