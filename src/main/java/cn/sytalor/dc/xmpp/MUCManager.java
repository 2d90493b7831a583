/*
 * Manages multi-user chat rooms over the Smack connection held by smack and mirrors them into the
 * chat-room and room-member content providers. A room name becomes a JID through getRoomJid, and
 * joined MultiUserChat objects are kept in multiUserChatMap keyed by that JID. Rename,
 * description, grant and leave only act on rooms found there, so joinRoom must succeed first. The
 * custom IQ requests are only sent here; dealGetMyMucsResponse and dealGetMucMembersResponse
 * process the replies. The my-rooms reply stores each room, exits rooms no longer listed and joins
 * every stored room. Each join requests members, whose reply triggers an HTTP lookup that fills in
 * member avatars.
 */
package cn.sytalor.dc.xmpp;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.ChatRoomContactProvider;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.platform.SearchAllUserInformation;
import cn.sytalor.dc.platform.bean.ChatRoom;
import cn.sytalor.dc.platform.bean.MucMember;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.xmpp.iq.ExitMucRequestIq;
import cn.sytalor.dc.xmpp.iq.GetMucMembersRequestIq;
import cn.sytalor.dc.xmpp.iq.GetMucMembersResponseIq;
import cn.sytalor.dc.xmpp.iq.GetMyMucsRequestIq;
import cn.sytalor.dc.xmpp.iq.GetMyMucsResponseIq;
import cn.sytalor.dc.xmpp.iq.PullToMucRequestIq;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MUCManager {

	public static final String TAG = "MultiUserChatManager";

	/**
	 * Caps how many history messages the server replays on each join, whatever the since time is.
	 */
	public static final int MAX_STANZAS = 20;
	private XMPPService xmppService;
	/**
	 * Room JID to (member JID to MucMember). Both response handlers lock this map itself while
	 * changing it.
	 */
	private Map<String, Map<String, MucMember>> myRoomMemberMap;
	/**
	 * Room JID to ChatRoom, rebuilt from scratch by each my-rooms response.
	 */
	private Map<String, ChatRoom> myRoomMap;
	/**
	 * Room JID to the MultiUserChat from the last successful joinRoom; the later room operations
	 * look rooms up here.
	 */
	private Map<String, MultiUserChat> multiUserChatMap;
	/**
	 * Projection for getChatRoomToDb, which reads only the room name.
	 */
	private String[] CONTACT_QUERY = { "name", };
	private Smack smack;

	/**
	 * The connection is fetched from smack on every call rather than stored, so most methods need
	 * it to be non-null at call time.
	 */
	public MUCManager(XMPPService xmppService, Smack smack) {
		this.xmppService = xmppService;
		this.smack = smack;
		this.myRoomMemberMap = new HashMap<String, Map<String, MucMember>>();
		this.myRoomMap = new HashMap<String, ChatRoom>();
		this.multiUserChatMap = new HashMap<String, MultiUserChat>();
	}

	/**
	 * 创建聊天室,roomName是room的id
	 * 
	 * @param nickName
	 * @param roomNaturalName
	 * @return 创建的聊天室，失败时为null
	 */
	public MultiUserChat createRoom(String nickName, String roomNaturalName) {

		// Stays null on every failure path, so callers get null both without a connection and when
		// any later step throws.
		MultiUserChat muc = null;

		if (smack.getXMPPConnection() == null) {
			return muc;
		}

		try {
			// 随机生成一个roomName
			String roomName = UUID.randomUUID().toString();
			// For example "<uuid>@conference.<service name>"; the random name makes a clash with
			// an existing room unlikely.
			String roomJid = getRoomJid(roomName);
			// 创建房间
			muc = new MultiUserChat(smack.getXMPPConnection(), roomJid);
			muc.create(nickName);
			// nickName作为房主的昵称
			// 获得聊天室的配置表单
			Form form = muc.getConfigurationForm();
			// 根据原始表单创建一个要提交的新表单。
			Form submitForm = form.createAnswerForm();
			// 向要提交的表单添加默认答复
			for (Iterator<FormField> fields = form.getFields(); fields
					.hasNext();) {
				FormField field = (FormField) fields.next();
				// Hidden fields and fields without a variable are skipped. Every other field gets
				// its default answer first, so the specific answers below override only the fields
				// they name.
				if (!FormField.TYPE_HIDDEN.equals(field.getType())
						&& field.getVariable() != null) {
					// 设置默认值作为答复
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}
			// 设置聊天室的新拥有者
			List<String> owners = new ArrayList<String>();
			// The owner list holds only the current user's JID, as the connection reports it.
			owners.add(smack.getXMPPConnection().getUser());// 用户JID
			submitForm.setAnswer("muc#roomconfig_roomowners", owners);
			// 设置聊天室的名字
			submitForm.setAnswer("muc#roomconfig_roomname", roomNaturalName);
			// 设置聊天室是持久聊天室，即将要被保存下来
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			// 房间不仅对成员开放
			submitForm.setAnswer("muc#roomconfig_membersonly", false);
			// 允许占有者邀请其他人
			submitForm.setAnswer("muc#roomconfig_allowinvites", true);
			// 房间不设密码
			submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
			// 房间描述信息
			submitForm.setAnswer("muc#roomconfig_roomdesc", "");
			// 允许录制房间对话
			submitForm.setAnswer("muc#roomconfig_enablelogging", true);
			// 仅允许保留的昵称登录
			submitForm.setAnswer("x-muc#roomconfig_reservednick", true);
			// 允许用户修改昵称
			submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
			// 用户注册房间
			submitForm.setAnswer("x-muc#roomconfig_registration", false);
			// 发送已完成的表单（有默认值）到服务器来配置聊天室
			muc.sendConfigurationForm(submitForm);

			// The local row is written only after the server accepted the configuration, so an
			// earlier exception leaves no row.
			addChatRoomToDb(roomName, roomJid, roomNaturalName);
			// Joining registers a MultiUserChat in multiUserChatMap and requests the member list.
			// A since time of 0 ms puts no time limit on history, only the MAX_STANZAS limit. The
			// instance returned by createRoom is the one from create(), not the one stored in the
			// map.
			joinRoom(nickName, null, roomName, new Date(0));

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including in the database write, yields null even if the server already
			// holds the configured room.
			muc = null;
		}
		return muc;
	}

	/**
	 * 重命名房间
	 * 
	 * @param roomJid
	 *            待重命名的房间jid
	 * @param newRoomNaturnalname
	 *            新的自然名
	 * @return
	 */
	public boolean renameRoom(String roomJid, String newRoomNaturnalname) {
		boolean result = false;

		// Only rooms joined through joinRoom are found; otherwise false is returned without
		// contacting the server.
		MultiUserChat multiUserChat = multiUserChatMap.get(roomJid);

		if (multiUserChat != null) {
			try {
				Form form = multiUserChat.getConfigurationForm();

				Form submitForm = form.createAnswerForm();

				submitForm.setAnswer("muc#roomconfig_roomname",
						newRoomNaturnalname);

				// The answer form carries only the new room name.
				multiUserChat.sendConfigurationForm(submitForm);

				// Local rows change only after the server accepted the form; this updates
				// ContactProvider rows whose jid equals the room JID.
				ContentValues values = new ContentValues();
				values.put("alias", newRoomNaturnalname);

				xmppService
						.getContentResolver()
						.update(ContactProvider.CONTENT_URI,
								values,
								"jid = ?", new String[] { roomJid });

				// True only when both the server update and the local update ran without
				// XMPPException; other exceptions propagate.
				result = true;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 修改群公告
	 * 
	 * @param roomJid
	 *            待修改的房间jid
	 * @param description
	 *            新的描述
	 * @return
	 */
	public boolean modifyRoomDescription(String roomJid, String description) {
		boolean result = false;

		// Same lookup rule as renameRoom: an unjoined room returns false.
		MultiUserChat multiUserChat = multiUserChatMap.get(roomJid);

		if (multiUserChat != null) {
			try {
				Form form = multiUserChat.getConfigurationForm();

				Form submitForm = form.createAnswerForm();

				// Only the description field is answered in the submitted form.
				submitForm.setAnswer("muc#roomconfig_roomdesc", description);

				multiUserChat.sendConfigurationForm(submitForm);

				// The local description column in ChatRoomProvider is updated only after the
				// server accepted the change.
				ContentValues values = new ContentValues();
				values.put("description", description);

				xmppService
						.getContentResolver()
						.update(ChatRoomProvider.CONTENT_URI,
								values,
								"jid = ?", new String[] { roomJid });

				result = true;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 加入会议室
	 * 
	 * @param nickName
	 * @param password
	 * @param roomName
	 * @param lastDate
	 *            从该时间起获取历史消息
	 * @return 加入的聊天室，失败时为null
	 */

	public MultiUserChat joinRoom(String nickName, String password,
			String roomName, Date lastDate) {

		MultiUserChat muc = null;

		try {
			Log.i(TAG, "加入聊天室" + roomName);
			// 声明一个聊天房间
			String roomJid = getRoomJid(roomName);
			// A new MultiUserChat is built on every call; any earlier instance for the same JID is
			// replaced in the map below.
			muc = new MultiUserChat(smack.getXMPPConnection(), roomJid);

			// 获取最新的消息
			DiscussionHistory history = new DiscussionHistory();

			// lastDate is an instant; Smack writes it in UTC.
			history.setSince(lastDate);
			// History is bounded by both the since time and 20 stanzas. The join below uses the
			// stored USER_ACCOUNT preference as occupant nickname and waits up to the default
			// packet reply timeout, throwing XMPPException on timeout or refusal.
			history.setMaxStanzas(MAX_STANZAS);// 设置历史消息
			// 加入
			muc.join(SharedPreferenceUtil.getString(
					"USER_ACCOUNT", ""), password, history,
					SmackConfiguration.getPacketReplyTimeout());

			// Only sends the member request; dealGetMucMembersResponse handles the reply when it
			// is given the matching response.
			GetMucMembers(roomName);

			if (multiUserChatMap.containsKey(roomJid)) {
				multiUserChatMap.remove(roomJid);
			}

			// Reached only after a successful join, so a failed join leaves any previous entry for
			// this JID in place.
			multiUserChatMap.put(roomJid, muc);

			Log.i(TAG, roomName + "聊天室加入成功........");
		} catch (XMPPException e) {
			Log.i(TAG, roomName + "聊天室加入出错........");
			// Only XMPPException is caught here; other exceptions reach the caller.
			muc = null;
			e.printStackTrace();
		}

		return muc;
	}

	/**
	 * 获得群成员列表
	 */
	public void GetMucMembers(String roomName) {
		try {
			Log.i(TAG, "获取群成员列表：" + roomName);
			// 声明一个聊天房间
			String roomJId = getRoomJid(roomName);
			GetMucMembersRequestIq getMucMembersRequestIq = new GetMucMembersRequestIq(
					roomJId);
			// The request is sent without waiting; any exception, including from a null
			// connection, is logged and swallowed.
			smack.getXMPPConnection().sendPacket(getMucMembersRequestIq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取群成员处理
	 */
	public void dealGetMucMembersResponse(GetMucMembersResponseIq rsp) {

		// Collects usernames joined by commas, for example members alice and bob give "alice,bob";
		// only the last one gets no trailing comma.
		StringBuilder userBuilder = new StringBuilder();

		synchronized (myRoomMemberMap) {
			// The room JID is taken from the first member only, and that room's old member map is
			// dropped so departed members do not linger. An empty response leaves the old map
			// untouched.
			if (!rsp.getMembers().isEmpty()) {
				myRoomMemberMap.remove(rsp.getMembers().get(0).getRoomJid());
			}

			for (int i = 0; i < rsp.getMembers().size(); i++) {
				MucMember mucMember = rsp.getMembers().get(i);

				if (i == rsp.getMembers().size() - 1) {
					userBuilder.append(mucMember.getUsername());
				} else {
					userBuilder.append(mucMember.getUsername() + ",");
				}

				// After the removal above, the first member creates a fresh inner map and later
				// members add to it.
				if (getMyRoomMemberMap().containsKey(mucMember.getRoomJid())) {
					Map<String, MucMember> mucMemberMap = myRoomMemberMap
							.get(mucMember.getRoomJid());
					if (mucMemberMap.containsKey(mucMember.getJid())) {
						mucMemberMap.remove(mucMember.getJid());
					}

					mucMemberMap.put(mucMember.getJid(), mucMember);
				} else {
					Map<String, MucMember> mucMemberMap = new HashMap<String, MucMember>();
					mucMemberMap.put(mucMember.getJid(), mucMember);
					myRoomMemberMap.put(mucMember.getRoomJid(), mucMemberMap);
				}
				
				// Each member is also upserted into the database while the lock is held.
				updateMucMemberToDb(mucMember);
			}
		}

		// Runs outside the lock; it is called even for an empty response, with an empty account
		// string.
		getMucMemberInfo(userBuilder.toString());
	}

	/**
	 * 更新群成员，同时创建联系人
	 * 
	 * @param mucMember
	 */
	public void updateMucMemberToDb(MucMember mucMember) {

		Log.i(TAG, "updateMucMemberToDb(MucMember mucMember)"
				+ mucMember.getName());

		ContentValues values = new ContentValues();
		values.put("jid", mucMember.getJid());
		values.put("member_type",
				mucMember.getType());
		values.put("alias", mucMember.getName());
		values.put("room_jid",
				mucMember.getRoomJid());
		values.put("room_name", mucMember
				.getRoomJid()
				.substring(0, mucMember.getRoomJid().indexOf("@")));
		// 1 here, against the -1 written by UpdateMucMemberStatusExitToDb.
		values.put("status_mode", 1);

		// Update first, then insert only when no row matched the (jid, room_jid) pair, which makes
		// this an upsert on that pair.
		if (xmppService.getContentResolver().update(
				ChatRoomContactProvider.CONTENT_URI, values,
				"jid= ? AND room_jid = ? ",
				new String[] { mucMember.getJid(), mucMember.getRoomJid() }) == 0) {
			Log.i(TAG, "添加聊天室联系人" + mucMember.getName());
			xmppService.getContentResolver().insert(
					ChatRoomContactProvider.CONTENT_URI, values);
		}
	}

	/**
	 * 退出群成员，更新群成员状态为退出
	 * 
	 * @param mucMember
	 */
	public void UpdateMucMemberStatusExitToDb(MucMember mucMember) {

		Log.i(TAG, "setMucMemberStatusExitFormDb(MucMember mucMember)"
				+ mucMember.getName());

		ContentValues values = new ContentValues();
		values.put("status_mode", -1);

		// The row is kept and only its status changes; nothing happens when no row matches.
		xmppService.getContentResolver().update(
				ChatRoomContactProvider.CONTENT_URI,
				values,
				"jid= ? AND room_jid = ? ",
				new String[] { mucMember.getJid(), mucMember.getRoomJid() });
	}

	/**
	 * 删群成员，同时删除联系人
	 * 
	 * @param mucMember
	 */
	public void removeMucMemberFromDb(MucMember mucMember) {

		Log.i(TAG, "removeMucMemberFromDb(MucMember mucMember)"
				+ mucMember.getName());

		// Deletes only this room's row for the member; rows for the same jid in other rooms stay.
		xmppService.getContentResolver().delete(
				ChatRoomContactProvider.CONTENT_URI,
				"jid= ? AND room_jid = ? ",
				new String[] { mucMember.getJid(), mucMember.getRoomJid() });
	}

	/**
	 * my-interface-获取群成员的详细信息
	 */
	public void getMucMemberInfo(String userAccount) {

		AsyncHttpClientUtils util = new AsyncHttpClientUtils(xmppService, false);
		util.httpPost(null, "/uums/servlet/searchAllUserInfoServlet",
				new SearchAllUserInformation(userAccount));
		util.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

			@Override
			public void onResult(boolean isSuccess, String result,
					AsyncHttpClientUtils.PagingResult pagingResult) {

				// On success the JSON is parsed and each returned user's image path is written as
				// avatar_url. Failures are only logged and leave the database unchanged.
				if (isSuccess) {
					SearchAllUserInformation.SearchAllUserInformationResponse searchAllUserInformationResponse = (SearchAllUserInformation.SearchAllUserInformationResponse) GsonUtil
							.json2bean(
									result,
									SearchAllUserInformation.SearchAllUserInformationResponse.class);

					if (searchAllUserInformationResponse.isOk()) {
						updateMucMemberToDb(searchAllUserInformationResponse
								.getList());
					} else {
						Log.e(TAG, "SearchAllUserInformation失败:"
								+ searchAllUserInformationResponse.getReason());
					}
				} else {
					Log.e(TAG, "SearchAllUserInformation出错:" + result);
				}
			}
		});
	}

	/**
	 * my-interface-获取群成员的详细信息,同时更新群成员
	 * 
	 * @param list
	 */
	private void updateMucMemberToDb(
			List<SearchAllUserInformation.UserInformationBean> list) {

		Log.i(TAG, "updateMucMemberToDb(UserInformationBean bean)"
				+ list.size());

		for (SearchAllUserInformation.UserInformationBean userInformationBean : list) {
			ContentValues values = new ContentValues();

			values.put("avatar_url",
					userInformationBean.getImagePath());
			xmppService
					.getContentResolver()
					.update(ChatRoomContactProvider.CONTENT_URI,
							values,
							"jid= ? ",
							new String[] { userInformationBean.getUserAccount()
									+ "@"
									+ smack.getXMPPConnection()
											.getServiceName() });
		}
	}

	/**
	 * my-interface-更新群成员的头像
	 * 
	 * @param userJid
	 * @param userAvartar
	 */
	public void updateMucMemberAvartar(String userJid, String userAvartar) {

		Log.i(TAG, "updateMucMemberAvartar(String jid, String avatarUrl)");

		ContentValues values = new ContentValues();
		values.put("avatar_url", userAvartar);
		// Matches by jid alone, so every room's row for this user gets the new avatar.
		xmppService.getContentResolver().update(
				ChatRoomContactProvider.CONTENT_URI, values,
				"jid= ? ",
				new String[] { userJid });
	}

	/**
	 * 我加入的房间
	 */
	public void GetMyMucs() {
		try {
			Log.i(TAG, "查询已经加入的群");
			GetMyMucsRequestIq getMyMucsRequestIq = new GetMyMucsRequestIq();
			// Sent without waiting; dealGetMyMucsResponse processes the reply.
			smack.getXMPPConnection().sendPacket(getMyMucsRequestIq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理我加入的房间的返回结果
	 * 
	 * @param rsp
	 */
	public void dealGetMyMucsResponse(GetMyMucsResponseIq rsp) {

		if (myRoomMap == null) {
			myRoomMap = new HashMap<String, ChatRoom>();
		}

		// Cleared so the map reflects only rooms named in this response.
		myRoomMap.clear();

		// Locks the same map as dealGetMucMembersResponse, so member updates and room seeding do
		// not interleave.
		synchronized (getMyRoomMemberMap()) {

			if (getMyRoomMemberMap() == null) {
				setMyRoomMemberMap(new HashMap<String, Map<String, MucMember>>());
			}

			List<String> roomNames = new ArrayList<String>();

			// Per room: upsert its row, remember its name, record it, and seed an empty member map
			// only when none exists, so members already received are kept.
			for (ChatRoom chatRoom : rsp.getRooms()) {
				addChatRoomToDb(chatRoom.getName(), chatRoom.getJid(),
						chatRoom.getNaturalName());
				roomNames.add(chatRoom.getName());
				myRoomMap.put(chatRoom.getJid(), chatRoom);

				if (!getMyRoomMemberMap().containsKey(chatRoom.getJid())) {
					getMyRoomMemberMap().put(chatRoom.getJid(),
							new HashMap<String, MucMember>());
				}
			}

			// Rooms present in the database but absent from this response are exited.
			getChatRoomToDb(roomNames);
		}

		// Runs outside the lock and joins every room still in the database.
		JoinAllMyMucs();
	}

	/**
	 * 加入本地数据库的所有的群
	 */
	public void JoinAllMyMucs() {

		String nickName = SharedPreferenceUtil.getString(
				"NICKNAME", "");

		// Every ChatRoomProvider row is joined in turn on the calling thread; each join can wait
		// up to the packet reply timeout.
		Cursor cursor = xmppService.getContentResolver().query(
				ChatRoomProvider.CONTENT_URI, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String roomName = cursor.getString(cursor
					.getColumnIndexOrThrow("name"));

			// last_date is read as milliseconds and used as the history since time for that room.
			long lastDate = cursor.getLong(cursor
					.getColumnIndexOrThrow("last_date"));

			joinRoom(nickName, null, roomName, new Date(lastDate));
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * 拉指定的人加入群
	 * 
	 * @param roomName
	 *            房间名
	 * @param memberJids
	 *            成员jid
	 */
	public void PullToMuc(String roomName, String memberJids) {
		try {

			Log.i(TAG, "用户拉人加入群");

			PullToMucRequestIq pullToMucRequestIq = new PullToMucRequestIq(
					roomName, memberJids);

			// memberJids is passed to the request as one string, unchanged.
			smack.getXMPPConnection().sendPacket(pullToMucRequestIq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置为管理员和所有者, 用户加入房间成功应该注意到有权限控制
	 * 
	 * @param roomName
	 * @param subJids
	 */
	public void GrantToMucOwner(String roomName, Collection<String> subJids) {
		try {

			Log.i(TAG, "设置为管理员和所有者");

			String roomJid = getRoomJid(roomName);

			// Only rooms joined through joinRoom can grant ownership; otherwise nothing is sent.
			MultiUserChat multiUserChat = multiUserChatMap.get(roomJid);

			if (multiUserChat != null) {
				multiUserChat.grantOwnership(subJids);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出群
	 */
	public void ExitMuc(String roomName) {
		try {
			Log.i(TAG, "用户主动退出群" + roomName);

			String roomJid = getRoomJid(roomName);

			// The local MultiUserChat is left only if this session joined the room; the exit
			// request below is sent in either case.
			if (multiUserChatMap.containsKey(roomJid)) {
				MultiUserChat multiUserChat = multiUserChatMap.get(roomJid);
				multiUserChat.leave();
				multiUserChatMap.remove(roomJid);
			}

			ExitMucRequestIq exitMucRequestIq = new ExitMucRequestIq(roomName);
			smack.getXMPPConnection().sendPacket(exitMucRequestIq);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 邀请xxxx加入聊天室
	 * 
	 * @param roomName
	 * @param invitee
	 * @param reason
	 */
	public void inviteJoinRoom(String roomName, String invitee, String reason) {
		try {

			String roomJid = getRoomJid(roomName);

			// A new MultiUserChat, not the joined instance from the map, is used only to send the
			// invitation.
			MultiUserChat muc = new MultiUserChat(smack.getXMPPConnection(),
					roomJid);

			// After the invitation, a PullToMucRequestIq for the same invitee is sent as well.
			muc.invite(invitee, reason);// 邀请xxxx加入聊天室
			
			//更新自己的群成员
			smack.getXMPPConnection().sendPacket(
					new PullToMucRequestIq(roomName, invitee));

			// Logged once both packets are handed to the connection, not after any server
			// confirmation.
			Log.i(TAG, roomName + "邀请" + invitee + "加入聊天室成功........");
		} catch (Exception e) {
			Log.i(TAG, roomName + "邀请加入聊天室出错........");
			e.printStackTrace();
		}
	}

	/**
	 * 创建群或更新群的名称
	 * 
	 * @param roomName
	 * @param roomJid
	 * @param roomNaturalName
	 */
	public void addChatRoomToDb(String roomName, String roomJid,
			String roomNaturalName) {

		ContentValues values = new ContentValues();
		values.put("name", roomName);
		values.put("natural_name", roomNaturalName);

		// Existence is checked by room name, but the update matches rows by jid; the jid column is
		// written only on insert.
		if (isChatRoomExist(roomName)) {
			Log.i(TAG, roomName + " 聊天室已存在，更新数据库");
			xmppService
					.getContentResolver()
					.update(ChatRoomProvider.CONTENT_URI,
							values,
							"jid = ?", new String[] { roomJid });
		} else {
			Log.i(TAG, "添加聊天室到数据库" + roomName);

			values.put("jid", roomJid);
			xmppService.getContentResolver().insert(
					ChatRoomProvider.CONTENT_URI, values);
		}
	}

	/**
	 * 获取本地群，不在群列表中的群退出
	 * 
	 * @param roomNames
	 */
	public void getChatRoomToDb(List<String> roomNames) {

		List<String> roomNameInDbList = new ArrayList<String>();

		// Reads every stored room name, ordered by last_date descending.
		Cursor cursor = xmppService.getContentResolver().query(
				ChatRoomProvider.CONTENT_URI, CONTACT_QUERY, null, null,
				"last_date DESC");

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			String roomName = cursor.getString(cursor
					.getColumnIndexOrThrow("name"));

			roomNameInDbList.add(roomName);

			cursor.moveToNext();
		}
		cursor.close();

		// Removes database names that appear in roomNames, for example roomNames [a] and database
		// [a, b] leave [b].
		for (int i = 0; i < roomNames.size(); i++) {
			for (int j = 0; j < roomNameInDbList.size(); j++) {
				if (roomNames.get(i).equals(roomNameInDbList.get(j))) {
					roomNameInDbList.remove(j);
				}
			}
		}

		for (int i = 0; i < roomNameInDbList.size(); i++) {
			// Each remaining room is exited through xmppService.ExitMuc.
			xmppService.ExitMuc(roomNameInDbList.get(i));
		}

	}

	/**
	 * 聊天室是否已经存在
	 * 
	 * @param roomName
	 * @return
	 */
	public boolean isChatRoomExist(String roomName) {
		boolean isExist = false;

		Cursor cursor = xmppService
				.getContentResolver()
				.query(ChatRoomProvider.CONTENT_URI,
						new String[] { "name" },
						"name = ?",
						new String[] { roomName }, null);

		// Any matching row counts as existing.
		if (cursor.getCount() != 0) {
			isExist = true;
		}

		cursor.close();
		return isExist;
	}

	public String getRoomJid(String roomName) {
		String RoomJid = roomName + "@conference."
				+ smack.getXMPPConnection().getServiceName();
		return RoomJid;
	}

	/**
	 * Returns the live map, not a copy; code that iterates it should lock on it, as the response
	 * handlers do.
	 */
	public Map<String, Map<String, MucMember>> getMyRoomMemberMap() {
		return myRoomMemberMap;
	}

	public void setMyRoomMemberMap(
			Map<String, Map<String, MucMember>> myRoomMemberMap) {
		this.myRoomMemberMap = myRoomMemberMap;
	}

	public Map<String, ChatRoom> getMyRoomMap() {
		return myRoomMap;
	}

	public void setMyRoomMap(Map<String, ChatRoom> myRoomMap) {
		this.myRoomMap = myRoomMap;
	}
}
