/*
 * Runs as a sticky background service base that does not support binding. It posts status-bar
 * notifications for system messages and for chat messages from each sender. onCreate sets up the
 * wake lock, the notification manager, a reusable chat intent and a receiver for the clear-all
 * broadcast, so those must exist before subclasses call notifySystemMessage or notifyMessage. Both
 * notify paths share two maps keyed by title or sender JID: one counts messages for the
 * notification number, the other gives each key a stable notification ID so a new message replaces
 * the earlier one instead of stacking.
 */
package cn.sytalor.dc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import roboguice.service.RoboService;

public abstract class BaseService extends RoboService
{
    /**
     * Broadcast action that makes the registered receiver cancel every notification this service
     * posted.
     */
    public static final String CLEAR_ALL_NOTIFICATION = "cn.sytalor.dc.action.CLEAR_ALL_NOTIFICATION";
    private static final String APP_NAME = "cn.sytalor.dc.android";
    private static final String TAG = BaseService.class.getSimpleName();
    /**
     * Longest message prefix a ticker keeps before constructTicker cuts it and appends " [...]".
     */
    private static final int MAX_TICKER_MSG_LEN = 50;
    
    // Notifactions
    protected static int SERVICE_NOTIFICATION = 1;
    
    /**
     * Keeps the CPU running only while a notification is built and posted; each notify path
     * acquires and then releases it.
     */
    protected PowerManager.WakeLock mWakeLock;
    
    // Receivers
    private BroadcastReceiver clearNotificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            
            if (BaseService.CLEAR_ALL_NOTIFICATION.equals(intent.getAction()))
            {
                clearAllNotification();
                
            }
        }
    };
    private NotificationManager mNotificationManager;
    /**
     * One chat intent reused for every message notification; setMessageNotification rewrites its
     * data and extras each time and hands the PendingIntent a copy.
     */
    private Intent mNotificationIntent;
    /**
     * Built by setMessageNotification and posted by notifyMessage right after, so it only holds
     * meaning between those two calls.
     */
    private Notification mNotification;
    /**
     * Messages seen per title or sender JID, shown as the notification number once above one; only
     * resetNotificationCounter removes an entry.
     */
    private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
    /**
     * Notification ID per title or sender JID, so later messages for the same key replace the
     * shown notification; emptied by clearAllNotification.
     */
    private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
    /**
     * Incremented before use, so the first key gets 3 and the next 4; it is never reset, so keys
     * added after a clear still get fresh IDs.
     */
    private int mLastNotificationId = 2;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }
    
    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
        
        // Must run before any notify call, since both paths use the manager and the chat intent
        // created here.
        addNotificationMGR();

        // 清除所有通知
        registerReceiver(clearNotificationReceiver, new IntentFilter(
                CLEAR_ALL_NOTIFICATION));
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(clearNotificationReceiver);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Asks the system to recreate the service after it is killed; the intent is not read here,
        // which matters because a restart may deliver null.
        return START_STICKY;
    }
    
    private void addNotificationMGR()
    {
        // *********************************************
        // notification manager
        // *********************************************
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        mNotificationIntent = new Intent(this, ChatActivity.class);
    }
    
    /**
     * 系统消息通知
     * 
     * @param title
     *            通知标题
     * @param content
     *            通知内容
     */
    protected void notifySystemMessage(String title, String content, Intent intent)
    {
        // Held across the preference reads and posting, and released at the end whether or not
        // notifications are enabled.
        mWakeLock.acquire();
        
        boolean notify = SharedPreferenceUtil.getBoolean("IS_NOTIFY_ON", true);
        if (notify)
        {
            // Per-title count: the first message stores 1, the third stores 3, and the count
            // survives across calls.
            int mNotificationCounter = 0;
            if (mNotificationCount.containsKey(title))
                mNotificationCounter = mNotificationCount.get(title);
            mNotificationCounter++;
            mNotificationCount.put(title, mNotificationCounter);
            String ticker = "";
            // With "TICKER" on, which is the default, the ticker shows the title plus a shortened
            // message; otherwise it shows only the title.
            boolean tick = SharedPreferenceUtil.getBoolean("TICKER", true);
            if (tick)
                ticker = constructTicker(title, content);
            else
                ticker = title;
            
            Notification notification = new Notification(R.drawable.ic_launcher,
                    ticker, System.currentTimeMillis());
            
            // Sets the flag on the caller's own intent object, so an existing instance of the
            // target activity is reused and those above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // Request code 0 with FLAG_UPDATE_CURRENT: an equal intent that already has a
            // PendingIntent gets its extras replaced by these.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            notification.setLatestEventInfo(this, title, content, contentIntent);
            // No number is shown for a single message; it appears from the second message on.
            if (mNotificationCounter > 1)
                notification.number = mNotificationCounter;
            
            // Assigned rather than ORed, so any earlier flags are reset before setLEDNotification
            // adds FLAG_SHOW_LIGHTS.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            
            setLEDNotification(notification);
            // Only a starting value; both branches below overwrite it.
            int id = SERVICE_NOTIFICATION;
            if (mNotificationId.containsKey(title))
            {
                id = mNotificationId.get(title);
            }
            else
            {
                mLastNotificationId++;
                id = mLastNotificationId;
                mNotificationId.put(title, id);
            }
            mNotificationManager.notify(id, notification);
            
        }
        mWakeLock.release();
        
    }
    
    /**
     * 用户消息通知
     * 
     * @param fromJid
     * @param fromUserName
     * @param message
     * @param serviceLogId
     * @param serviceLogType
     * @param showNotification
     */
    protected void notifyMessage(String fromJid, String fromUserName, String message,
            String serviceLogId, String serviceLogType, boolean showNotification)
    {
        // When showNotification is false, nothing runs, not even the wake lock.
        if (showNotification)
        {
            mWakeLock.acquire();
            boolean notify = SharedPreferenceUtil.getBoolean("IS_NOTIFY_ON", true);
            if (notify)
            {
                setMessageNotification(fromJid, fromUserName, message, serviceLogId,
                        serviceLogType);
                setLEDNotification(mNotification);
                int id = SERVICE_NOTIFICATION;
                // Same keyed ID scheme as for system messages, and the same map; a title equal to
                // a JID would therefore share one notification.
                if (mNotificationId.containsKey(fromJid))
                {
                    id = mNotificationId.get(fromJid);
                }
                else
                {
                    mLastNotificationId++;
                    id = mLastNotificationId;
                    mNotificationId.put(fromJid, id);
                }
                mNotificationManager.notify(id, mNotification);
                
            }
            mWakeLock.release();
        }
    }
    
    private void setMessageNotification(String fromJid, String fromUserName,
            String message, String serviceLogId, String serviceLogType)
    {
        // Add notification to the notificationmanager
        int mNotificationCounter = 0;
        if (mNotificationCount.containsKey(fromJid))
            mNotificationCounter = mNotificationCount.get(fromJid);
        mNotificationCounter++;
        mNotificationCount.put(fromJid, mNotificationCounter);
        
        String notificationTitle = "";
        // A null or empty display name falls back to the raw JID as the title.
        if (fromUserName != null && fromUserName.length() != 0)
        {
            notificationTitle = fromUserName;
            
        }
        else
        {
            notificationTitle = fromJid;
        }
        
        String notificationText = null;
        String ticker = null;
        boolean tick = SharedPreferenceUtil.getBoolean("TICKER", true);
        if (tick)
            ticker = constructTicker(notificationTitle, message);
        else
            ticker = notificationTitle;
        notificationText = message;
        
        mNotification = new Notification(R.drawable.ic_launcher, ticker,
                System.currentTimeMillis());
        // Makes the JID the intent data, so intents for different senders are unequal and each
        // sender keeps its own PendingIntent under FLAG_UPDATE_CURRENT.
        Uri userNameUri = Uri.parse(fromJid);
        // This single intent is reused on every call, so the extras put earlier are cleared before
        // they are written again here.
        mNotificationIntent.replaceExtras((Bundle) null);
        mNotificationIntent.setData(userNameUri);
        mNotificationIntent.putExtra("alias", fromUserName);
        // A JID containing "@conference." marks a group chat, and the display name doubles as the
        // room name.
        if (fromJid.indexOf("@conference.") != -1)
        {
            mNotificationIntent.putExtra("fromGroupChat", true);
            mNotificationIntent.putExtra("chatRoomName", fromUserName);
        }
        // Without a service log, both extras hold the literal text "null" and service_status is
        // left out; with one, service_status is "1".
        if (serviceLogId == null)
        {
            mNotificationIntent.putExtra("service_id", "null");
            mNotificationIntent.putExtra("service_type", "null");
        }
        else
        {
            mNotificationIntent.putExtra("service_id", serviceLogId);
            mNotificationIntent.putExtra("service_type", serviceLogType);
            mNotificationIntent.putExtra("service_status", "1");
        }
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // each notification gets a copy: the one intent changes again with the next message
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(mNotificationIntent), PendingIntent.FLAG_UPDATE_CURRENT);
        
        mNotification.setLatestEventInfo(this, notificationTitle, notificationText,
                contentIntent);
        if (mNotificationCounter > 1)
            mNotification.number = mNotificationCounter;
        
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }
    
    /**
     * Returns user, a colon, a line break, then the message cut at its first line break or at 50
     * chars: "hi\nthere" gives "hi [...]", and an 80-char single line keeps 50 chars plus "
     * [...]".
     */
    private String constructTicker(String user, String message)
    {
        int idx = message.indexOf('\n');
        if (idx < 0)
            idx = 0;
        if (idx > MAX_TICKER_MSG_LEN || (idx == 0 && message.length() > MAX_TICKER_MSG_LEN))
        {
            idx = MAX_TICKER_MSG_LEN;
        }
        // If idx is still 0 here, the message is at most 50 chars and is kept whole.
        if (idx > 0)
            message = message.substring(0, idx) + " [...]";
        return user + ":" + '\n' + message;
    }
    
    /**
     * Adds a green LED that blinks 300 ms on and 1000 ms off when "warn_led" is on, which is the
     * default. It ORs into flags, so it must run after flags is assigned.
     */
    private void setLEDNotification(Notification notification)
    {
        // Configure LED Notifictation
        boolean LeDOn = SharedPreferenceUtil.getBoolean("warn_led", true);
        if (LeDOn)
        {
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
    }
    
    /**
     * Clears only the count, so the next message for this JID shows no number; its notification ID
     * stays mapped.
     */
    public void resetNotificationCounter(String Jid)
    {
        this.mNotificationCount.remove(Jid);
    }
    
    /**
     * Cancels only if an ID was assigned, and keeps the mapping, so a later message reuses the
     * same ID.
     */
    public void clearNotification(String Jid)
    {
        int id;
        if (mNotificationId.containsKey(Jid))
        {
            id = mNotificationId.get(Jid);
            mNotificationManager.cancel(id);
            
        }
    }
    
    /**
     * Emptying the ID map makes later messages take new IDs, while the message counters stay as
     * they were.
     */
    public void clearAllNotification()
    {
        mNotificationId.clear();
        mNotificationManager.cancelAll();
    }
    
    public interface BackPressHandler
    {
        public void activityOnPause();
        
        public void activityOnResume();
    }
    
}
