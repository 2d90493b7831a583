/*
 * Builds a GET IQ asking the server to add a user to a chat room. It carries the room JID and the
 * user JID as two escaped child elements, in that order.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * smack 3的 IQ 请求加入到某个聊天室
 */
public class JoinMucRequestIq extends IQ {

	public static final String NAMESPACE = "cn.sytalor.openfire.JoinMUCIQ";
	public static final String ELEMENT = "query";
	public static final String ROOMJID = "roomJid";
	public static final String USERJID = "userJid";

	private String roomJid;// 要加入的房间jid
	private String userJid;// 邀请的用户jid

	/**
	 * Both values are stored as given and only read when getChildElementXML builds the payload.
	 * Setters called before sending therefore change the output.
	 */
	public JoinMucRequestIq(String roomJid, String userJid) {
		this.setType(IQ.Type.GET);
		this.roomJid = roomJid;
		this.userJid = userJid;
	}

	@Override
	public String getChildElementXML() {
		String roomJidXml = "<" + ROOMJID + ">" + StringUtils.escapeForXML(this.getRoomJid()) + "</" + ROOMJID + ">";// 房间jid
		String userJidXml = "<" + USERJID + ">" + StringUtils.escapeForXML(this.getUserJid()) + "</" + USERJID + ">";// 邀请人的jid，一般填写当前登入用户jid
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >" + roomJidXml + userJidXml + "</"
				+ ELEMENT + ">";
	}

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

}
