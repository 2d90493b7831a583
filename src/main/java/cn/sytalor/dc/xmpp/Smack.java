/*
 * Runs one XMPPConnection for the service. The constructor builds it from stored preferences;
 * login() connects, registers the packet, connection and roster listeners, then mirrors the roster
 * into the contacts and groups providers and asks MUCManager for the user's rooms. Incoming
 * messages are routed by type: error bounces mark rows failed, chat content goes to the chats
 * table (voice and pictures downloaded first), and any other type code becomes a system_messages
 * row. Outgoing sends write a local row with a delivery status, and roster edits are sent as
 * roster IQs whose reply is awaited.
 */
package cn.sytalor.dc.xmpp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sytalor.dc.activity.index.MessageListActivity;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.FreeAskMessageProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.db.helper.DBOptionHelper;
import cn.sytalor.dc.db.helper.DefaultGroupHelper;
import cn.sytalor.dc.db.helper.FamilyManagementDBHelper;
import cn.sytalor.dc.platform.bean.Logs;
import cn.sytalor.dc.platform.bean.MucMember;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.util.AvatarHelper;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.xmpp.iq.GetChatLogsRequestIq;
import cn.sytalor.dc.xmpp.iq.GetChatLogsResponseIq;
import cn.sytalor.dc.xmpp.iq.GetChatLogsResponseIqFilter;
import cn.sytalor.dc.xmpp.iq.GetChatLogsResponseIqProvider;
import cn.sytalor.dc.xmpp.iq.GetMucMembersResponseIq;
import cn.sytalor.dc.xmpp.iq.GetMucMembersResponseIqProvider;
import cn.sytalor.dc.xmpp.iq.GetMyMucsResponseIq;
import cn.sytalor.dc.xmpp.iq.GetMyMucsResponseIqProvider;
import cn.sytalor.dc.xmpp.iq.PullToMucResponseIq;
import cn.sytalor.dc.xmpp.iq.PullToMucResponseIqProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * XMPP 客户端：连接与登录、花名册（镜像到 contacts/groups 表）、单聊与群聊消息（镜像到 chats 表）、
 * 好友申请与系统消息（system_messages 表）、自定义 IQ 的注册与分发（交给 MUCManager）。
 * 
 * <pre>
 * 服务器地址取自配置 xmpp_server / xmpp_port（由 GetAllConfigs 写入），服务名取自服务器。
 * 消息的 Smack 属性：
 *   type          消息类型 0 文本，1 语音 "url;秒"，2 图片 "缩略图url;原图url"，6 健康数据，7 视频 "url;秒"；
 *                 其他值为系统消息（subject 为标题，body 为内容，属性 tagId 存入 tag_id）
 *   serviceLogId  服务单号（服务会话才有）
 *   serviceType   服务类型 mftw / zx / pgjy ...
 * 出席的 Smack 属性：
 *   avatarUrl     头像更新（sendAvatarUpdatePresence 广播）
 *   groupUpdate   群资料更新，值为群 jid（sendGroupUpdatePresence 发给群成员）
 * </pre>
 */
public class Smack {

	public static final String TAG = "Smack";

	/** 固定的资源名：同一帐号在别处登录时服务器以 conflict 断开本连接 */
	public static final String XMPP_RESOURCE = "android";

	/** 默认的 XMPP 端口 */
	public static final int DEFAULT_PORT = 5222;

	/** 好友申请在 system_messages 表中的类型 */
	public static final int TYPE_FRIEND_REQUEST = -8888881;

	/**
	 * Keys for the Smack message and presence properties described above. Senders and receivers
	 * must use identical strings.
	 */
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_SERVICE_LOG_ID = "serviceLogId";
	public static final String PROPERTY_SERVICE_TYPE = "serviceType";
	public static final String PROPERTY_TAG_ID = "tagId";
	public static final String PROPERTY_AVATAR_URL = "avatarUrl";
	public static final String PROPERTY_GROUP_UPDATE = "groupUpdate";

	/** 客服会话的欢迎语（setTetxToDb） */
	private static final String SUPPORT_WELCOME = "您好，欢迎咨询客服，请问有什么可以帮您？";

	static {
		// 好友申请由本类处理（写入系统消息，由用户同意或拒绝），不自动接受
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

		// Registers parsers for the four custom IQ elements so incoming packets arrive as these
		// classes. Without them, the type filters used in registerListeners would never match.
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider(GetMyMucsResponseIq.ELEMENT, GetMyMucsResponseIq.NAMESPACE, new GetMyMucsResponseIqProvider());
		pm.addIQProvider(GetMucMembersResponseIq.ELEMENT, GetMucMembersResponseIq.NAMESPACE, new GetMucMembersResponseIqProvider());
		pm.addIQProvider(GetChatLogsResponseIq.ELEMENT, GetChatLogsResponseIq.NAMESPACE, new GetChatLogsResponseIqProvider());
		pm.addIQProvider(PullToMucResponseIq.ELEMENT, PullToMucResponseIq.NAMESPACE, new PullToMucResponseIqProvider());
	}

	private XMPPService mService;
	private ContentResolver mContentResolver;
	private XMPPConnection mXMPPConnection;
	private MUCManager mMUCManager;
	private Roster mRoster;
	/**
	 * Main-looper handler, used to post avatar refreshes and to remove the chat-log listener after
	 * the reply timeout.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * References are kept so that unregisterListeners can remove exactly these instances.
	 */
	private ConnectionListener mConnectionListener;
	private PacketListener mMessageListener;
	private PacketListener mPresenceListener;
	private PacketListener mMyMucsListener;
	private PacketListener mMucMembersListener;
	private PacketListener mPullToMucListener;
	private RosterListener mRosterListener;

	/**
	 * 按配置 xmpp_server / xmpp_port 建立（尚未连接的）连接。两个数据库帮助类由 XMPPService 注入后传入，
	 * 本客户端不用它们（其中的自主体检、家庭成员数据没有经过 XMPP 的来源）。
	 */
	public Smack(XMPPService service, DBOptionHelper dbOptionHelper, FamilyManagementDBHelper familyManagementDBHelper) {
		this.mService = service;
		this.mContentResolver = service.getContentResolver();

		// Host and port come from preferences, with the port falling back to 5222.
		String server = SharedPreferenceUtil.getString("xmpp_server", "");
		int port = SharedPreferenceUtil.getInt("xmpp_port", DEFAULT_PORT);

		ConnectionConfiguration config = new ConnectionConfiguration(server, port);
		// 断线重连由 XMPPService 的重连闹钟负责
		config.setReconnectionAllowed(false);
		config.setSendPresence(true);
		// 必须经 STARTTLS 用 TLS（服务器不提供时不登录），接受自签名证书（证书名须与服务名一致）
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSelfSignedCertificateEnabled(true);

		mXMPPConnection = new XMPPConnection(config);
		// Created once alongside the connection and handed this instance. login later asks it for
		// the user's rooms, and the IQ listeners pass their responses to it.
		mMUCManager = new MUCManager(service, this);
	}

	/**
	 * 连接服务器并登录，登录后同步花名册、创建默认分组、查询并加入我的群。
	 * 
	 * @return 是否已通过认证
	 * @throws AsmackException 连接或认证失败（此时连接已断开）
	 */
	public boolean login(String account, String password) throws AsmackException {
		try {
			mXMPPConnection.connect();
			// A connect that returns without throwing but leaves the connection closed is turned
			// into an AsmackException, so the catch below cleans up the same way.
			if (!mXMPPConnection.isConnected()) {
				throw new AsmackException("SMACK connect failed without exception!");
			}

			// Listeners are attached before login so that messages, presences and pushed IQs
			// arriving right after authentication are not missed.
			registerListeners();

			// Because the resource is fixed, a second login of this account elsewhere ends this
			// session with a conflict stream error, which the connection listener routes to
			// postOtherLogin.
			mXMPPConnection.login(account, password, XMPP_RESOURCE);
			MyLog.info(TAG, "登录成功：" + mXMPPConnection.getUser());

			// Order: contacts and their groups are written first, then the default group is
			// created, then rooms are requested. The room reply is handled later by
			// mMyMucsListener.
			syncRosterToDb();
			DefaultGroupHelper.createDefaultGroup(mService);
			mMUCManager.GetMyMucs();
		} catch (XMPPException e) {
			// Every failure path logs out first, removing listeners and closing the socket before
			// the caller sees the exception. XMPPException's wrapped cause is carried over.
			logout();
			throw new AsmackException(e.getLocalizedMessage(), e.getWrappedThrowable());
		} catch (AsmackException e) {
			logout();
			throw e;
		} catch (Exception e) {
			logout();
			throw new AsmackException(e.getLocalizedMessage(), e);
		}
		// Returns the live state rather than true, so a login that completed without
		// authenticating reports false.
		return mXMPPConnection.isAuthenticated();
	}

	/**
	 * 主动断开连接（发送离线出席）。
	 */
	public boolean logout() {
		try {
			// Listeners are removed even when the connection is already closed, so a failed login
			// leaves no handlers attached.
			unregisterListeners();
			if (mXMPPConnection.isConnected()) {
				mXMPPConnection.disconnect();
			}
			return true;
		} catch (Exception e) {
			MyLog.error(TAG, "logout 失败：" + e.getMessage());
			return false;
		}
	}

	public boolean isAuthenticated() {
		// Used as the gate for sending: both a live socket and finished authentication are
		// required.
		return mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
	}

	public XMPPConnection getXMPPConnection() {
		return mXMPPConnection;
	}

	public MUCManager getMUCManager() {
		return mMUCManager;
	}

	// ------------------------------------------------------------------
	// 监听
	// ------------------------------------------------------------------

	private void registerListeners() {
		mConnectionListener = new ConnectionListener() {
			/** Smack 3.2.1 can report one lost connection twice (from its reader and its writer) */
			private boolean reported;

			@Override
			public void connectionClosed() {
				MyLog.info(TAG, "连接已关闭");
			}

			@Override
			public synchronized void connectionClosedOnError(Exception e) {
				MyLog.warn(TAG, "连接异常断开：" + e.getMessage());
				// The flag belongs to this listener instance, and the method is synchronized, so
				// only one of two near-simultaneous error reports gets past this check.
				if (reported) {
					return;
				}
				reported = true;
				// A conflict stream error goes to postOtherLogin. Every other error goes to
				// postConnectionFailed with DISCONNECTED_WITHOUT_WARNING.
				if (isConflict(e)) {
					// 同一帐号在别处登录
					mService.postOtherLogin();
				} else {
					mService.postConnectionFailed(XMPPService.DISCONNECTED_WITHOUT_WARNING);
				}
			}

			// Reconnection is disabled in the configuration, so the reconnection callbacks are
			// left empty.
			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}
		};
		mXMPPConnection.addConnectionListener(mConnectionListener);

		mMessageListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Exceptions are caught per packet, so one malformed message cannot propagate out
				// of the packet listener.
				try {
					processMessage((Message) packet);
				} catch (Exception e) {
					MyLog.error(TAG, "处理消息出错：" + e.getMessage());
				}
			}
		};
		// PacketTypeFilter(Message.class) matches every message type, including errors and
		// groupchat, which processMessage then sorts.
		mXMPPConnection.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));

		mPresenceListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				try {
					processPresence((Presence) packet);
				} catch (Exception e) {
					MyLog.error(TAG, "处理出席出错：" + e.getMessage());
				}
			}
		};
		mXMPPConnection.addPacketListener(mPresenceListener, new PacketTypeFilter(Presence.class));

		mMyMucsListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				GetMyMucsResponseIq rsp = (GetMyMucsResponseIq) packet;
				// 出错的应答里房间列表为空，交给 MUCManager 会退出所有本地群
				if (rsp.getType() == IQ.Type.RESULT) {
					mMUCManager.dealGetMyMucsResponse(rsp);
				}
			}
		};
		mXMPPConnection.addPacketListener(mMyMucsListener, new PacketTypeFilter(GetMyMucsResponseIq.class));

		mMucMembersListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				GetMucMembersResponseIq rsp = (GetMucMembersResponseIq) packet;
				// Only RESULT replies reach MUCManager; error replies are dropped.
				if (rsp.getType() == IQ.Type.RESULT) {
					mMUCManager.dealGetMucMembersResponse(rsp);
				}
			}
		};
		mXMPPConnection.addPacketListener(mMucMembersListener, new PacketTypeFilter(GetMucMembersResponseIq.class));

		mPullToMucListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				PullToMucResponseIq iq = (PullToMucResponseIq) packet;
				// 服务器推送：自己被拉进了群。先应答，再刷新我的群（会加入新群）
				if (iq.getType() == IQ.Type.SET || iq.getType() == IQ.Type.GET) {
					// The push is acknowledged before the room list is requested again.
					mXMPPConnection.sendPacket(IQ.createResultIQ(iq));
					MyLog.info(TAG, "被拉入群：" + iq.getRoomName());
					mMUCManager.GetMyMucs();
				}
			}
		};
		mXMPPConnection.addPacketListener(mPullToMucListener, new PacketTypeFilter(PullToMucResponseIq.class));

		mRoster = mXMPPConnection.getRoster();
		// Set on this roster instance as well as through the static default, so subscribe
		// presences reach processPresence instead of being auto-accepted.
		mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		mRosterListener = new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> addresses) {
				// Added and updated entries share one upsert, which re-reads each entry from the
				// roster to get its current name and group.
				for (String jid : addresses) {
					updateRosterEntryToDb(jid);
				}
				mService.rosterChanged();
			}

			@Override
			public void entriesUpdated(Collection<String> addresses) {
				for (String jid : addresses) {
					updateRosterEntryToDb(jid);
				}
				mService.rosterChanged();
			}

			@Override
			public void entriesDeleted(Collection<String> addresses) {
				for (String jid : addresses) {
					// Deleted by lower-cased jid, matching how roster-sourced contacts are stored.
					mContentResolver.delete(ContactProvider.CONTENT_URI, "jid = ?", new String[] { jid.toLowerCase() });
				}
				mService.rosterChanged();
			}

			// Presence changes are handled by mPresenceListener, which writes status_mode, so this
			// callback stays empty.
			@Override
			public void presenceChanged(Presence presence) {
			}
		};
		mRoster.addRosterListener(mRosterListener);
	}

	private void unregisterListeners() {
		// Each removal is guarded because logout can run before registerListeners ever did, for
		// example when connect fails.
		if (mConnectionListener != null)
			mXMPPConnection.removeConnectionListener(mConnectionListener);
		if (mMessageListener != null)
			mXMPPConnection.removePacketListener(mMessageListener);
		if (mPresenceListener != null)
			mXMPPConnection.removePacketListener(mPresenceListener);
		if (mMyMucsListener != null)
			mXMPPConnection.removePacketListener(mMyMucsListener);
		if (mMucMembersListener != null)
			mXMPPConnection.removePacketListener(mMucMembersListener);
		if (mPullToMucListener != null)
			mXMPPConnection.removePacketListener(mPullToMucListener);
		if (mRoster != null && mRosterListener != null)
			mRoster.removeRosterListener(mRosterListener);
	}

	/**
	 * True only for an XMPPException carrying a stream error whose code is conflict. Any other
	 * exception, or one without a stream error, returns false.
	 */
	private static boolean isConflict(Exception e) {
		if (e instanceof XMPPException) {
			StreamError error = ((XMPPException) e).getStreamError();
			return error != null && "conflict".equals(error.getCode());
		}
		return false;
	}

	// ------------------------------------------------------------------
	// 收到的消息
	// ------------------------------------------------------------------

	private void processMessage(Message msg) {
		// A bounce carries the packet id we sent, so delivery_status 3 marks the original outgoing
		// row as failed.
		if (msg.getType() == Message.Type.error) {
			// 自己发出的消息被退回
			changeMessageDeliveryStatus(msg.getPacketID(), 3);
			return;
		}
		// Messages without a body have nothing to store and are dropped before routing.
		if (msg.getBody() == null) {
			return;
		}
		if (msg.getType() == Message.Type.groupchat) {
			processGroupMessage(msg);
			return;
		}

		// A missing or non-numeric type property reads as 0, so such a message is handled as text
		// chat.
		int type = getIntProperty(msg, PROPERTY_TYPE);
		// Codes 0, 1, 2, 6 and 7 are chat content. Any other code, such as 5 or -1, becomes a
		// system message.
		if (isChatType(type)) {
			processChatMessage(msg, type);
		} else {
			processSystemMessage(msg, type);
		}
	}

	/** 单聊消息 */
	private void processChatMessage(final Message msg, final int type) {
		// Bare, lower-cased sender, so rows match contacts regardless of the sender's resource.
		final String from = bareJid(msg.getFrom());
		final String packetId = msg.getPacketID();
		// Deduplicated by packet id, so a message already stored, such as a redelivered offline
		// message, is dropped.
		if (isMessageExist(packetId)) {
			return;
		}
		final String serviceId = getStringProperty(msg, PROPERTY_SERVICE_LOG_ID);
		final String serviceType = getStringProperty(msg, PROPERTY_SERVICE_TYPE);
		final long date = getMessageDate(msg);
		final String body = msg.getBody();

		// Only voice (1) and picture (2) are downloaded here. Health data (6) and video (7) are
		// stored with their raw body.
		if (type == 1 || type == 2) {
			// 语音和图片先下载到本地，再以 "本地路径;body" 入库
			AsyncDownloadTask task = new AsyncDownloadTask(msg);
			task.setOnDownloadFinishListener(new AsyncDownloadTask.OnDownloadFinishListener() {
				@Override
				public void onFinish(AsyncDownloadTask task, Message message) {
					// Stored as localPath;body. A voice body url;12 becomes path;url;12, so the
					// original fields follow the first separator.
					String stored = task.getFile().getAbsolutePath() + ";" + body;
					addChatMessageToDB(type, 0, from, stored, 0, date, packetId, null, null, serviceId, serviceType);
					// The service gets the bracketed label from getDisplayMessage rather than the
					// raw body.
					mService.newMessage(from, getDisplayMessage(type, body), type, serviceId, serviceType);
				}
			});
			task.execute();
		} else {
			// Direction 0 marks incoming and delivery_status 0 received. Null room fields mark a
			// one-to-one chat, so updateLastMessage targets the contact.
			addChatMessageToDB(type, 0, from, body, 0, date, packetId, null, null, serviceId, serviceType);
			mService.newMessage(from, getDisplayMessage(type, body), type, serviceId, serviceType);
		}
	}

	/** 群聊消息：发送者为 群jid/昵称，昵称即对方帐号 */
	private void processGroupMessage(final Message msg) {
		final String roomJid = bareJid(msg.getFrom());
		// In a room the resource is the sender's nickname, which this code treats as the sender's
		// account.
		String nick = StringUtils.parseResource(msg.getFrom());
		if (TextUtils.isEmpty(nick)) {
			return; // 群本身发出的（如主题）
		}
		// Our own room messages are echoed back by the room, so the nickname is compared with the
		// stored account, ignoring case.
		if (nick.equalsIgnoreCase(getAccount())) {
			return; // 自己发的消息（已在发送时入库）
		}
		final String packetId = msg.getPacketID();
		if (isMessageExist(packetId)) {
			return; // 重新进群时服务器补发的历史
		}
		final String fromJid = nick.toLowerCase() + "@" + mXMPPConnection.getServiceName();
		// The room's node part is stored as room_name, and the full room jid in room_jid.
		final String roomName = StringUtils.parseName(roomJid);
		final int type = getIntProperty(msg, PROPERTY_TYPE);
		final String serviceId = getStringProperty(msg, PROPERTY_SERVICE_LOG_ID);
		final String serviceType = getStringProperty(msg, PROPERTY_SERVICE_TYPE);
		final long date = getMessageDate(msg);
		final String body = msg.getBody();

		if (type == 1 || type == 2) {
			AsyncDownloadTask task = new AsyncDownloadTask(msg);
			task.setOnDownloadFinishListener(new AsyncDownloadTask.OnDownloadFinishListener() {
				@Override
				public void onFinish(AsyncDownloadTask task, Message message) {
					String stored = task.getFile().getAbsolutePath() + ";" + body;
					addChatMessageToDB(type, 0, fromJid, stored, 0, date, packetId, roomName, roomJid, serviceId, serviceType);
					mService.newMessage(roomJid, fromJid, getDisplayMessage(type, body), type, serviceId, serviceType);
				}
			});
			task.execute();
		} else {
			// Rows store the sender in jid and the room in room_jid, so the preview update goes to
			// the room's row.
			addChatMessageToDB(type, 0, fromJid, body, 0, date, packetId, roomName, roomJid, serviceId, serviceType);
			mService.newMessage(roomJid, fromJid, getDisplayMessage(type, body), type, serviceId, serviceType);
		}
	}

	/** 系统消息：type 为消息类型码，subject 为标题，body 为内容 */
	private void processSystemMessage(Message msg, int type) {
		String packetId = msg.getPacketID();
		// Duplicates are checked in system_messages, not chats. A message without a packet id is
		// always inserted.
		if (packetId != null) {
			Cursor c = mContentResolver.query(SystemMessageProvider.CONTENT_URI, new String[] { "_id" }, "packet_id = ?",
					new String[] { packetId }, null);
			boolean exist = c.getCount() > 0;
			c.close();
			if (exist) {
				return;
			}
		}
		String title = msg.getSubject();
		if (TextUtils.isEmpty(title)) {
			title = "系统消息";
		}
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("date", getMessageDate(msg));
		// A message without tagId stores null in tag_id.
		values.put("tag_id", getStringProperty(msg, PROPERTY_TAG_ID));
		values.put("title", title);
		values.put("message", msg.getBody());
		values.put("delivery_status", 0);
		values.put("packet_id", packetId);
		mContentResolver.insert(SystemMessageProvider.CONTENT_URI, values);

		// The notification opens MessageListActivity.
		mService.newSystemMessage(title, msg.getBody(), new Intent(mService, MessageListActivity.class));
	}

	// ------------------------------------------------------------------
	// 收到的出席
	// ------------------------------------------------------------------

	private void processPresence(Presence presence) {
		String from = bareJid(presence.getFrom());
		Presence.Type type = presence.getType();

		// Subscribe requests are handled separately, and nothing else in this method runs for
		// them.
		if (type == Presence.Type.subscribe) {
			processSubscribe(from, presence.getStatus());
			return;
		}

		// Only available and unavailable presences are processed; other types are ignored here.
		if (type == Presence.Type.available || type == Presence.Type.unavailable) {
			String avatarUrl = getStringProperty(presence, PROPERTY_AVATAR_URL);
			if (!TextUtils.isEmpty(avatarUrl)) {
				AvatarHelper.updateAvatar(mService, from, avatarUrl);
			}
			String groupJid = getStringProperty(presence, PROPERTY_GROUP_UPDATE);
			if (!TextUtils.isEmpty(groupJid)) {
				// 群资料（名称、公告、成员）有变化：刷新成员和我的群
				mMUCManager.GetMucMembers(StringUtils.parseName(groupJid));
				mMUCManager.GetMyMucs();
			}

			ContentValues values = new ContentValues();
			// status_mode is 1 for available and 0 for unavailable. from has no resource, so all
			// sessions of a contact share one row and the latest presence wins.
			values.put("status_mode", type == Presence.Type.available ? 1 : 0);
			values.put("status_message", presence.getStatus());
			mContentResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[] { from });
		}
	}

	/**
	 * 好友申请。若对方已在花名册中（自己先发出的申请被对方同意、或已是好友），直接同意；
	 * 否则记为系统消息（tag_id = "申请人jid;subscribe"，message = 验证信息），等待用户处理。
	 */
	private void processSubscribe(String from, String verification) {
		// mRoster is null before registerListeners has run; in that case every request is stored
		// rather than answered.
		RosterEntry entry = mRoster != null ? mRoster.getEntry(from) : null;
		if (entry != null
				&& (entry.getType() == RosterPacket.ItemType.to || entry.getType() == RosterPacket.ItemType.both || entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING)) {
			Presence subscribed = new Presence(Presence.Type.subscribed);
			subscribed.setTo(from);
			mXMPPConnection.sendPacket(subscribed);
			return;
		}

		String title = "好友申请";
		// Empty verification text falls back to a sentence naming the requester's account.
		String message = TextUtils.isEmpty(verification) ? StringUtils.parseName(from) + " 请求添加您为好友" : verification;
		// Identifies the requester. For example, bob@host gives the tag bob@host;subscribe.
		String tagId = from + ";subscribe";

		ContentValues values = new ContentValues();
		values.put("type", TYPE_FRIEND_REQUEST);
		values.put("date", System.currentTimeMillis());
		values.put("title", title);
		values.put("message", message);
		values.put("delivery_status", 0);
		// 同一人未处理的申请只保留一条
		if (mContentResolver.update(SystemMessageProvider.CONTENT_URI, values, "tag_id = ? AND type = ?",
				new String[] { tagId, String.valueOf(TYPE_FRIEND_REQUEST) }) == 0) {
			values.put("tag_id", tagId);
			// A freshly generated id fills packet_id on insert; the update path leaves the
			// existing id unchanged.
			values.put("packet_id", Packet.nextID());
			mContentResolver.insert(SystemMessageProvider.CONTENT_URI, values);
		}

		mService.newSystemMessage(title, message, new Intent(mService, MessageListActivity.class));
	}

	// ------------------------------------------------------------------
	// 发送消息
	// ------------------------------------------------------------------

	/**
	 * 发送文本消息并入库。status 2 为重发：先删去原来那条（packet_id 为 _id）再作为新消息发送。
	 * 未连接时以发送失败（delivery_status 3）入库。
	 */
	public void sendTextMessage(String toJID, String message, String roomName, String roomJid, int status, String _id, String serviceId,
			String serviceType) {
		sendMessage(0, toJID, message, roomName, roomJid, status, _id, serviceId, serviceType);
	}

	/** 发送健康数据（type 6），规则同 sendTextMessage */
	public void sendCaseMessage(String toJID, String message, String roomName, String roomJid, int status, String _id, String serviceId,
			String serviceType) {
		sendMessage(6, toJID, message, roomName, roomJid, status, _id, serviceId, serviceType);
	}

	private void sendMessage(int type, String toJID, String message, String roomName, String roomJid, int status, String _id,
			String serviceId, String serviceType) {
		// Retry (status 2): the failed row with packet_id _id is deleted, and the message goes out
		// under a new packet id dated now.
		if (status == 2) {
			updateTypeMessage(_id);
		}
		Message msg = buildMessage(type, toJID, message, roomJid, serviceId, serviceType);
		// Status 1 if the packet was handed to the connection, 3 if not authenticated or sending
		// threw. The row is written in both cases with direction 1 (outgoing).
		int deliveryStatus = send(msg) ? 1 : 3;
		addChatMessageToDB(type, 1, toJID, message, deliveryStatus, System.currentTimeMillis(), msg.getPacketID(), roomName, roomJid,
				serviceId, serviceType);
	}

	/**
	 * 图片上传完成后发出图片消息。packetId 为入库时那条记录的 packet_id（也作为消息 id），
	 * body 为 "缩略图url;原图url"；发出后记录的 delivery_status 改为 deliveryStatus，未连接时改为 3。
	 */
	public void SendPictureMessage(String packetId, String body, int deliveryStatus, String serviceId, String serviceType) {
		sendMediaMessage(2, packetId, body, deliveryStatus, serviceId, serviceType);
	}

	/** 语音上传完成后发出语音消息，body 为 "url;秒"，规则同 SendPictureMessage */
	public void SendVoiceMessage(String packetId, String body, int deliveryStatus, String serviceId, String serviceType) {
		sendMediaMessage(1, packetId, body, deliveryStatus, serviceId, serviceType);
	}

	/** 视频上传完成后发出视频消息，body 为 "url;秒"，规则同 SendPictureMessage */
	public void SendVideoMessage(String packetId, String body, int deliveryStatus, String serviceId, String serviceType) {
		sendMediaMessage(7, packetId, body, deliveryStatus, serviceId, serviceType);
	}

	/**
	 * serviceId/serviceType from XMPPService's upload listeners are those of the chat opened last
	 * (XMPPService.getServiec), not necessarily this message's: the row's own are sent.
	 */
	private void sendMediaMessage(int type, String packetId, String body, int deliveryStatus, String serviceId, String serviceType) {
		// Recipient, room and service fields are read from the row with this packet id. If no row
		// matches, nothing is sent.
		Cursor c = mContentResolver.query(ChatProvider.CONTENT_URI, new String[] { "jid", "room_jid", "service_id", "service_type" },
				"packet_id = ?", new String[] { packetId }, null);
		String jid = null;
		String roomJid = null;
		if (c.moveToFirst()) {
			jid = c.getString(c.getColumnIndexOrThrow("jid"));
			roomJid = c.getString(c.getColumnIndexOrThrow("room_jid"));
			serviceId = c.getString(c.getColumnIndexOrThrow("service_id"));
			serviceType = c.getString(c.getColumnIndexOrThrow("service_type"));
		}
		c.close();
		if (jid == null) {
			MyLog.warn(TAG, "找不到待发送的记录：" + packetId);
			return;
		}

		Message msg = buildMessage(type, jid, body, roomJid, serviceId, serviceType);
		// Reusing the row's packet id as the message id lets a later error bounce (processMessage)
		// mark this same row failed.
		msg.setPacketID(packetId);
		changeMessageDeliveryStatus(packetId, send(msg) ? deliveryStatus : 3);
	}

	private Message buildMessage(int type, String toJID, String body, String roomJid, String serviceId, String serviceType) {
		Message msg;
		// An empty roomJid means a one-to-one chat addressed to toJID. Otherwise the message goes
		// to the room as groupchat and toJID is ignored.
		if (TextUtils.isEmpty(roomJid)) {
			msg = new Message(toJID, Message.Type.chat);
		} else {
			msg = new Message(roomJid, Message.Type.groupchat);
		}
		msg.setBody(body);
		// type is always attached. The service properties are attached only when non-null.
		msg.setProperty(PROPERTY_TYPE, type);
		if (serviceId != null)
			msg.setProperty(PROPERTY_SERVICE_LOG_ID, serviceId);
		if (serviceType != null)
			msg.setProperty(PROPERTY_SERVICE_TYPE, serviceType);
		return msg;
	}

	private boolean send(Packet packet) {
		// Returns false without trying when not authenticated; callers turn false into
		// delivery_status 3.
		if (!isAuthenticated()) {
			return false;
		}
		try {
			mXMPPConnection.sendPacket(packet);
			return true;
		} catch (Exception e) {
			MyLog.error(TAG, "发送失败：" + e.getMessage());
			return false;
		}
	}

	/**
	 * 把一条消息写入 chats 表，并更新对应联系人（或群）的最近消息。
	 */
	public void addChatMessageToDB(int type, int direction, String jid, String message, int deliveryStatus, long date, String packetId,
			String roomName, String roomJid, String serviceId, String serviceType) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("jid", jid);
		values.put("direction", direction);
		values.put("message", message);
		values.put("delivery_status", deliveryStatus);
		values.put("date", date);
		values.put("packet_id", packetId);
		values.put("room_name", roomName);
		values.put("room_jid", roomJid);
		values.put("service_id", serviceId);
		values.put("service_type", serviceType);
		mContentResolver.insert(ChatProvider.CONTENT_URI, values);

		// The preview goes to the room for group rows and to the contact for one-to-one rows.
		updateLastMessage(TextUtils.isEmpty(roomJid) ? jid : roomJid, type, message, date);
	}

	/**
	 * 重发前删去发送失败的那条记录（packet_id 为 packetId），重发的消息另行入库。
	 */
	public void updateTypeMessage(String packetId) {
		mContentResolver.delete(ChatProvider.CONTENT_URI, "packet_id = ?", new String[] { packetId });
	}

	public void changeMessageDeliveryStatus(String packetId, int deliveryStatus) {
		// Delivery codes used in this class: 0 received, 1 sent or delivered, 3 failed.
		if (packetId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("delivery_status", deliveryStatus);
		mContentResolver.update(ChatProvider.CONTENT_URI, values, "packet_id = ?", new String[] { packetId });
	}

	/**
	 * 更新联系人或群的最近消息；type 为消息类型，非文本显示为 [语音]、[图片] 等。
	 */
	public void updateLastMessage(String jid, int type, String message, long date) {
		ContentValues values = new ContentValues();
		values.put("last_message", getDisplayMessage(type, message));
		values.put("last_date", date);
		// Both tables are updated with the same jid; only the table that holds that jid changes.
		mContentResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[] { jid });
		mContentResolver.update(ChatRoomProvider.CONTENT_URI, values, "jid = ?", new String[] { jid });
	}

	/**
	 * 客服会话还没有任何记录时，写入一条客服的欢迎语。
	 */
	public void setTetxToDb(String jid) {
		// Stored as incoming text (direction 0) with status 1 and a freshly generated packet id.
		addChatMessageToDB(0, 0, jid, SUPPORT_WELCOME, 1, System.currentTimeMillis(), Packet.nextID(), null, null, null, null);
	}

	/**
	 * 向服务器查询聊天记录（GetChatLogs IQ），返回的记录按 msgId 去重后写入 chats 表（已读），
	 * 语音、图片、视频先下载到本地。roomName 写入记录的 room_name。
	 */
	public void GetChatLogs(ArrayList<HashMap<String, Object>> logLists, String lastTime, String beforeFlag, final String serviceId,
			final String serviceType, final String roomName) {
		// Returns silently when offline.
		if (!isAuthenticated()) {
			return;
		}
		final GetChatLogsRequestIq request = new GetChatLogsRequestIq(logLists, lastTime, beforeFlag, serviceId, serviceType);
		final PacketListener listener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// One-shot: the listener removes itself on the first matching reply.
				mXMPPConnection.removePacketListener(this);
				GetChatLogsResponseIq rsp = (GetChatLogsResponseIq) packet;
				for (Logs log : rsp.getLogs()) {
					// Errors are caught per log, so one bad record does not stop the rest from
					// being saved.
					try {
						saveChatLog(log, serviceId, serviceType, roomName);
					} catch (Exception e) {
						MyLog.error(TAG, "保存聊天记录出错：" + e.getMessage());
					}
				}
			}
		};
		// Registered before sending, so a fast reply cannot arrive before anyone is listening.
		mXMPPConnection.addPacketListener(listener, new GetChatLogsResponseIqFilter(request));
		mXMPPConnection.sendPacket(request);
		// After the reply timeout the listener is removed anyway, so an unanswered request does
		// not leave it registered.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mXMPPConnection.removePacketListener(listener);
			}
		}, SmackConfiguration.getPacketReplyTimeout());
	}

	private void saveChatLog(final Logs log, String serviceId, String serviceType, final String roomName) {
		final String packetId = log.getMsgId();
		// The server's msgId doubles as packet_id, so logs already received live are skipped.
		if (isMessageExist(packetId)) {
			return;
		}
		String from = bareJid(log.getFromJid());
		// Direction 1 when the log's sender is this user. The row is then keyed by the recipient,
		// otherwise by the sender, so both directions land under the peer's jid.
		final int direction = from.equals(bareJid(mXMPPConnection.getUser())) ? 1 : 0;
		final String jid = direction == 1 ? bareJid(log.getToJid()) : from;
		// An unparsable type falls back to 0 (text), and an unparsable time falls back to now.
		int logType = 0;
		try {
			logType = Integer.parseInt(log.getType());
		} catch (Exception e) {
			logType = 0;
		}
		final int type = logType;
		long time;
		try {
			time = Long.parseLong(log.getMsgTime());
		} catch (Exception e) {
			time = System.currentTimeMillis();
		}
		final long date = time;
		// The log's own service fields take precedence; the request's values are used only when
		// the log has none.
		final String logServiceId = TextUtils.isEmpty(log.getServiceLogId()) ? serviceId : log.getServiceLogId();
		final String logServiceType = TextUtils.isEmpty(log.getServiceType()) ? serviceType : log.getServiceType();

		// Unlike live chat, history also downloads video (7) before storing.
		if (type == 1 || type == 2 || type == 7) {
			AsyncDownloadTaskString task = new AsyncDownloadTaskString(log);
			task.setOnDownloadFinishListener(new AsyncDownloadTaskString.OnDownloadFinishListenerString() {
				@Override
				public void onFinish(AsyncDownloadTaskString task, String message, Logs logs) {
					// Checked again after the download, since a row with the same id may have been
					// stored in the meantime.
					if (isMessageExist(packetId)) {
						return;
					}
					String stored = task.getFile().getAbsolutePath() + ";" + message;
					// History rows are stored with status 1 and room_jid null, so the preview
					// update goes to jid even when roomName is set.
					addChatMessageToDB(type, direction, jid, stored, 1, date, packetId, roomName, null, logServiceId, logServiceType);
				}
			});
			task.execute();
		} else {
			addChatMessageToDB(type, direction, jid, log.getMessage(), 1, date, packetId, roomName, null, logServiceId, logServiceType);
		}
	}

	// ------------------------------------------------------------------
	// 出席
	// ------------------------------------------------------------------

	/** 上线 */
	public void setStatusFromConfig() {
		// Goes through send(), so it does nothing when not authenticated.
		send(new Presence(Presence.Type.available));
	}

	/** 连接断开后把所有联系人标为离线 */
	public void setStatusOffline() {
		ContentValues values = new ContentValues();
		values.put("status_mode", 0);
		// A null selection updates every contact row.
		mContentResolver.update(ContactProvider.CONTENT_URI, values, null, null);
	}

	/** 广播新头像地址给订阅了自己的好友 */
	public void sendAvatarUpdatePresence(String url) {
		Presence presence = new Presence(Presence.Type.available);
		presence.setProperty(PROPERTY_AVATAR_URL, url);
		// Sent without a recipient, so the server broadcasts it to the user's presence
		// subscribers, whose processPresence reads avatarUrl.
		send(presence);
	}

	/** 通知群里其他成员：该群资料有变化（他们会重新获取成员和群信息） */
	public void sendGroupUpdatePresence(String roomJid) {
		// The member map is keyed by room jid. A room without loaded members sends nothing.
		Map<String, MucMember> members = mMUCManager.getMyRoomMemberMap().get(roomJid);
		if (members == null) {
			return;
		}
		String me = bareJid(mXMPPConnection.getUser());
		List<String> memberJids;
		// The member keys are copied under the map's lock, and presences are sent from the copy.
		synchronized (mMUCManager.getMyRoomMemberMap()) {
			memberJids = new ArrayList<String>(members.keySet());
		}
		for (String memberJid : memberJids) {
			// Skips null keys and this user, compared as bare lower-case jids.
			if (memberJid == null || bareJid(memberJid).equals(me)) {
				continue;
			}
			Presence presence = new Presence(Presence.Type.available);
			presence.setTo(memberJid);
			// Each member gets a directed presence whose groupUpdate property makes its client
			// request members and rooms again.
			presence.setProperty(PROPERTY_GROUP_UPDATE, roomJid);
			send(presence);
		}
	}

	// ------------------------------------------------------------------
	// 花名册
	// ------------------------------------------------------------------

	/**
	 * 加好友：写入花名册（别名、分组），并发出带验证信息的订阅申请。
	 */
	public void addRosterItem(String user, String alias, String group, String message) throws XMPPException {
		// The roster set is awaited first, so a server error throws before the subscribe is sent
		// or any local row is written.
		setRosterItem(user, alias, group);
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(user);
		subscribe.setStatus(message);
		mXMPPConnection.sendPacket(subscribe);
		updateContactToDb(user, alias, group);
	}

	/** 加医生为好友，放入“医生”分组 */
	public void addDoctorRosterItem(String user, String alias, String message) throws XMPPException {
		addRosterItem(user, alias, GroupProvider.GroupConstants.PERMANENT_GROUP_DOCTOR, message);
	}

	/**
	 * 同意好友申请：同意对方的订阅，把对方加入花名册，并反向订阅对方。
	 */
	public void acceptAddFriend(String user, String alias, String group) throws XMPPException {
		// Order: approve their subscription, add them to the roster, then request theirs. If the
		// roster set fails, the method throws before the reverse request is sent.
		checkConnected();
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(user);
		mXMPPConnection.sendPacket(subscribed);

		setRosterItem(user, alias, group);

		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(user);
		mXMPPConnection.sendPacket(subscribe);
		updateContactToDb(user, alias, group);
	}

	/** 拒绝好友申请 */
	public void rejectFriend(String user) throws XMPPException {
		checkConnected();
		Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
		unsubscribed.setTo(user);
		mXMPPConnection.sendPacket(unsubscribed);
	}

	/** 再次向对方申请订阅 */
	public void requestAuthorizationForRosterItem(String user) {
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(user);
		// Uses send(), so unlike the throwing methods here it quietly does nothing when offline.
		send(subscribe);
	}

	/**
	 * 从花名册删除好友（服务器同时取消双方订阅），并删除联系人记录。
	 * 
	 * @param flag 调用方固定传 0（由本用户删除）
	 */
	public void removeRosterItem(String user, int flag) throws XMPPException {
		checkConnected();
		RosterPacket packet = new RosterPacket();
		packet.setType(IQ.Type.SET);
		RosterPacket.Item item = new RosterPacket.Item(user, null);
		item.setItemType(RosterPacket.ItemType.remove);
		packet.addRosterItem(item);
		// The local contact row is deleted only after the server accepts the remove item; an error
		// or timeout throws first.
		sendAndWait(packet);
		mContentResolver.delete(ContactProvider.CONTENT_URI, "jid = ?", new String[] { user });
	}

	/** 删除与该好友的单聊记录 */
	public void removeRosterChatLog(String user) {
		// Only one-to-one rows. Group rows that store this person as sender have room_jid set, so
		// they are kept.
		mContentResolver.delete(ChatProvider.CONTENT_URI, "jid = ? AND room_jid IS NULL", new String[] { user });
	}

	/** 删除该群的聊天记录（只删本地） */
	public void removeMUCChatLog(String roomJid) throws XMPPException {
		mContentResolver.delete(ChatProvider.CONTENT_URI, "room_jid = ?", new String[] { roomJid });
	}

	/** 把好友移到另一分组 */
	public void moveRosterItemToGroup(String user, String group) throws XMPPException {
		checkConnected();
		// Keeps the current alias. With no entry the alias is null, and updateContactToDb then
		// uses the account name.
		RosterEntry entry = mRoster.getEntry(user);
		String alias = entry != null ? entry.getName() : null;
		setRosterItem(user, alias, group);
		updateContactToDb(user, alias, group);
	}

	/** 修改好友备注名 */
	public void renameRosterItem(String user, String newName) throws XMPPException {
		checkConnected();
		RosterEntry entry = mRoster.getEntry(user);
		// Keeps the entry's first group, or the default group when there is no entry.
		String group = entry != null ? getGroupName(entry) : GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT;
		setRosterItem(user, newName, group);
		updateContactToDb(user, newName, group);
	}

	/** 新建分组（花名册中的空分组只保存在本地 groups 表） */
	public void addRosterGroup(String group) {
		// createGroup is skipped when the roster already has this group or no roster exists yet.
		// The local row is added either way.
		if (mRoster != null && mRoster.getGroup(group) == null) {
			mRoster.createGroup(group);
		}
		addGroupToDb(group);
	}

	/** 分组改名：组内好友在花名册中改到新分组，本地分组与联系人同步改名 */
	public void renameRosterGroup(String group, String newGroup) {
		RosterGroup rosterGroup = mRoster != null ? mRoster.getGroup(group) : null;
		if (rosterGroup != null && isAuthenticated()) {
			// The roster rename happens only when online. Offline, only the local tables change.
			rosterGroup.setName(newGroup);
		}
		ContentValues values = new ContentValues();
		values.put("group_name", newGroup);
		mContentResolver.update(GroupProvider.CONTENT_URI, values, "group_name = ?", new String[] { group });
		mContentResolver.update(ContactProvider.CONTENT_URI, values, "group_name = ?", new String[] { group });
	}

	/** 删除分组：组内好友移到默认分组 */
	public void removeRosterGroup(String group) {
		String defaultGroup = GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT;
		RosterGroup rosterGroup = mRoster != null ? mRoster.getGroup(group) : null;
		if (rosterGroup != null && isAuthenticated()) {
			// Each entry is sent again with the default group as its only group, without waiting
			// for replies.
			for (RosterEntry entry : rosterGroup.getEntries()) {
				RosterPacket packet = new RosterPacket();
				packet.setType(IQ.Type.SET);
				packet.addRosterItem(buildRosterItem(entry.getUser(), entry.getName(), defaultGroup));
				mXMPPConnection.sendPacket(packet);
			}
		}
		ContentValues values = new ContentValues();
		values.put("group_name", defaultGroup);
		mContentResolver.update(ContactProvider.CONTENT_URI, values, "group_name = ?", new String[] { group });
		mContentResolver.delete(GroupProvider.CONTENT_URI, "group_name = ?", new String[] { group });
		// Ensures the default group row exists, since contacts were just moved into it.
		addGroupToDb(defaultGroup);
	}

	public boolean isGroupExist(String groupName) {
		Cursor c = mContentResolver.query(GroupProvider.CONTENT_URI, new String[] { "group_name" }, "group_name = ?",
				new String[] { groupName }, null);
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	/**
	 * Synchronized on this instance, like updateContactToDb, so the check and the insert cannot
	 * interleave across threads and add a group twice.
	 */
	public synchronized void addGroupToDb(String groupName) {
		if (TextUtils.isEmpty(groupName) || isGroupExist(groupName)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("group_name", groupName);
		mContentResolver.insert(GroupProvider.CONTENT_URI, values);
	}

	/** 发送花名册设置（别名、单个分组）并等待服务器应答 */
	private void setRosterItem(String user, String alias, String group) throws XMPPException {
		// Throws before building the packet when not authenticated.
		checkConnected();
		RosterPacket packet = new RosterPacket();
		packet.setType(IQ.Type.SET);
		packet.addRosterItem(buildRosterItem(user, alias, group));
		sendAndWait(packet);
	}

	private RosterPacket.Item buildRosterItem(String user, String alias, String group) {
		RosterPacket.Item item = new RosterPacket.Item(user, alias);
		// An empty group leaves the item with no group; getGroupName later reads such entries as
		// the default group.
		if (!TextUtils.isEmpty(group)) {
			item.addGroupName(group);
		}
		return item;
	}

	private IQ sendAndWait(IQ request) throws XMPPException {
		// The collector, filtered on this packet id, exists before the request is sent, so the
		// reply cannot be missed.
		PacketCollector collector = mXMPPConnection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		mXMPPConnection.sendPacket(request);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		// No reply within the reply timeout, and an IQ error, both reach the caller as
		// XMPPException.
		if (response == null) {
			throw new XMPPException("No response from the server.");
		}
		if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException(response.getError());
		}
		return response;
	}

	private void checkConnected() throws XMPPException {
		if (!isAuthenticated()) {
			throw new XMPPException("Not connected to server.");
		}
	}

	/** 登录后把整个花名册写入 contacts 表，删去不在花名册中的联系人，并刷新头像 */
	private void syncRosterToDb() {
		// 登录后的 getRoster() 会等到花名册加载完
		Roster roster = mXMPPConnection.getRoster();
		// Collects the roster's lower-cased jids so that contacts no longer in the roster can be
		// found afterwards.
		Set<String> jids = new HashSet<String>();
		StringBuilder accounts = new StringBuilder();
		for (RosterEntry entry : roster.getEntries()) {
			String jid = entry.getUser().toLowerCase();
			updateContactToDb(jid, entry.getName(), getGroupName(entry));
			jids.add(jid);
			if (accounts.length() > 0) {
				accounts.append(",");
			}
			// Comma-separated node parts, such as alice,bob, handed to AvatarHelper.refreshAll.
			accounts.append(StringUtils.parseName(jid));
		}

		// Stale jids are gathered while reading the cursor and deleted only after it is closed.
		List<String> removed = new ArrayList<String>();
		Cursor c = mContentResolver.query(ContactProvider.CONTENT_URI, new String[] { "jid" }, null, null, null);
		while (c.moveToNext()) {
			String jid = c.getString(0);
			if (jid != null && !jids.contains(jid)) {
				removed.add(jid);
			}
		}
		c.close();
		for (String jid : removed) {
			mContentResolver.delete(ContactProvider.CONTENT_URI, "jid = ?", new String[] { jid });
		}

		if (accounts.length() > 0) {
			final String nodes = accounts.toString();
			final String serviceName = mXMPPConnection.getServiceName();
			// The avatar refresh is posted to the main looper rather than run inline.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					AvatarHelper.refreshAll(mService, nodes, serviceName);
				}
			});
		}
	}

	private void updateRosterEntryToDb(String jid) {
		RosterEntry entry = mRoster.getEntry(jid);
		// A null entry writes nothing.
		if (entry != null) {
			updateContactToDb(entry.getUser().toLowerCase(), entry.getName(), getGroupName(entry));
		}
	}

	/** 新增或更新一个联系人（别名为空时用帐号），并确保其分组存在；登录线程和花名册监听线程都会调用 */
	private synchronized void updateContactToDb(String jid, String alias, String group) {
		if (TextUtils.isEmpty(alias)) {
			alias = StringUtils.parseName(jid);
		}
		if (TextUtils.isEmpty(group)) {
			group = GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT;
		}
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("alias", alias);
		values.put("group_name", group);
		// Upsert keyed on jid. Only a new contact is inserted, with status_mode 0 until a presence
		// arrives.
		if (mContentResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[] { jid }) == 0) {
			values.put("status_mode", 0);
			mContentResolver.insert(ContactProvider.CONTENT_URI, values);
		}
		// Every contact's group gets a row in the groups table.
		addGroupToDb(group);
	}

	private static String getGroupName(RosterEntry entry) {
		// Only the first group is used, so a contact in several roster groups is shown under one
		// of them.
		Iterator<RosterGroup> groups = entry.getGroups().iterator();
		return groups.hasNext() ? groups.next().getName() : GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT;
	}

	// ------------------------------------------------------------------
	// 用户搜索、名片
	// ------------------------------------------------------------------

	/**
	 * 按帐号搜索用户（jabber:iq:search，服务 search.域名）。
	 * 
	 * @return [帐号(手机号), 姓名]，找不到时为空
	 */
	public List<String> searchUserByJid(String account) {
		List<String> result = new ArrayList<String>();
		ReportedData.Row row = searchUser("Username", account);
		if (row != null) {
			result.add(getFirstValue(row, "Username"));
			result.add(getFirstValue(row, "Name"));
		}
		return result;
	}

	/**
	 * 按邮箱搜索用户。
	 * 
	 * @return [jid, 姓名]，找不到时为空
	 */
	public List<String> searchUserByEmail(String email) {
		List<String> result = new ArrayList<String>();
		ReportedData.Row row = searchUser("Email", email);
		if (row != null) {
			result.add(getFirstValue(row, "jid"));
			result.add(getFirstValue(row, "Name"));
		}
		return result;
	}

	private ReportedData.Row searchUser(String field, String value) {
		try {
			UserSearchManager searchManager = new UserSearchManager(mXMPPConnection);
			// The search service address is search. plus the server's service name.
			String searchService = "search." + mXMPPConnection.getServiceName();
			Form answer = searchManager.getSearchForm(searchService).createAnswerForm();
			// Enables the field to search in and sets the search text. Only the first result row
			// is returned, or null when there are no rows or an error occurs.
			answer.setAnswer(field, true);
			answer.setAnswer("search", value);
			ReportedData data = searchManager.getSearchResults(answer, searchService);
			Iterator<ReportedData.Row> rows = data.getRows();
			return rows.hasNext() ? rows.next() : null;
		} catch (Exception e) {
			MyLog.error(TAG, "搜索用户出错：" + e.getMessage());
			return null;
		}
	}

	private static String getFirstValue(ReportedData.Row row, String variable) {
		Iterator<?> values = row.getValues(variable);
		// A missing variable or one without values yields an empty string rather than null.
		return values != null && values.hasNext() ? String.valueOf(values.next()) : "";
	}

	public VCard getUserVCard(String jid) throws XMPPException {
		VCard vcard = new VCard();
		vcard.load(mXMPPConnection, jid);
		return vcard;
	}

	// ------------------------------------------------------------------
	// 免费提问（dc_data.db free_ask_messages）
	// ------------------------------------------------------------------

	/**
	 * 新增或更新一条免费提问（按 serviceLogId）。_id 不入库（表的 _id 自增）。
	 */
	public void addFreeQuizToDB(String _id, String serviceLogId, String userAccount, String userName, String userImage,
			String serviceProviderAccount, String serviceProviderName, String serviceProviderImage, String logStatus, String isAssess,
			String gmId, String gmName, String created, String problem) {
		ContentValues values = new ContentValues();
		values.put("serviceLogId", serviceLogId);
		values.put("userAccount", userAccount);
		values.put("userName", userName);
		values.put("userHeadImage", userImage);
		values.put("serviceProviderAccount", serviceProviderAccount);
		values.put("serviceProviderName", serviceProviderName);
		values.put("serviceProviderHeadImage", serviceProviderImage);
		values.put("serviceStatus", logStatus);
		values.put("evaluateStatus", isAssess);
		values.put("illnessTypeId", gmId);
		values.put("illnessTypeName", gmName);
		values.put("applyTime", created);
		values.put("problem", problem);
		// Upsert keyed on serviceLogId: an update that matches nothing is followed by an insert,
		// giving one row per service log.
		if (mContentResolver.update(FreeAskMessageProvider.CONTENT_URI, values, "serviceLogId = ?", new String[] { serviceLogId }) == 0) {
			mContentResolver.insert(FreeAskMessageProvider.CONTENT_URI, values);
		}
	}

	/** 删除一条免费提问（已被领取或已结束） */
	public void removeServiceLog(String serviceLogId) {
		mContentResolver.delete(FreeAskMessageProvider.CONTENT_URI, "serviceLogId = ?", new String[] { serviceLogId });
	}

	/** 修改一条免费提问的服务状态 */
	public void updateServiceLog(String serviceLogId, String status) {
		ContentValues values = new ContentValues();
		values.put("serviceStatus", status);
		mContentResolver.update(FreeAskMessageProvider.CONTENT_URI, values, "serviceLogId = ?", new String[] { serviceLogId });
	}

	// ------------------------------------------------------------------
	// 工具
	// ------------------------------------------------------------------

	private boolean isMessageExist(String packetId) {
		// A null id never counts as a duplicate, so messages without ids are always stored.
		if (packetId == null) {
			return false;
		}
		Cursor c = mContentResolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" }, "packet_id = ?", new String[] { packetId }, null);
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	private static boolean isChatType(int type) {
		return type == 0 || type == 1 || type == 2 || type == 6 || type == 7;
	}

	/** 列表、通知里显示的消息文字 */
	private static String getDisplayMessage(int type, String message) {
		// Types without a label, such as text and system codes, show the message text itself.
		switch (type) {
		case 1:
			return "[语音]";
		case 2:
			return "[图片]";
		case 6:
			return "[健康数据]";
		case 7:
			return "[视频]";
		default:
			return message;
		}
	}

	private static String bareJid(String jid) {
		// Example: Bob@Host/android becomes bob@host.
		return StringUtils.parseBareAddress(jid).toLowerCase();
	}

	private static String getAccount() {
		// The logged-in account, used to recognise this user's own nickname in rooms.
		return SharedPreferenceUtil.getString("USER_ACCOUNT", "");
	}

	private static int getIntProperty(Packet packet, String name) {
		// Handles a property stored as a number or as a string; null or non-numeric values give 0.
		Object value = packet.getProperty(name);
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String getStringProperty(Packet packet, String name) {
		Object value = packet.getProperty(name);
		return value == null ? null : value.toString();
	}

	/** 离线消息、群历史消息带有延迟时间戳，取其时间；否则为当前时间 */
	private static long getMessageDate(Message msg) {
		// The urn:xmpp:delay stamp is preferred, with the jabber:x:delay extension as fallback.
		PacketExtension delay = msg.getExtension("delay", "urn:xmpp:delay");
		if (!(delay instanceof DelayInformation)) {
			delay = msg.getExtension("x", "jabber:x:delay");
		}
		if (delay instanceof DelayInformation && ((DelayInformation) delay).getStamp() != null) {
			return ((DelayInformation) delay).getStamp().getTime();
		}
		return System.currentTimeMillis();
	}
}
