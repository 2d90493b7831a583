/*
 * Parses a room-member reply into a GetMucMembersResponseIq. It creates one MucMember per member
 * element from its attributes, until the closing query tag.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.MucMember;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMucMembersResponseIqProvider implements IQProvider {
	
	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		GetMucMembersResponseIq result = new GetMucMembersResponseIq();
		MucMember mucMember = null;
		// Start tags with other names are ignored, and end tags other than query keep the loop
		// going. The end of a member element therefore does not stop parsing.
		while (true) {
			int eventType = xp.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (GetMucMembersResponseIq.MEMBER.equals(xp.getName())) {
					mucMember = new MucMember();
					String jid = xp.getAttributeValue("","jid");
					String username = xp.getAttributeValue("","username");
					String name= xp.getAttributeValue("","name");
					String email = xp.getAttributeValue("","email");
					String type = xp.getAttributeValue("","type");
					String roomJid = xp.getAttributeValue("","roomJid");
					String online = xp.getAttributeValue("","online");
					
					// Only the exact text true sets the flag. false, any other text, or a missing
					// attribute leaves the MucMember's own default.
					if("true".equals(online)) {
						mucMember.setOnline(true);
					}
					mucMember.setJid(jid);
					mucMember.setUsername(username);
					mucMember.setName(name);
					mucMember.setEmail(email);
					mucMember.setType(type);
					mucMember.setRoomJid(roomJid);
					result.addMember(mucMember);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (GetMucMembersResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}
}
