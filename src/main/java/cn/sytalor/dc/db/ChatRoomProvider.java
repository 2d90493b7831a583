/*
 * Registers the chatrooms table of chat.db with ChatTableProvider, which takes the table name from
 * the last URI segment and sorts unsorted queries by ascending _id.
 */
package cn.sytalor.dc.db;

import android.net.Uri;

/**
 * 群（聊天室）数据提供者（chat.db 的 chatrooms 表，由 ChatDatabaseHelper 创建）
 */
public class ChatRoomProvider extends ChatTableProvider {

    private static final String AUTHORITY = "cn.sytalor.dc.ChatRooms";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chatrooms");

    public ChatRoomProvider() {
        // 调用者没有给出排序时的默认排序
        super(CONTENT_URI, "vnd.android.cursor.dir/vnd.smartmedical.chatroom", "_id ASC");
    }
}
