/*
 * Android service that owns one XMPP session through a Smack wrapper and keeps it alive. Login
 * runs on a background thread, and connecting, success and failure states are posted to the main
 * thread and reported to one registered listener. A failure that is not a user logout schedules a
 * reconnect alarm whose delay doubles up to a cap. Chat, roster and group calls from bound clients
 * are forwarded to the wrapper. Media messages are first written to the local chat table, then
 * uploaded; the upload listeners either send the returned server path or mark the message failed.
 * Incoming messages play a sound, vibrate and post notifications when the app is not in front.
 */
package cn.sytalor.dc.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.dc.R;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.ChatDBUpdate;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.db.helper.DBOptionHelper;
import cn.sytalor.dc.db.helper.FamilyManagementDBHelper;
import cn.sytalor.dc.platform.FilesUploadResult;
import cn.sytalor.dc.platform.ImagesUploadResult;
import cn.sytalor.dc.platform.bean.MucMember;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.receiver.XMPPReceiver;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.util.UploadUtil;
import cn.sytalor.dc.xmpp.AsmackException;
import cn.sytalor.dc.xmpp.Smack;
import cn.sytalor.dc.xmpp.XMPPConnectionStatusListener;
import cn.sytalor.dc.xmpp.XmppUtil;

import com.google.inject.Inject;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * XMPPReceiver calls onNetChange on every instance in its listener list, which onCreate joins and
 * onDestroy leaves.
 */
public class XMPPService extends BaseService implements XMPPReceiver.NetChangeChangeListener, BaseService.BackPressHandler {

	/**
	 * Reason strings passed to connectionFailed. Only LOGOUT is special-cased: it cancels the
	 * reconnect alarm and is not reported to the status listener. The others are reported and may
	 * schedule a retry.
	 */
	public static final String NETWORK_ERROR = "network error";
	public static final String LOGOUT = "logout";
	public static final String PONG_TIMEOUT = "pong timeout";
	public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";
	public static final String LOGIN_FAILED = "login failed";

	/**
	 * Action of the broadcast that the reconnect alarm fires; ReconnectAlarmReceiver is registered
	 * for it in onCreate.
	 */
	private static final String RECONNECT_ALARM = "cn.sytalor.dc.android.XMPP_RECONNECT_ALARM";
	/**
	 * Distinct what-codes handled by mHandler, each mapped to a toast.
	 */
	private static final int NETWORK_ERROR_CODE = 0x90003;
	private static final int UPLOAD_VIDEO_FAILD_CODE = 0x90000;
	private static final int UPLOAD_VOICE_FAILD_CODE = 0x90001;
	private static final int UPLOAD_PICTURE_FAILD_CODE = 0x90002;

	public static final String TAG = XMPPService.class.getSimpleName();

	/**
	 * Current session. It is null before the first login and after disconnect, and it is replaced
	 * by the login thread once a new Smack is built. Most wrapper methods dereference it without a
	 * null check, so they need a session.
	 */
	private Smack mSmack;
	private IBinder mBinder = new XMPPBinder();
	/**
	 * Single slot, so a second registration replaces the first.
	 */
	private XMPPConnectionStatusListener mConnectionStatusCallback;
	private Handler mMainHandler = new Handler();
	/**
	 * Non-null while a login attempt runs, and Login refuses to start another while it is set. The
	 * thread compares itself with this field to learn whether disconnect or a newer attempt has
	 * superseded it.
	 */
	private Thread mConnectingThread;
	/**
	 * The states set in this class are 1 while logging in, 0 after success and -1 after any
	 * failure or logout; postOtherLogin reports 2 to the listener without storing it.
	 * ReconnectAlarmReceiver only logs in again when the value is -1.
	 */
	private int mConnectedState = -1; // 1：登陆中；0：登陆成功；*：登陆失败

	/**
	 * Seconds until the next reconnect alarm. Each scheduled retry doubles it up to
	 * RECONNECT_MAXIMUM, and a successful login resets it: 30, 60, 120, 240, 480, then 600 from
	 * then on.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;
	private Intent reconnectAlarmIntent = new Intent(RECONNECT_ALARM);
	/**
	 * Built once in onCreate with request code 0 and FLAG_UPDATE_CURRENT. Setting and cancelling
	 * the alarm both use this same object, so a cancel removes whatever retry is pending.
	 */
	private PendingIntent reconnectAlarmPadingIntent;
	private BroadcastReceiver reconnectAlarmReceiver = new ReconnectAlarmReceiver();
	private static final int RECONNECT_AFTER = 30;
	private static final int RECONNECT_MAXIMUM = 10 * 60; // 最大重连间隔

	private ActivityManager mActivityManager;
	private Vibrator mVibrator;
	@Inject
	DBOptionHelper dbOptionHelper;

	@Inject
	FamilyManagementDBHelper familyManagementDBHelper;

	/**
	 * Chat partners whose clients are bound with their JID as the intent data. newMessage passes
	 * "not bound" as the last argument of notifyMessage.
	 */
	private HashSet<String> mIsBoundTo = new HashSet<String>();

	/**
	 * One uploader per media kind, so each gets its own listener, and that listener decides which
	 * Smack send call follows a finished upload.
	 */
	UploadUtil voicesUploadUtil = new UploadUtil();
	UploadUtil videosUploadUtil = new UploadUtil();
	UploadUtil imagesUploadUtil = new UploadUtil();

	/**
	 * Prepared in onCreate with the default notification sound and released in onDestroy. The
	 * message handlers only call start() when it is not already playing.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Returns null when no session exists.
	 */
	public Smack getSmack() {
		return mSmack;
	}

	public void setSmack(Smack smack) {
		mSmack = smack;
	}

	public void registerConnectionStatusCallback(XMPPConnectionStatusListener callBack) {
		mConnectionStatusCallback = callBack;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	/**
	 * In-process binder: clients call getService() and then invoke service methods directly.
	 */
	public class XMPPBinder extends Binder {
		public XMPPService getService() {
			return XMPPService.this;
		}
	}

	/**
	 * Records which chat screen is bound. A bare id without "@" gets the server domain appended,
	 * e.g. "1001" becomes "1001@" plus the service name. That needs a live connection, so nothing
	 * is recorded unless authenticated.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");

		String chatPartner = intent.getDataString();
		if ((chatPartner != null) && isAuthenticated()) {
			if (chatPartner.indexOf("@") == -1) {
				chatPartner += "@" + mSmack.getXMPPConnection().getServiceName();
			}
			mIsBoundTo.add(chatPartner);
		}

		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "onRebind");
		super.onRebind(intent);

		String chatPartner = intent.getDataString();
		// Unlike onBind, the data string is added as given, with no domain appended and no
		// authentication check.
		if (chatPartner != null)
			mIsBoundTo.add(chatPartner);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");

		String chatPartner = intent.getDataString();
		if (chatPartner != null)
			mIsBoundTo.remove(chatPartner);

		// Returning true makes the system call onRebind, not onBind, when a client binds again
		// with the same intent.
		return true;
	}

	/**
	 * Registers every receiver and listener that onDestroy later removes. The pending intent must
	 * exist before connectionFailed can set or cancel the alarm.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		XMPPReceiver.mListeners.add(this);
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		reconnectAlarmPadingIntent = PendingIntent.getBroadcast(this, 0, reconnectAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		registerReceiver(reconnectAlarmReceiver, new IntentFilter(RECONNECT_ALARM));

		registerReceiver(exitBroadcastReceiver, new IntentFilter("cn.sytalor.dc.action.SHUTDOWN_XMPP"));

		registerReceiver(updateAvatarBroadcastReceiver, new IntentFilter("cn.sytalor.dc.action.UPDATE_AVATAR"));
		registerReceiver(updateGroupBroadcastReceiver, new IntentFilter("cn.sytalor.dc.action.UPDATE_GROUP"));
		voicesUploadUtil.setOnUploadProcessListener(new VoiceUploadListener()); // 设置监听器监听上传状态
		videosUploadUtil.setOnUploadProcessListener(new VideoUploadListener()); // 设置监听器监听上传状态
		imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener()); // 设置监听器监听上传状态

		// If the sound cannot be prepared, the error is only printed and the player stays
		// unprepared.
		try {
			mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");

		// Only the boot-up action logs in, and only with both stored credentials and no
		// authenticated session; other start intents just reschedule the status check.
		if (intent != null && (intent.getAction() != null && TextUtils.equals(intent.getAction(), "cn.sytalor.dc.action.BOOTUP_XMPP"))) {
			final String account = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
			final String password = SharedPreferenceUtil.getString("PASSWORD", "");
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				if (!isAuthenticated())
					Login(account, password);
			}
		}
		// Removing before posting keeps a single pending monitorStatus, however many start
		// commands arrive.
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000);
		// Sticky, so the system recreates the service after killing it, then calls this with a
		// null intent; the null check above handles that.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();

		XMPPReceiver.mListeners.remove(this); // 移除网络变化监听

		// Stop the reconnection alarm
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm is cancelled before its receiver is unregistered. logout() then disconnects,
		// and its connectionFailed(LOGOUT) call cancels the alarm again.
		alarmMgr.cancel(reconnectAlarmPadingIntent);
		unregisterReceiver(reconnectAlarmReceiver);
		unregisterReceiver(exitBroadcastReceiver);
		unregisterReceiver(updateAvatarBroadcastReceiver);
		unregisterReceiver(updateGroupBroadcastReceiver);
		logout();
		mediaPlayer.release();
	}

	// 登录逻辑
	public void Login(final String account, final String password) {
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			Log.i(TAG, "Login");
			// Without a network: a toast, then a failure whose handler cancels the alarm, because
			// the network state is still 0.
			if (ToolUtil.getNetworkState(this) == 0) {
				mHandler.sendEmptyMessage(NETWORK_ERROR_CODE);
				connectionFailed(NETWORK_ERROR);
				return;
			}

			if (mConnectingThread != null) {
				Log.i(TAG, "已经有一个连接正在处理了");
				return;
			}

			// The thread runs construct, publish, login, report. Between steps it checks that it
			// is still mConnectingThread, so work abandoned by disconnect() is not published or
			// reported.
			mConnectingThread = new Thread() {
				@Override
				public void run() {
					try {
						postConnecting();
						Smack smack = new Smack(XMPPService.this, dbOptionHelper, familyManagementDBHelper);
						if (mConnectingThread != this)
							return;
						// Published before login, so a disconnect() during login can log out this
						// session through mSmack.
						mSmack = smack;
						// 开始连接服务器，并进行登录
						boolean logined = smack.login(account, password);
						// Superseded during login: the new session is closed here, since nobody
						// else holds a reference to it that will.
						if (mConnectingThread != this) {
							smack.logout();
							return;
						}
						if (logined) {
							Log.i(TAG, "登陆成功");
							postConnectionScuessed();
						} else {
							Log.i(TAG, "登陆失败");
							postConnectionFailed(LOGIN_FAILED);
						}

					} catch (AsmackException e) {
						String log = e.getLocalizedMessage();
						if (e.getCause() != null)
							log += "\n" + e.getCause().getLocalizedMessage();

						if (mConnectingThread == this)
							postConnectionFailed(log);
						Log.i(TAG, "XMPPException in doConnect():");
						e.printStackTrace();

					} finally {
						// Locks this thread object, the same monitor disconnect() takes on
						// mConnectingThread while the field points here. The field is cleared only
						// if no newer attempt has replaced it.
						synchronized (this) {
							if (mConnectingThread == this)
								mConnectingThread = null;
						}
					}
				}
			};

			mConnectingThread.start();
		} else {
			Log.i(TAG, "帐号或密码为空，跳过登录！");
		}
	}

	// 主动调用该方法，关闭连接，故不会产生异常信息
	public boolean logout() {
		Log.i(TAG, "logout");
		boolean flag = disconnect();
		connectionFailed(LOGOUT);

		return flag;
	}

	// 主动断开跟服务器的连接
	public boolean disconnect() {
		Log.i(TAG, "主动从服务器上断开连接");
		boolean flag = false;
		// 首先干掉连接线程
		if (mConnectingThread != null) {
			// Interrupts the login thread and waits at most 50 ms. The field is cleared in finally
			// whether or not the thread has ended, so its own identity checks treat it as
			// superseded.
			synchronized (mConnectingThread) {
				try {
					mConnectingThread.interrupt();
					mConnectingThread.join(50);// 等待50ms，如果线程还没结束，就不管它了
				} catch (InterruptedException e) {
					Log.e(TAG, "doDisconnect: failed catching connecting thread");
				} finally {
					mConnectingThread = null;
				}
			}
		}

		if (mSmack != null) {
			flag = mSmack.logout();
			mSmack = null;
		}
		return flag;
	}

	
	/**
	 * With status 1 the text is only stored locally with delivery status 3, and the new row's
	 * packet id is returned. Any other status hands the send to Smack and returns "". A fresh
	 * Smack Message object supplies a generated packet id.
	 */
	public String sendTextMessage(String toJID, String message,  String nickName, String chat_room_jid, int status, String _id, String service_id, String service_type) {
		if(status==1){
			String packet_id = new org.jivesoftware.smack.packet.Message().getPacketID();
			ChatDBUpdate chatDBUpdate = new ChatDBUpdate(this);
			chatDBUpdate.addChatMessageToDB(0, 1, toJID, message, 3, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			return chatDBUpdate.getPacket_id();
		}else{
			mSmack.sendTextMessage(toJID, message,  nickName, chat_room_jid, status, _id, service_id, service_type);
			return "";
		}
		
	}

	/**
	 * The stored body is "path;length" and the upload id is "packetId;length", e.g. packet "a1"
	 * and length 5 give "a1;5", which VoiceUploadListener splits back. Status 0 stores with
	 * delivery status 0 and uploads. Status 1 stores with status 3 and returns the id without
	 * uploading. Any other status, only when authenticated, updates the old row _id, stores a new
	 * row and uploads.
	 */
	public String sendVoiceMessage(String toJID, File file, Long voice_length, String nickName, String chat_room_jid, int status, String _id,
			String service_id, String service_type) {
		String packet_id = new org.jivesoftware.smack.packet.Message().getPacketID();
		String message  = file.getAbsolutePath()+";"+voice_length.toString();
		// 上传标识带上时长，上传完成后再拆分
		String upload_id = packet_id+";"+voice_length.toString();
		if(status == 0){
			mSmack.addChatMessageToDB(1, 1, toJID, message, 0, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			voicesUploadUtil.uploadFile(file, upload_id,  DoctorClientApplication.getInstance().getFilesUplodUrl(), null);
		} else if(status == 1){
			ChatDBUpdate chatDBUpdate = new ChatDBUpdate(this);
			chatDBUpdate.addChatMessageToDB(1, 1, toJID, message, 3, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			return chatDBUpdate.getPacket_id();
		} else if (isAuthenticated()){
			mSmack.updateTypeMessage(_id);
			mSmack.addChatMessageToDB(1, 1, toJID, message, 0, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			voicesUploadUtil.uploadFile(file, upload_id,  DoctorClientApplication.getInstance().getFilesUplodUrl(), null);
		}
		
		return "";

	}

	/**
	 * Same flow as sendVoiceMessage with message type 7 and the video uploader.
	 * VideoUploadListener splits "packetId;length" from the upload id.
	 */
	public String sendVideoMessage(String toJID, File file, Long  video_length, String nickName, String chat_room_jid, int status,
			String _id, String service_id, String service_type) {
		
		String packet_id = new org.jivesoftware.smack.packet.Message().getPacketID();
		String message  = file.getAbsolutePath()+";"+video_length.toString();
		// 上传标识带上时长，上传完成后再拆分
		String upload_id = packet_id+";"+video_length.toString();
		if(status == 0){
			mSmack.addChatMessageToDB(7, 1, toJID, message, 0, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			videosUploadUtil.uploadFile(file, upload_id,  DoctorClientApplication.getInstance().getFilesUplodUrl(), null);
		} else if(status == 1){
			ChatDBUpdate chatDBUpdate = new ChatDBUpdate(this);
			chatDBUpdate.addChatMessageToDB(7, 1, toJID, message, 3, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			return chatDBUpdate.getPacket_id();
		} else if (isAuthenticated()){
			mSmack.updateTypeMessage(_id);
			mSmack.addChatMessageToDB(7, 1, toJID, message, 0, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			videosUploadUtil.uploadFile(file, upload_id,  DoctorClientApplication.getInstance().getFilesUplodUrl(), null);
		}
		
		return "";

	}
	
	/**
	 * Same three status branches, but the body is the bare file path and the upload id is the
	 * packet id alone, with no ";". Files go to the images upload URL.
	 */
	public String sendPictureMessage(String toJID, File file, String nickName, String chat_room_jid, int status, String _id, String service_id,
			String service_type) {
		String packet_id = new org.jivesoftware.smack.packet.Message().getPacketID();
		if(status==0){
			mSmack.addChatMessageToDB(2, 1, toJID, file.getAbsolutePath(), 0, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			imagesUploadUtil.uploadFile(file, packet_id,  DoctorClientApplication.getInstance().getImagesUplodUrl(), null);
		}else if(status == 1){
			ChatDBUpdate chatDBUpdate = new ChatDBUpdate(this);
			chatDBUpdate.addChatMessageToDB(2, 1, toJID, file.getAbsolutePath(), 3, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			return chatDBUpdate.getPacket_id();
		}else if(isAuthenticated()){
			mSmack.updateTypeMessage(_id);
			mSmack.addChatMessageToDB(2, 1, toJID, file.getAbsolutePath(), 0, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			imagesUploadUtil.uploadFile(file, packet_id,  DoctorClientApplication.getInstance().getImagesUplodUrl(), null);
		}
		return "";
	}

	/**
	 * Same split as sendTextMessage: status 1 is stored locally with status 3 and its id returned;
	 * other statuses go to Smack's case-message send.
	 */
	public String sendCaseMessage(String toJID, String message, String nickName, String chat_room_jid, int status, String _id, String service_id,
			String service_type) {
		if(status == 1){
			String packet_id = new org.jivesoftware.smack.packet.Message().getPacketID();
			ChatDBUpdate chatDBUpdate = new ChatDBUpdate(this);
			chatDBUpdate.addChatMessageToDB(0, 1, toJID, message, 3, System.currentTimeMillis(), packet_id, nickName,
					chat_room_jid, service_id, service_type);
			return chatDBUpdate.getPacket_id();
		}else{
			mSmack.sendCaseMessage(toJID, message,  nickName, chat_room_jid, status, _id, service_id, service_type);
			return "";
		}
	}

	public void sendLocationMessage(String toJID, double lat, double lon, String nickName, String chat_room_jid) {
	}

	/**
	 * False when there is no session, so callers need no null check.
	 */
	public boolean isAuthenticated() {
		return (mSmack != null) ? mSmack.isAuthenticated() : false;
	}

	public void clearNotifications(String Jid) {
		// Lowercased before clearing, matching the lowercasing getNameByJid applies to JIDs.
		Jid = Jid.toLowerCase();
		clearNotification(Jid);
	}

	/**
	 * Runs connectionFailed on the main looper, so state changes and the listener callback stay on
	 * one thread.
	 */
	public void postConnectionFailed(final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionFailed(reason);
			}
		});
	}

	/**
	 * Logs out synchronously, then reports state 2 to the listener on the main thread; no other
	 * method reports 2.
	 */
	public void postOtherLogin() {
		logout();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectionStatusCallback != null) {
					mConnectionStatusCallback.onConnectionStatusChanged(2, "");
				}
			}
		});
	}

	public void setStatusFromConfig() {
		mSmack.setStatusFromConfig();
	}

	/**
	 * Roster wrappers like this log an XMPPException and swallow it, so callers get no failure
	 * signal.
	 */
	public void addRosterItem(String user, String alias, String group, String message) {
		try {
			mSmack.addRosterItem(user, alias, group, message);
		} catch (XMPPException e) {
			Log.e(TAG, "exception in addRosterItem(): " + e.getMessage());
		}
	}

	public void addRosterDoctorItem(String user, String alias, String message) {
		try {
			mSmack.addDoctorRosterItem(user, alias, message);
		} catch (Exception e) {
			Log.e(TAG, "exception in addRosterDoctorItem(): " + e.getMessage());
		}
	}

	public void acceptAddFriend(String user, String alias, String group) {
		try {
			mSmack.acceptAddFriend(user, alias, group);
		} catch (XMPPException e) {
			Log.e(TAG, "exception in addRosterItem(): " + e.getMessage());
		}
	}

	public void addRosterGroup(String group) {
		mSmack.addRosterGroup(group);
	}

	/**
	 * The local chat log is removed only when the server-side removal did not throw.
	 */
	public void removeRosterItem(String user) {
		try {
			mSmack.removeRosterItem(user,0);
			mSmack.removeRosterChatLog(user);
		} catch (XMPPException e) {
			Log.e(TAG, "exception in removeRosterItem(): " + e.getMessage());
		}
	}

	/**
	 * Also clears the stored last message, so the conversation list shows an empty preview.
	 */
	public void removeRosterChatLog(String user) {
		mSmack.removeRosterChatLog(user);
		mSmack.updateLastMessage(user, 0, "", 0);
	}

	public void removeMUCChatLog(String user) {
		try {
			mSmack.removeMUCChatLog(user);
			mSmack.updateLastMessage(user, 0, "", 0);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public void rejectFriend(String user) {
		try {
			mSmack.rejectFriend(user);
		} catch (XMPPException e) {
			Log.e(TAG, "exception in rejectFriend(): " + e.getMessage());
		}
	}

	public void ExitMuc(String user) {
		try {
			mSmack.getMUCManager().ExitMuc(user);
			int deleteCount = getContentResolver().delete(ChatRoomProvider.CONTENT_URI, "jid like ?", new String[] { user + "%" });
			Log.i(TAG, "将群从数据库中删除 : " + user + "，" + deleteCount);

			if (isAuthenticated()) {
				mSmack.removeMUCChatLog(user + "@conference." + getServiceName());
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in ExitMuc(): " + e.getMessage());
		}
	}

	public void GetMucMembers(String room) {
		try {
			mSmack.getMUCManager().GetMucMembers(room);
		} catch (Exception e) {
			Log.e(TAG, "exception in GetMucMembers(): " + e.getMessage());
		}
	}

	public void GetChatLogs(ArrayList<HashMap<String, Object>> logLists, String lastTime, String beforeFlag, String serviceId, String serviceType, String roomName) {
		try {
			mSmack.GetChatLogs(logLists, lastTime, beforeFlag, serviceId, serviceType, roomName);
		} catch (Exception e) {
			Log.e(TAG, "exception in GetChatLogs(): " + e.getMessage());
		}
	}

	public void PullToMuc(String roomName, String userJid) {
		try {
			mSmack.getMUCManager().PullToMuc(roomName, userJid);
		} catch (Exception e) {
			Log.e(TAG, "exception in PullToMuc(): " + e.getMessage());
		}
	}

	public void GrantToMucOwner(String roomName, Collection<String> jid) {
		try {
			mSmack.getMUCManager().GrantToMucOwner(roomName, jid);
		} catch (Exception e) {
			Log.e(TAG, "exception in GrantToMucOwner(): " + e.getMessage());
		}
	}

	public void moveRosterItemToGroup(String user, String group) {
		try {
			mSmack.moveRosterItemToGroup(user, group);
		} catch (XMPPException e) {
			Log.e(TAG, "moveRosterItemToGroup(): " + e.getStackTrace());
		}
	}

	public void renameRosterItem(String user, String newName) {
		try {
			mSmack.renameRosterItem(user, newName);
		} catch (XMPPException e) {
			Log.e(TAG, "renameRosterItem(): " + e.getStackTrace());
		}
	}

	/**
	 * Uses the same Smack roster rename as renameRosterItem.
	 */
	public void renameMucItem(String user, String newName) {
		try {
			mSmack.renameRosterItem(user, newName);
		} catch (XMPPException e) {
			Log.e(TAG, "renameRosterItem(): " + e.getStackTrace());
		}
	}

	public void renameRosterGroup(String group, String newGroup) {
		mSmack.renameRosterGroup(group, newGroup);
	}

	public void removeRosterGroup(String group) {
		mSmack.removeRosterGroup(group);
	}

	public void addService(String _id, String service_log_id, String userAccout, String userName, String userImage, String serviceProderAccout,
			String serviceProviderName, String serviceProviderImage, String log_status, String is_assess, String gm_id, String gmName, String created,
			String problem) {
		mSmack.addFreeQuizToDB(_id, service_log_id, userAccout, userName, userImage, serviceProderAccout, serviceProviderName, serviceProviderImage,
				log_status, is_assess, gm_id, gmName, created, problem);
	}

	public void removeService(String serviceId) {
		mSmack.removeServiceLog(serviceId);
	}

	public void updateService(String serviceLogId, String logStatus) {
		mSmack.updateServiceLog(serviceLogId, logStatus);
	}

	public void requestAuthorizationForRosterItem(String user) {
		mSmack.requestAuthorizationForRosterItem(user);
	}

	// 通过jid搜索用户,并返回jid,phone,name
	public Contact searchContactInfoByJid(String jid) {
		Contact contact = null;
		final String phone = jid.split("@")[0];
		List<String> contactInfo = mSmack.searchUserByJid(phone);

		if (contactInfo.size() == 0) {
			return null;
		} else {
			try {
				VCard vcard = mSmack.getUserVCard(jid);
				if (vcard != null) {
					contact = new Contact();
					contact.setJid(jid);
					contact.setPhone(contactInfo.get(0));
					contact.setAlias(contactInfo.get(1));

					byte[] avatarBytes = vcard.getAvatar();
					if (avatarBytes != null) {
						Bitmap bmp = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
						contact.setAvatarBmp(bmp);
						String fileName = contact.getJid().split("@")[0] + ".jpg";
						// 缓存图片
						File cacheFile = FileCache.getInstance().putAvatar(fileName, bmp);

						contact.setAvatar(cacheFile.getAbsolutePath());
					}

				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			return contact;

		}
	}

	// 通过邮箱地址搜索用户,并返回jid,name
	public Contact searchContactInfoByEmail(String email) {
		Contact contact = null;

		List<String> jidList = mSmack.searchUserByEmail(email);

		if (jidList.size() == 0) {
			return null;
		} else {
			try {
				VCard vcard = mSmack.getUserVCard(jidList.get(0));
				if (vcard != null) {
					contact = new Contact();
					contact.setJid(jidList.get(0));
					contact.setAlias(jidList.get(1));
					byte[] avatarBytes = vcard.getAvatar();
					if (avatarBytes != null) {
						Bitmap bmp = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
						contact.setAvatarBmp(bmp);
						String fileName = contact.getJid().split("@")[0] + ".jpg";
						// 缓存图片
						File cacheFile = FileCache.getInstance().putAvatar(fileName, bmp);

						contact.setAvatar(cacheFile.getAbsolutePath());
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			return contact;

		}
	}

	public boolean isGroupExist(String groupName) {
		return mSmack.isGroupExist(groupName);
	}

	public void addGroupToDb(String groupName) {
		mSmack.addGroupToDb(groupName);
	}

	/**
	 * Needs a live session, since the domain comes from the connection.
	 */
	public String getServiceName() {
		String serviceName = mSmack.getXMPPConnection().getServiceName();
		return serviceName;

	}

	public void createChatRoom(String roomName, String nickName) {
		mSmack.getMUCManager().createRoom(roomName, nickName);
	}

	/**
	 * Matches the exact JID or "jid@..." rows; the last row's last_date wins. With no rows the
	 * value stays 0, so the room is joined with a date at the epoch. The nickname comes from the
	 * NICKNAME preference, despite the variable name.
	 */
	public void JoinChatRoom(String jid) {
		long last_date = 0;
		Cursor c = getContentResolver().query(ChatRoomProvider.CONTENT_URI, null, "jid=? or jid like ?", new String[] { jid, jid + "@%" }, null);
		String account = SharedPreferenceUtil.getString("NICKNAME", "");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			last_date = c.getLong(c.getColumnIndexOrThrow("last_date"));
			c.moveToNext();
		}
		c.close();
		mSmack.getMUCManager().joinRoom(account, null, jid, new Date(last_date));
	}

	/**
	 * Central failure handler. It sets state -1, marks the session offline, and reports the reason
	 * to the listener unless it is LOGOUT. A retry alarm is scheduled only with a network, stored
	 * credentials and auto_reconnect on; otherwise the alarm is cancelled or left alone.
	 */
	private void connectionFailed(String reason) {
		Log.i(TAG, "connectionFailed: " + reason);

		mConnectedState = -1;
		if (mSmack != null)
			mSmack.setStatusOffline();

		// 如果是主动登出的，则不会触发重连操作
		if (TextUtils.equals(reason, LOGOUT)) {
			// 取消重连的闹钟
			AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmMgr.cancel(reconnectAlarmPadingIntent);
			return;
		} else if (mConnectionStatusCallback != null) {
			mConnectionStatusCallback.onConnectionStatusChanged(mConnectedState, reason);
		}

		// 无网络时直接取消重连机制，等网络恢复后再登录
		if (ToolUtil.getNetworkState(this) == 0) {
			// 取消重连的闹钟
			AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmMgr.cancel(reconnectAlarmPadingIntent);
		} else {
			final String account = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
			final String password = SharedPreferenceUtil.getString("PASSWORD", "");
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Log.d(TAG, "account = null || password = null");
			} else {
				if (SharedPreferenceUtil.getBoolean("auto_reconnect", true)) {
					Log.d(TAG, "connectionFailed(): registering reconnect in " + mReconnectTimeout + "s");

					AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
					// Fires at now plus the timeout in milliseconds, e.g. 30 s gives 30000 ms, and
					// the next timeout becomes 60. Setting the same pending intent replaces any
					// earlier alarm, so only one retry is pending. After 480 the doubling gives
					// 960, which is capped to 600.
					alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mReconnectTimeout * 1000, reconnectAlarmPadingIntent);
					mReconnectTimeout = mReconnectTimeout * 2;
					if (mReconnectTimeout > RECONNECT_MAXIMUM)
						mReconnectTimeout = RECONNECT_MAXIMUM;
				} else {
					AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
					alarmMgr.cancel(reconnectAlarmPadingIntent);
				}
			}
		}
	}

	private void postConnectionScuessed() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionScuessed();
			}
		});
	}

	/**
	 * Success resets the backoff, so the next failure retries after 30 s again.
	 */
	private void connectionScuessed() {
		mConnectedState = 0;
		mReconnectTimeout = RECONNECT_AFTER;

		if (mConnectionStatusCallback != null)
			mConnectionStatusCallback.onConnectionStatusChanged(mConnectedState, "");
	}

	private void postConnecting() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connecting();
			}
		});
	}

	private void connecting() {
		mConnectedState = 1;
		if (mConnectionStatusCallback != null)
			mConnectionStatusCallback.onConnectionStatusChanged(mConnectedState, "");
	}

	/**
	 * For a group message user is the room and from the sender; for a one-to-one message user is
	 * null. The mute check uses the room when present, otherwise the sender. Sound and vibration
	 * follow preferences even when the app is in front; the notification is posted only when it is
	 * not. Service log type 6 shows a fixed label instead of the message text.
	 */
	public void newMessage(final String user, final String from, final String message, final int service_log_type, final String service_log_id,
			final String service_type) {
		// 该用户或群设置不提醒,就不提醒
		boolean isOpenNewMessage;
		if (!TextUtils.isEmpty(user))
			isOpenNewMessage = XmppUtil.isOpenNewMessage(user);
		else
			isOpenNewMessage = XmppUtil.isOpenNewMessage(from);
		if (!isOpenNewMessage) {
			Log.d(TAG, user + from + " 设置新消息不提醒");
			return;
		}

		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (SharedPreferenceUtil.getBoolean("warn_ringtone", true)) {
					if (!mediaPlayer.isPlaying()) {
						// 开启系统默认声音
						mediaPlayer.start();
					}
				}
				if (SharedPreferenceUtil.getBoolean("warn_vibration", true)) {
					mVibrator.vibrate(400);
				}
				if (!isAppOnForeground()) {
					if (TextUtils.isEmpty(user)) {
						if (service_log_type == 6) {
							notifyMessage(from, getNameByJid(from, null), "健康数据", service_log_id, service_type,
									!mIsBoundTo.contains(from));
						} else {
							notifyMessage(from, getNameByJid(from, null), message, service_log_id, service_type, !mIsBoundTo.contains(from));
						}
					} else {
						if (service_log_type == 6) {
							// The group notification is keyed by the room, and its text is "sender
							// name: text", with the sender's name resolved inside that room.
							notifyMessage(user, getNameByJid(user, null), getNameByJid(from, user) + ": " + "健康数据", service_log_id, service_type,
									!mIsBoundTo.contains(from));
						} else {
							notifyMessage(user, getNameByJid(user, null), getNameByJid(from, user) + ": " + message, service_log_id, service_type,
									!mIsBoundTo.contains(from));
						}
					}
				}
			}
		});
	}

	public void newMessage(final String from, final String message, final int service_log_type, final String service_log_id, final String service_type) {
		newMessage(null, from, message, service_log_type, service_log_id, service_type);
	}

	/**
	 * Resolves a display name and falls back to the lowercased JID. A non-conference JID uses the
	 * contact alias, or else the member name from the room map for user. A conference JID uses the
	 * room's natural_name.
	 */
	private String getNameByJid(String jid, String user) {
		String name = jid.toLowerCase();
		if (name.indexOf("@conference.") == -1) {
			Cursor c = getContentResolver().query(ContactProvider.CONTENT_URI, null, "jid=?", new String[] { name }, null);
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndexOrThrow("alias"));
			} else {
				if (!TextUtils.isEmpty(user)) {
					Map<String, MucMember> temp = mSmack.getMUCManager().getMyRoomMemberMap().get(user);
					if (temp != null && temp.containsKey(name)) {
						name = ((MucMember) temp.get(name)).getName();
					}
				}
			}
			c.close();
		} else {
			Cursor c = getContentResolver().query(ChatRoomProvider.CONTENT_URI, null, "jid=?", new String[] { name }, null);
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndexOrThrow("natural_name"));
			}
			c.close();
		}
		return name;
	}

	public void newSystemMessage(final String title, final String content, final Intent broadCastIntent) {
		newSystemMessage(title, content, broadCastIntent, false);
	}

	/**
	 * isShowNotify forces the notification even when the app is in front; sound and vibration
	 * depend only on preferences.
	 */
	public void newSystemMessage(final String title, final String content, final Intent broadCastIntent, final boolean isShowNotify) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (SharedPreferenceUtil.getBoolean("warn_ringtone", true)) {
					if (!mediaPlayer.isPlaying()) {
						// 开启系统默认声音
						mediaPlayer.start();
					}
				}

				if (SharedPreferenceUtil.getBoolean("warn_vibration", true))
					mVibrator.vibrate(400);

				if (isShowNotify || !isAppOnForeground())
					notifySystemMessage(title, content, broadCastIntent);
			}
		});
	}

	// 如果断开连接，重新连接
	public void rosterChanged() {
		if (mSmack == null)
			return;

		if (mSmack == null || !mSmack.isAuthenticated()) {

			Log.i(TAG, "rosterChanged(): " + DISCONNECTED_WITHOUT_WARNING);
			connectionFailed(DISCONNECTED_WITHOUT_WARNING);
		}
	}

	/**
	 * True only when the top activity of the most recent task belongs to this package.
	 */
	public boolean isAppOnForeground() {
		List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);

		return (list.size() > 0 && TextUtils.equals(getPackageName(), list.get(0).topActivity.getPackageName()));
	}

	@Override
	public void onNetChange() {
		if (ToolUtil.getNetworkState(this) == 0) { // 无网络
			connectionFailed(NETWORK_ERROR);
		} else if (!isAuthenticated()) {
			final String account = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
			final String password = SharedPreferenceUtil.getString("PASSWORD", "");
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				if (SharedPreferenceUtil.getBoolean("auto_reconnect", true))
					Login(account, password);
			}
		}
	}

	/**
	 * Runs when the reconnect alarm fires. It logs in again only in state -1, so a pending alarm
	 * does nothing while connected or connecting.
	 */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		static final String TAG = "ReconnectAlarmReceiver";

		@Override
		public void onReceive(Context ctx, Intent i) {
			Log.d(TAG, "重连检查开始");
			// 当处于已经连上的状态
			if (mConnectedState != -1) {
				Log.d(TAG, "已经连接上，跳过重连");
				return;
			}

			final String account = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
			final String password = SharedPreferenceUtil.getString("PASSWORD", "");

			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Log.d(TAG, "帐号或密码为空，跳过重新登录");
			} else {
				Login(account, password);
			}
		}
	}

	/**
	 * The shutdown action only logs out; the service itself keeps running.
	 */
	private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {// 退出广播

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(TAG, "收到退出广播：" + intent.getAction());
					logout();
				}
			};

	/**
	 * Sends the avatar presence for the "url" extra, only when authenticated.
	 */
	private BroadcastReceiver updateAvatarBroadcastReceiver = new BroadcastReceiver() {// 更新头像

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(TAG, "收到更新头像广播：" + intent.getAction());
					if (isAuthenticated()) {
						String filePath = intent.getStringExtra("url");
						mSmack.sendAvatarUpdatePresence(filePath);
					}
				}
			};

	/**
	 * Sends the group-update presence for the "jid" extra, only when authenticated.
	 */
	private BroadcastReceiver updateGroupBroadcastReceiver = new BroadcastReceiver() {// 更新群资料

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(TAG, "收到更新群资料广播：" + intent.getAction());
					if (isAuthenticated()) {
						String groupJid = intent.getStringExtra("jid");
						mSmack.sendGroupUpdatePresence(groupJid);
					}
				}
			};

	/**
	 * Created without a looper argument, so it binds to the thread that constructs the service.
	 * Code on other threads can show toasts by sending a what-code here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_VIDEO_FAILD_CODE:
				ToolUtil.showLongToast(XMPPService.this, "上传视频段失败！");
				break;
			case UPLOAD_VOICE_FAILD_CODE:
				ToolUtil.showLongToast(XMPPService.this, "上传语音失败！");
				break;
			case UPLOAD_PICTURE_FAILD_CODE:
				ToolUtil.showLongToast(XMPPService.this, "上传图片失败！");
				break;
			case NETWORK_ERROR_CODE:
				String showText = getResources().getString(R.string.net_error_tip);
				ToolUtil.showShortToast(XMPPService.this, showText);
			default:
				break;
			}
		};

	};

	/**
	 * Code 1 means success. The JSON body is parsed, and the first entry's two paths are sent
	 * joined by ";" under the packet id used as upload id. If parsing yields null, nothing is sent
	 * and the delivery status is not changed. On failure the row is marked with delivery status 3
	 * and a toast is shown.
	 */
	public class ImagesUploadListener implements UploadUtil.OnUploadProcessListener {

		@Override
		public void onUploadDone(String fileName, int responseCode, String message) {
			Log.d(TAG, responseCode + " ---- " + message);
			if (responseCode == 1) {
				ImagesUploadResult imagesUploadResult = GsonUtil.json2bean(message, ImagesUploadResult.class);
				if (imagesUploadResult != null) {
					getSmack().SendPictureMessage(fileName, imagesUploadResult.getList().get(0).getT_path()+";" + imagesUploadResult.getList().get(0).getO_path(), 1, service_id, service_type);
				}
			} else {
				Log.e(TAG, fileName + "上传图片失败！！" + message);
				String chatId = fileName;
				if(fileName.indexOf(";")!=-1){
					chatId = fileName.substring(0,fileName.indexOf(";"));
				}
				mSmack.changeMessageDeliveryStatus(chatId,3);
				mHandler.sendEmptyMessage(UPLOAD_PICTURE_FAILD_CODE);
			}
		}

		@Override
		public void onUploadProcess(String fileName, int uploadSize) {

		}

		@Override
		public void initUpload(String fileName, int fileSize) {

		}

	}

	/**
	 * Shared by all three upload listeners and read when an upload finishes, so each send uses
	 * whatever getServiec last stored, not the values current when the upload started.
	 */
	private String service_id, service_type;

	public void getServiec(String service_id, String service_type) {
		this.service_id = service_id;
		this.service_type = service_type;
	}

	/**
	 * Splits the upload id, e.g. "a1;12" gives chat id "a1" and length "12"; without ";" the
	 * length is "0". It sends "serverPath;length". A failure code or any exception, such as an
	 * empty result list, marks the row with status 3 and shows the video toast.
	 */
	public class VideoUploadListener implements UploadUtil.OnUploadProcessListener {

		@Override
		public void onUploadDone(String fileName, int responseCode, String message) {
			Log.d(TAG, responseCode + " ---- " + message);
			try {
				if (responseCode == 1) {
					FilesUploadResult filesUploadResult = GsonUtil.json2bean(message, FilesUploadResult.class);
					String chat_id = fileName, time = "0";
					if(fileName.indexOf(";")!=-1){
						chat_id = fileName.substring(0,fileName.indexOf(";"));
						time = fileName.substring(fileName.indexOf(";")+1);
					}
					
					if (filesUploadResult != null) {
						getSmack().SendVideoMessage(chat_id, filesUploadResult.getList().get(0).getPath()+";" + time, 1, service_id, service_type);
					}
				} else {
					Log.e(TAG, fileName + "上传视频段失败！！" + message);
					String chatId = fileName;
					if(fileName.indexOf(";")!=-1){
						chatId = fileName.substring(0,fileName.indexOf(";"));
					}
					mSmack.changeMessageDeliveryStatus(chatId,3);
					mHandler.sendEmptyMessage(UPLOAD_VIDEO_FAILD_CODE);
				}
			} catch (Exception e) {
				Log.e(TAG, fileName + "上传视频段失败！！" + message, e);
				if (mSmack != null)
					mSmack.changeMessageDeliveryStatus(fileName.indexOf(";") != -1 ? fileName.substring(0, fileName.indexOf(";")) : fileName, 3);
				mHandler.sendEmptyMessage(UPLOAD_VIDEO_FAILD_CODE);
			}
		}

		@Override
		public void onUploadProcess(String fileName, int uploadSize) {

		}

		@Override
		public void initUpload(String fileName, int fileSize) {

		}

	}

	/**
	 * Same parsing and failure handling as VideoUploadListener, but sends through SendVoiceMessage
	 * and shows the voice toast.
	 */
	public class VoiceUploadListener implements UploadUtil.OnUploadProcessListener {

		@Override
		public void onUploadDone(String fileName, int responseCode, String message) {
			Log.d(TAG, responseCode + " ---- " + message);
			try {
				if (responseCode == 1) {
					FilesUploadResult filesUploadResult = GsonUtil.json2bean(message, FilesUploadResult.class);
					String chat_id = fileName, time = "0";
					if(fileName.indexOf(";")!=-1){
						chat_id = fileName.substring(0,fileName.indexOf(";"));
						time = fileName.substring(fileName.indexOf(";")+1);
					}
					
					if (filesUploadResult != null) {
						getSmack().SendVoiceMessage(chat_id, filesUploadResult.getList().get(0).getPath()+";" + time, 1, service_id, service_type);
					}
				} else {
					Log.e(TAG, fileName + "上传语音失败！！" + message);
					
					String chatId = fileName;
					if(fileName.indexOf(";")!=-1){
						chatId = fileName.substring(0,fileName.indexOf(";"));
					}
					
					mSmack.changeMessageDeliveryStatus(chatId,3);
					mHandler.sendEmptyMessage(UPLOAD_VOICE_FAILD_CODE);
				}
			} catch (Exception e) {
				Log.e(TAG, fileName + "上传语音失败！！" + message, e);
				if (mSmack != null)
					mSmack.changeMessageDeliveryStatus(fileName.indexOf(";") != -1 ? fileName.substring(0, fileName.indexOf(";")) : fileName, 3);
				mHandler.sendEmptyMessage(UPLOAD_VOICE_FAILD_CODE);
			}
		}

		@Override
		public void onUploadProcess(String fileName, int uploadSize) {

		}

		@Override
		public void initUpload(String fileName, int fileSize) {
		}

	}


	public void setTetxToDb(String toJID) {
		mSmack.setTetxToDb(toJID);
	}

	/**
	 * Runs on mMainHandler and first drops any queued copies of itself. When the app is in front
	 * it leaves foreground mode and removes that notification; in the background it only logs.
	 */
	Runnable monitorStatus = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i(TAG, "monitorStatus is running... " + getPackageName());
				mMainHandler.removeCallbacks(monitorStatus);
				if (isAppOnForeground() == false) {
					Log.i(TAG, "app run in background...");
				}
				else{
					stopForeground(true);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void activityOnResume() {
		Log.i(TAG, "activity onResume ...");
		// Runs the check immediately when an activity resumes.
		mMainHandler.post(monitorStatus);
	}

	@Override
	public void activityOnPause() {
		Log.i(TAG, "activity onPause ...");
		// Delayed by one second, so the check sees which task is on top after the pause has
		// settled.
		mMainHandler.postDelayed(monitorStatus, 1000);
	}

}
