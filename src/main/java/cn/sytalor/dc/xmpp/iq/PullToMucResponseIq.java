/*
 * Carries a room name and a list of user JIDs as an IQ payload; the provider fills it while
 * parsing, and getChildElementXML writes it back as a query element with a roomName child and a
 * users element holding one userJid per entry.
 */
package cn.sytalor.dc.xmpp.iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 获取服务器上分配的聊天室信息
 */
public class PullToMucResponseIq extends IQ {
	
	/**
	 * Element names the provider matches while parsing; USERS names the wrapper element, which the
	 * parser does not look for.
	 */
	public static final String ROOMNAME = "roomName";
	public static final String USERJID = "userJid";
	public static final String USERS = "users";

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.sytalor.openfire.PullToMucRequestIq";
	
	private String roomName;
	/**
	 * Starts empty rather than null so the provider can append to it through getUserJids.
	 */
	private List<String> userJids = new ArrayList<String>();
	
	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public List<String> getUserJids() {
		return userJids;
	}

	public void setUserJids(List<String> userJids) {
		this.userJids = userJids;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT);
		buf.append(" xmlns=\"").append(NAMESPACE).append("\" >");
		buf.append("<roomName>").append(this.roomName).append("</roomName>");
		buf.append("<users>");
		
		// An empty list still yields an empty users element.
		for(String jid : this.userJids) {
			buf.append("<userJid>").append(jid).append("</userJid>");
		}

		buf.append("</users>");
		buf.append("</query>");
		
		return buf.toString();
	}
	
	public static void main(String args[]) {
	}

}
