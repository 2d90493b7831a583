/*
 * Holds the chat rooms returned for the current user and can write them as room elements inside
 * query. GetMyMucsResponseIqProvider fills it through addRoom, reading the same attribute names.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 获取我的多人聊天室列表的响应
 */
public class GetMyMucsResponseIq extends IQ {

    public static final String NAMESPACE = "cn.sytalor.openfire.GetMyMucsIq";
    public static final String ELEMENT = "query";

    /**
     * Returned as is by getRooms, and empty until addRoom is called.
     */
    private List<ChatRoom> rooms = new ArrayList<ChatRoom>();

    public void addRoom(ChatRoom cr){
        this.rooms.add(cr);
    }

    public List<ChatRoom> getRooms() {
        return this.rooms;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >");
        for (ChatRoom cr : rooms) {
            buf.append("<room ");
            buf.append("name=\"" + escape(cr.getName()) + "\" ");
            buf.append("naturalName=\"" + escape(cr.getNaturalName()) + "\" ");
            buf.append("jid=\"" + escape(cr.getJid()) + "\" ");
            buf.append("subject=\"" + escape(cr.getSubject()) + "\" ");
            buf.append("description=\"" + escape(cr.getDescription()) + "\" ");
            buf.append("occupantsCount=\"" + escape(cr.getOccupantsCount()) + "\" ");
            buf.append(" />");
        }
        buf.append("</" + ELEMENT + ">");
        return buf.toString();
    }

    /**
     * Non-string values such as occupantsCount go through String.valueOf, and a null field becomes
     * the text "null".
     */
    private static String escape(Object value) {
        return StringUtils.escapeForXML(String.valueOf(value));
    }



}
