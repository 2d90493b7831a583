/*
 * Builds a SET IQ asking the server to take the current user out of the named multi-user chat
 * room. The room name is the only payload and is written as one escaped child element of query.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 自己退出某个多人聊天室【所有人】
 */
public class ExitMucRequestIq extends IQ {
	public static final String NAMESPACE = "cn.sytalor.openfire.ExitMucRequestIq";
	public static final String ELEMEMT = "query";
	public static final String ROOMNAME = "roomName";
	private String roomName;
	
	public ExitMucRequestIq(String roomName) {
		this.setType(IQ.Type.SET);
		this.roomName = roomName;
	}
	
	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	@Override
	public String getChildElementXML() {
		// Escaping keeps characters such as & or < in the room name from breaking the XML; with
		// roomName "csdn" this gives <roomName>csdn</roomName>.
		String roomNameXml = "<" + ROOMNAME + ">" + StringUtils.escapeForXML(roomName) + "</" + ROOMNAME + ">";
		return "<" + ELEMEMT + " xmlns=\"" + NAMESPACE + "\" >" + roomNameXml + "</" + ELEMEMT + ">";
	}
	
	public static void main(String[] args) {
		String roomName = "csdn";
		ExitMucRequestIq iq = new ExitMucRequestIq(roomName);
		System.out.println(iq.toXML());
	}
	
}
