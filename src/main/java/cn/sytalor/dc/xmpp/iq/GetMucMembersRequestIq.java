/*
 * Builds a GET IQ asking for the members of one multi-user chat room, identified by its room JID.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * smack 3的 根据roomJid 获取群成员的request IQ
 */
public class GetMucMembersRequestIq extends IQ {
	public static final String NAMESPACE = "cn.sytalor.openfire.GetMucMembersIq";
	public static final String ELEMENT = "query";
	public static final String ROOMJID = "roomJid";
	private String roomJid;

	public GetMucMembersRequestIq(String roomJid) {
		super();
		this.roomJid = roomJid;
		this.setType(IQ.Type.GET);
	}
	
	

	public String getRoomJid() {
		return roomJid;
	}



	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}



	@Override
	public String getChildElementXML() {
		String roomJidXml = "<" + ROOMJID + ">" + StringUtils.escapeForXML(roomJid) + "</" + ROOMJID + ">"; // 群房间jid
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >" + roomJidXml + "</" + ELEMENT + ">";
	}
	
	

}
