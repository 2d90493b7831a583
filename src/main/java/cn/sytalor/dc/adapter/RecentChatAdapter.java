/*
 * Builds the recent-conversations list from local content providers and counts unread messages.
 * requery empties the list and loads up to MAX_LIST_SIZE one-to-one contacts, each with its unread
 * count. When enabled, it appends group chats through queryGroupChat, which also sorts the list;
 * requery then notifies the view and returns the summed unread count. querySystemMessage appends
 * system messages the same way when isIncludeSystemMessage is set, but requery does not call it.
 * Every row is a Contact, and getView hands rendering to RosterAdapter.ViewHolder with the
 * recent-chat layout.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sytalor.dc.R;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.db.entitys.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 最近联系人的Adapter.
 * 
 * 
 */
public class RecentChatAdapter extends BaseAdapter {

	/**
	 * Rebuilt by each requery: contacts come first in last_date DESC order, then groups, and the
	 * whole list is re-sorted only when group chats are included.
	 */
	private List<Contact> contactList;

	private Context context;

	// 默认显示的最大列表长度
	private static final int MAX_LIST_SIZE = 20;

	/** 是否显示群聊 */
	private boolean isIncludeGroupChat = true;

	/** 是否显示系统消息 */
	private boolean isIncludeSystemMessage = false;

	/** 需要显示的分组名称 */
	private String includeGroupName;

	/** 需要排除的分组名称 */
	private String excludeGroupName;

	/**
	 * Either group name may be null or empty, which turns the matching filter off.
	 */
	public RecentChatAdapter(Context context, String includeGroupName,
			String excludeGroupName) {
		super();
		this.context = context;
		this.includeGroupName = includeGroupName;
		this.excludeGroupName = excludeGroupName;
		contactList = new ArrayList<Contact>();
	}

	/**
	 * 重新查询对象
	 * 
	 * @return 总新消息数量
	 */
	public int requery() {
		if (null != contactList && contactList.size() > 0) {
			contactList.clear();
		}

		// 计算新消息记录数量的字段
		String contactNewMessageColumn = "select count(*) from chats where chats.jid = contacts.jid and direction=0 and delivery_status=0 and chats.user_id="
				+ DatabaseUtils.sqlEscapeString(DoctorClientApplication.getInstance()
						.getUserAccount()) + " AND room_jid IS NULL";

		// 查询条件(最多MAX_LIST_SIZE个联系人)
		String conditionSql = " contacts.jid in (select distinct chats.jid from chats  where chats.user_id ="
				+ DatabaseUtils.sqlEscapeString(DoctorClientApplication.getInstance()
						.getUserAccount()) + " AND room_jid IS NULL ORDER BY chats.delivery_status asc,chats.date DESC LIMIT "
				+ String.valueOf(MAX_LIST_SIZE) + ")";

		// The messages column is a correlated subquery. For each contact row it counts chats with
		// the same jid that are incoming (direction=0), undelivered (delivery_status=0), owned by
		// the logged-in account and not room messages. The account is escaped with
		// sqlEscapeString, as are the group names below.
		String[] projection = { "_id", "jid", "alias",
				"group_name", "last_message", "status_mode",
				"status_message", "avatar_url",
				"last_date", "(" + contactNewMessageColumn + ") AS messages" };

		// conditionSql keeps only contacts whose jid is among at most MAX_LIST_SIZE (20) distinct
		// jids from this account's non-room chats, ordered with undelivered first and then newest;
		// the group filters are ANDed onto it.
		String selection = conditionSql;
		// 查询包含的分组
		if (!TextUtils.isEmpty(includeGroupName)) {
			selection += " AND contacts.group_name=" +
					DatabaseUtils.sqlEscapeString(includeGroupName);
		}
		// 查询不包含的分组
		if (!TextUtils.isEmpty(excludeGroupName)) {
			selection += " AND contacts.group_name!=" +
					DatabaseUtils.sqlEscapeString(excludeGroupName);
		}

		Cursor childCursor = context.getContentResolver().query(
				ContactProvider.CONTENT_URI, projection, selection, null,
				"last_date DESC");
		// On an empty result isAfterLast is already true, so the loop is skipped and messages
		// stays 0.
		childCursor.moveToFirst();

		// 联系人新消息数量
		int messages = 0;

		while (!childCursor.isAfterLast()) {
			Contact contact = new Contact();

			contact.setJid(childCursor.getString(childCursor
					.getColumnIndexOrThrow("jid")));
			contact.setAlias(childCursor.getString(childCursor
					.getColumnIndexOrThrow("alias")));
			contact.setStatusMessage(childCursor.getString(childCursor
					.getColumnIndexOrThrow("status_message")));
			contact.setStatusMode(childCursor.getString(childCursor
					.getColumnIndexOrThrow("status_mode")));
			contact.setLastmessage(childCursor.getString(childCursor
					.getColumnIndexOrThrow("last_message")));
			contact.setLastDate(childCursor.getLong(childCursor
					.getColumnIndexOrThrow("last_date")));
			contact.setAvatar(childCursor.getString(childCursor
					.getColumnIndexOrThrow("avatar_url")));

			int newMessages = childCursor.getInt(childCursor
					.getColumnIndexOrThrow("messages"));

			// Example: two contacts with 2 and 3 unread give 5 here; one group with 1 unread then
			// makes requery return 6.
			messages += newMessages;

			contact.setNewMessageCounts(newMessages);

			contactList.add(contact);
			childCursor.moveToNext();
		}

		childCursor.close();

		// 群聊的新消息数量
		messages += queryGroupChat();

		// Runs only after both contacts and groups are in the list, so the view refreshes once
		// with the combined rows.
		notifyDataSetChanged();
		return messages;
	}

	public int getCount() {
		return contactList.size();
	}

	public Contact getItem(int position) {
		return contactList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView and parent are passed through, and the shared ViewHolder builds the row from the
	 * Contact at this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = getItem(position);
		return RosterAdapter.ViewHolder.createView(context, contact,
				R.layout.recent_chat_message_list_item, position, convertView,
				parent);
	}

	/**
	 * 
	 * 群聊实现.
	 * 
	 * @return 群的新消息数量
	 */
	public int queryGroupChat() {
		// When isIncludeGroupChat is false this returns 0 and adds nothing, which also leaves the
		// list unsorted.
		int messages = 0;
		if (isIncludeGroupChat) {
			// 计算新消息记录数量的字段
			String groupNewMessageColumn = "select count(*) from chats where chats.room_jid = chatrooms.jid and direction=0 and delivery_status=0 and chats.user_id="
					+ DatabaseUtils.sqlEscapeString(DoctorClientApplication.getInstance().getUserAccount());

			// 查询条件(最多MAX_LIST_SIZE个群)
			String conditionSql = " chatrooms.jid in (select distinct chats.room_jid from chats where chats.user_id ="
					+ DatabaseUtils.sqlEscapeString(DoctorClientApplication.getInstance()
							.getUserAccount()) + " AND room_jid IS NOT NULL ORDER BY chats.delivery_status asc,chats.date DESC LIMIT "
					+ String.valueOf(MAX_LIST_SIZE) + ")";

			// Uses the same scheme as the contact query but keys on room_jid. Unread counts match
			// chats.room_jid to the room, and only rooms among at most 20 distinct room_jids with
			// messages are kept.
			String[] projection = { "_id",
					"jid", "name",
					"natural_name", "subject",
					"last_message", "occupantsCount",
					"description", "last_date",
					"(" + groupNewMessageColumn + ") AS messages" };

			Cursor childCursor = context.getContentResolver().query(
					ChatRoomProvider.CONTENT_URI, projection, conditionSql,
					null, "last_date DESC");
			childCursor.moveToFirst();

			messages = 0;
			while (!childCursor.isAfterLast()) {
				Contact contact = new Contact();

				contact.setJid(childCursor.getString(childCursor
						.getColumnIndexOrThrow("jid")));

				// For a group row, the room name goes into groupName and natural_name into alias;
				// the status fields stay unset.
				contact.setGroupName(childCursor.getString(childCursor
						.getColumnIndexOrThrow("name")));

				contact.setAlias(childCursor.getString(childCursor
						.getColumnIndexOrThrow("natural_name")));
				contact.setLastmessage(childCursor.getString(childCursor
						.getColumnIndexOrThrow("last_message")));

				contact.setLastDate(childCursor.getLong(childCursor
						.getColumnIndexOrThrow("last_date")));

				int	newMessages = childCursor.getInt(childCursor
						.getColumnIndexOrThrow("messages"));

				messages += newMessages;

				contact.setNewMessageCounts(newMessages);

				contactList.add(contact);
				childCursor.moveToNext();
			}

			childCursor.close();
			// Sorts contacts and groups together using Contact's own ordering.
			Collections.sort(contactList);
		}
		return messages;
	}

	/**
	 * 
	 * 系统消息的实现.
	 * 
	 * @return 系统消息的数量
	 */
	public int querySystemMessage() {
		int messages;
		// Off by default, so this returns 0 and leaves the list untouched unless
		// setIncludeSystemMessage(true) was called first.
		if (!isIncludeSystemMessage()) {
			messages = 0;
		} else {

			String[] projection = { "_id",
					"type",
					"delivery_status",
					"tag_id", "title",
					"message", "date" };

			// Reads every system message row, with no selection, limit or order; the sort at the
			// end sets their position among the other rows.
			Cursor childCursor = context.getContentResolver().query(
					SystemMessageProvider.CONTENT_URI, projection, null, null,
					null);
			childCursor.moveToFirst();

			messages = 0;
			while (!childCursor.isAfterLast()) {
				Contact contact = new Contact();

				int type = childCursor.getInt(childCursor
						.getColumnIndexOrThrow("type"));
				// The numeric type is stored as a string in groupName and the row _id serves as
				// jid, which fits system messages into the Contact shape.
				contact.setGroupName(String.valueOf(type));

				contact.setJid(childCursor.getString(childCursor
						.getColumnIndexOrThrow("_id")));

				contact.setStatusMessage(childCursor.getString(childCursor
						.getColumnIndexOrThrow("tag_id")));
				contact.setAlias(childCursor.getString(childCursor
						.getColumnIndexOrThrow("title")));

				// For these two types the message body goes into statusMessage and tag_id becomes
				// lastMessage. Every other type shows message as lastMessage and keeps tag_id as
				// statusMessage.
				if (type == 1000004
						|| type == 1000005) {
					contact.setStatusMessage(childCursor
							.getString(childCursor
									.getColumnIndexOrThrow("message")));
					contact.setLastmessage(childCursor
							.getString(childCursor
									.getColumnIndexOrThrow("tag_id")));
				} else {
					contact.setLastmessage(childCursor
							.getString(childCursor
									.getColumnIndexOrThrow("message")));
				}

				contact.setLastDate(childCursor.getLong(childCursor
						.getColumnIndexOrThrow("date")));

				// 投递状态为0表示新消息
				int newMsgFlag = childCursor.getInt(childCursor
						.getColumnIndexOrThrow("delivery_status"));
				// Each undelivered row counts as exactly one, so three rows with delivery_status 0
				// make this return 3.
				if (newMsgFlag == 0) {
					contact.setNewMessageCounts(1);
					messages++;
				} else {
					contact.setNewMessageCounts(0);
				}

				contactList.add(contact);
				childCursor.moveToNext();
			}

			childCursor.close();
			// Sorts the system messages in with whatever rows the list already held from an
			// earlier requery.
			Collections.sort(contactList);
		}
		return messages;
	}

	/**
	 * 是否显示群聊
	 */
	public boolean isIncludeGroupChat() {
		return isIncludeGroupChat;
	}

	/**
	 * 设置是否显示群聊
	 */
	public void setIncludeGroupChat(boolean isIncludeGroupChat) {
		this.isIncludeGroupChat = isIncludeGroupChat;
	}

	/**
	 * 是否显示系统消息
	 */
	public boolean isIncludeSystemMessage() {
		return isIncludeSystemMessage;
	}

	/**
	 * 设置是否显示系统消息
	 */
	public void setIncludeSystemMessage(boolean isIncludeSystemMessage) {
		this.isIncludeSystemMessage = isIncludeSystemMessage;
	}

}
