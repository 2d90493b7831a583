/*
 * Builds a SET IQ asking the server to add one or more users to the named chat room. Either
 * constructor sets the room name and the user list. getChildElementXML writes the escaped room
 * name, then a users element with one userJid child per list entry.
 */
package cn.sytalor.dc.xmpp.iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 添加好友进该多人聊天室
 */
public class PullToMucRequestIq extends IQ {
	public static final String NAMESPACE = "cn.sytalor.openfire.PullToMucRequestIq";
	public static final String ELEMENT = "query";
	public static final String ROOMNAME = "roomName";
	public static final String USERS = "users";
	public static final String USERJID = "userJid";
	private String roomName;
	private List<String> userJids = new ArrayList<String>();

	public PullToMucRequestIq(String roomName, String userJid) {
		super();
		this.setType(IQ.Type.SET);
		this.roomName = roomName;
		if(userJids == null){
			userJids = new ArrayList<String>();
		}
		userJids.add(userJid);
	}

	/**
	 * The given list is stored without copying, so later changes to it show up in the next
	 * serialization. It must be non-null because it is iterated.
	 */
	public PullToMucRequestIq(String roomName, List<String> userJids) {
		super();
		this.setType(IQ.Type.SET);
		this.roomName = roomName;
		this.userJids = userJids;
	}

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
		buf.append("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >");
		buf.append("<" + ROOMNAME + ">" + StringUtils.escapeForXML(roomName) + "</" + ROOMNAME + ">");
		buf.append("<" + USERS + ">");
		// Room "r" with users a and b gives
		// <roomName>r</roomName><users><userJid>a</userJid><userJid>b</userJid></users> inside
		// query.
		for (String jid : userJids) {
			buf.append("<" + USERJID + ">" + StringUtils.escapeForXML(jid) + "</" + USERJID + ">");
		}
		buf.append("</" + USERS + ">");
		buf.append("</" + ELEMENT + ">");
		return buf.toString();
	}
}
