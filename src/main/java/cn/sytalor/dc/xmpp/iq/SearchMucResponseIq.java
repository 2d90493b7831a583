/*
 * Holds the rooms found by a search as ChatRoom objects that the provider adds one by one, and can
 * write them back as self-closing room elements, one attribute per room field, inside a query
 * element.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 聊天室信息搜索包的回执包
 */
public class SearchMucResponseIq extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.sytalor.openfire.SearchMUCIQ";
	
	/**
	 * Starts empty; getRooms returns this same list object, so changes made through it affect what
	 * getChildElementXML writes.
	 */
	private List<ChatRoom> rooms = new ArrayList<ChatRoom>();
	
	public void addRoom(ChatRoom cr) {
		rooms.add(cr);
	}

	public List<ChatRoom> getRooms() {
		return rooms;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT);
		buf.append(" xmlns=\"").append(NAMESPACE).append("\" >");
		
		for(ChatRoom cr : rooms) {
			buf.append("<room ");
			buf.append("name=\"").append(cr.getName()).append("\" ");
			// naturalName is written here, but the provider does not read it, so it is not set on
			// rooms parsed from a reply.
			buf.append("naturalName=\"").append(cr.getNaturalName()).append("\" ");
			buf.append("jid=\"").append(cr.getJid()).append("\" ");
			buf.append("subject=\"").append(cr.getSubject()).append("\" ");
			buf.append("description=\"").append(cr.getDescription()).append("\" ");
			buf.append("occupantsCount=\"").append(cr.getOccupantsCount()).append("\" ");
			buf.append(" />");
		}

		buf.append("</query>");
		
		return buf.toString();
	}

}
