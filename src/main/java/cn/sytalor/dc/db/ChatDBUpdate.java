package cn.sytalor.dc.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * 没有连接时把发出的消息写入聊天记录（chats 表），连接恢复后按 packet_id 重发
 */
public class ChatDBUpdate {

    private Context mContext;

    /**
     * 最近一次写入的消息的 packet_id
     */
    private String packet_id;

    public ChatDBUpdate(Context context) {
        mContext = context;
    }

    /**
     * 写入一条聊天记录
     *
     * @param type            消息类型：0 文本，1 语音，2 图片，6 病例，7 视频
     * @param direction       0 收到，1 发出
     * @param toJID           聊天对象的jid（群聊为群jid）
     * @param message         内容（语音、视频为 "本地路径;时长"，图片为本地路径）
     * @param delivery_status 3 为发送中
     * @param date            时间（毫秒）
     * @param packetId        消息的 packet_id
     * @param roomName        群名称，单聊为null
     * @param roomJid         群jid，单聊为null
     * @param service_id      服务编号，普通聊天为null
     * @param service_type    服务类型，普通聊天为null
     */
    public void addChatMessageToDB(int type, int direction, String toJID, String message, int delivery_status,
            long date, String packetId, String roomName, String roomJid, String service_id, String service_type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("direction", direction);
        values.put("jid", toJID);
        values.put("message", message);
        values.put("delivery_status", delivery_status);
        values.put("date", date);
        values.put("packet_id", packetId);
        values.put("room_name", roomName);
        values.put("room_jid", roomJid);
        values.put("service_id", service_id);
        values.put("service_type", service_type);
        mContext.getContentResolver().insert(ChatProvider.CONTENT_URI, values);
        packet_id = packetId;
    }

    public String getPacket_id() {
        return packet_id;
    }
}
