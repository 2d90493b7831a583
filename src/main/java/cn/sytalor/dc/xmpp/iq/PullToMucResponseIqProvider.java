/*
 * Builds a PullToMucResponseIq by reading parser events until the closing query tag: each roomName
 * start tag sets the room name, and each userJid start tag appends its text to the JID list.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 聊天室信息请求回执包体
 */
public class PullToMucResponseIqProvider implements IQProvider {
	
	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		PullToMucResponseIq result = new PullToMucResponseIq();
		
		while (true) {
			// Other start tags, such as users, are passed over; a later roomName overwrites an
			// earlier one.
			int n = xp.next();
			if (n == XmlPullParser.START_TAG){
				if (PullToMucResponseIq.ROOMNAME.equals(xp.getName())) {
					result.setRoomName(xp.nextText());
				}
				if (PullToMucResponseIq.USERJID.equals(xp.getName())) {
					result.getUserJids().add(xp.nextText());
				}
			} else if (n == XmlPullParser.END_TAG
					&& PullToMucResponseIq.ELEMENT.equals(xp.getName())) {
				return result;
			}
		}
	}

}
