/*
 * Registers the chats table of chat.db with ChatTableProvider; the table name comes from the chats
 * path segment, and queries without a sort order list rows by ascending date.
 */
package cn.sytalor.dc.db;

import android.net.Uri;

/**
 * 聊天记录数据提供者（chat.db 的 chats 表，由 ChatDatabaseHelper 创建）
 */
public class ChatProvider extends ChatTableProvider {

    private static final String AUTHORITY = "cn.sytalor.dc.Chats";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

    public ChatProvider() {
        // 调用者没有给出排序时的默认排序：按时间从旧到新（聊天界面最新消息在底部）
        super(CONTENT_URI, "vnd.android.cursor.dir/vnd.smartmedical.chat", "date ASC");
    }
}
