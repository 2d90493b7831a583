/*
 * Carries the server's answer to a join request: a room JID and a user JID, under the same
 * namespace and element names as JoinMucRequestIq. JoinMucResponseIqProvider fills it.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * 加入到群聊的响应IQ
 */
public class JoinMucResponseIq extends IQ {

	public static final String NAMESPACE = "cn.sytalor.openfire.JoinMUCIQ";
	public static final String ELEMENT = "query";
	public static final String ROOMJID = "roomJid";
	public static final String USERJID = "userJid";

	private String roomJid;// 要加入的房间jid
	private String userJid;// 邀请的用户jid

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getUserJid() {
		return userJid;
	}

	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}

	@Override
	public String getChildElementXML() {
		// A field that the provider never set appears here as the text null through string
		// concatenation.
		String roomJidXml = "<" + ROOMJID + ">" + roomJid + "</" + ROOMJID + ">";// roomJid, 房间jid
		String userJidXml = "<" + USERJID + ">" + userJid + "</" + USERJID + ">";// userJid, 邀请的用户jid
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >" + roomJidXml + userJidXml + "</"
				+ ELEMENT + ">";
	}

}
