/*
 * Holds the member list of a chat room as returned by the server, and writes it back as one member
 * element per entry directly inside query. GetMucMembersResponseIqProvider fills it through
 * addMember, reading the same attribute names.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.MucMember;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class GetMucMembersResponseIq extends IQ {
	public static final String NAMESPACE = "cn.sytalor.openfire.GetMucMembersIq";
	public static final String ELEMENT = "query";
	public static final String MEMBER = "member";
	
	/**
	 * Returned directly by getMembers. It starts empty, so a reply with no members gives an empty
	 * list.
	 */
	private List<MucMember> members = new ArrayList<MucMember>();
	
	public List<MucMember> getMembers() {
		return members;
	}

	public void addMember(MucMember mucMember) {
		this.members.add(mucMember);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >");
		for (MucMember member : members) {
			buf.append("<" + MEMBER + " ");
			buf.append("jid=\"" + escape(member.getJid()) + "\" ");
			buf.append("username=\"" + escape(member.getUsername()) + "\" ");
			buf.append("name=\"" + escape(member.getName()) + "\" ");
			buf.append("email=\"" + escape(member.getEmail()) + "\" ");
			buf.append("type=\"" + escape(member.getType()) + "\" ");
			// online is written as the boolean text true or false without escaping. The provider
			// counts only the exact text true as online.
			buf.append("online=\"" + member.isOnline() + "\" ");
			buf.append("roomJid=\"" + escape(member.getRoomJid()) + "\" ");
			buf.append(" />");
		}
		buf.append("</" + ELEMENT + ">");
		return buf.toString();
	}

	private static String escape(Object value) {
		return StringUtils.escapeForXML(String.valueOf(value));
	}

}
