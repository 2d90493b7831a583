/*
 * Registers the system_messages table of chat.db with ChatTableProvider, which takes the table
 * name from the last URI segment and lists unsorted queries newest _id first.
 */
package cn.sytalor.dc.db;

import android.net.Uri;

/**
 * 系统消息数据提供者（chat.db 的 system_messages 表，由 ChatDatabaseHelper 创建）
 */
public class SystemMessageProvider extends ChatTableProvider {

    private static final String AUTHORITY = "cn.sytalor.dc.SystemMessages";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/system_messages");

    public SystemMessageProvider() {
        // 调用者没有给出排序时的默认排序：新的在前（与SystemMessageAdapter限条数时的排序相同）
        super(CONTENT_URI, "vnd.android.cursor.dir/vnd.smartmedical.systemmessage", "_id DESC");
    }
}
