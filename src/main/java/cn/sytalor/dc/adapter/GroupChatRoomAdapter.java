/*
 * Lists group chat rooms from the local chat room provider, ordered by last_date newest first.
 * requery rebuilds two parallel lists from a single query: roomList holds the ChatRoom objects
 * that getItem returns. rowList holds Contact objects used only to draw rows through
 * RosterAdapter.ViewHolder.createView. The adapter is empty until requery runs, and requery
 * returns the sum of new-message counts over all rooms.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sytalor.dc.R;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.platform.bean.ChatRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表适配器：列出本地 chatrooms 表中当前用户的所有群，每行显示群名、最后一条消息和未读数。
 */
public class GroupChatRoomAdapter extends BaseAdapter {

	private Context context;

	/**
	 * getItem reads from this list while getView draws from rowList, so both must be cleared and
	 * filled together to keep each index pointing at the same room.
	 */
	private List<ChatRoom> roomList = new ArrayList<ChatRoom>();

	/** 与 roomList 同序，供行视图显示（最后消息、时间、未读数） */
	private List<Contact> rowList = new ArrayList<Contact>();

	public GroupChatRoomAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 重新读取群列表并刷新。
	 * 
	 * @return 所有群的新消息数量之和
	 */
	public int requery() {
		// Both lists are cleared first so a repeated requery does not append duplicates.
		roomList.clear();
		rowList.clear();

		// 计算每个群新消息数量的字段
		String groupNewMessageColumn = "select count(*) from chats where chats.room_jid = chatrooms.jid"
				+ " and direction=0 and delivery_status=0 and chats.user_id=?";
		// The messages column is a subquery tied to each outer chatrooms row. It counts chats in
		// that room with direction 0 and delivery_status 0 for the given user id, and its ? is the
		// only placeholder in the query.
		String[] projection = { "_id", "jid", "name", "natural_name", "subject",
				"last_message", "occupantsCount", "description", "last_date",
				"(" + groupNewMessageColumn + ") AS messages" };

		// The query passes no selection of its own. The single selection argument binds the ?
		// inside the messages subquery to the account from DoctorClientApplication.
		Cursor cursor = context.getContentResolver().query(ChatRoomProvider.CONTENT_URI,
				projection, null,
				new String[] { DoctorClientApplication.getInstance().getUserAccount() },
				"last_date DESC");

		// Running total returned to the caller: rooms with 2 and 3 new messages give 5.
		int messages = 0;
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
		// runs and requery returns 0.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ChatRoom room = new ChatRoom();
			room.setJid(cursor.getString(cursor.getColumnIndexOrThrow("jid")));
			room.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			room.setNaturalName(cursor.getString(cursor.getColumnIndexOrThrow("natural_name")));
			room.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
			room.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
			room.setOccupantsCount(cursor.getString(cursor.getColumnIndexOrThrow("occupantsCount")));
			roomList.add(room);

			Contact contact = new Contact();
			contact.setJid(room.getJid());
			contact.setGroupName(room.getName());
			contact.setAlias(room.getNaturalName());
			contact.setLastmessage(cursor.getString(cursor.getColumnIndexOrThrow("last_message")));
			contact.setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow("last_date")));
			int newMessages = cursor.getInt(cursor.getColumnIndexOrThrow("messages"));
			contact.setNewMessageCounts(newMessages);
			messages += newMessages;
			rowList.add(contact);

			cursor.moveToNext();
		}
		cursor.close();

		// Notified only after both lists are complete, so the view never sees them at different
		// sizes.
		notifyDataSetChanged();
		return messages;
	}

	public int getCount() {
		return roomList.size();
	}

	public ChatRoom getItem(int position) {
		return roomList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are drawn from rowList, not roomList; the same position indexes both lists.
		return RosterAdapter.ViewHolder.createView(context, rowList.get(position),
				R.layout.recent_chat_message_list_item, position, convertView, parent);
	}
}
