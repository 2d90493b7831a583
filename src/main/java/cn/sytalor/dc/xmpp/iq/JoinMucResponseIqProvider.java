/*
 * Parses a join reply into a JoinMucResponseIq. It takes the text of the roomJid and userJid
 * elements and stops at the closing query tag.
 */
package cn.sytalor.dc.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 加入到多人聊天室的Provider
 */
public class JoinMucResponseIqProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		JoinMucResponseIq result = new JoinMucResponseIq();
		while (true) {
			int eventType = xp.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (JoinMucResponseIq.ROOMJID.equals(xp.getName())) {
					// nextText reads the element's text and leaves the parser on that element's
					// end tag, so the loop does not see that end tag again.
					result.setRoomJid(xp.nextText());
				} else if (JoinMucResponseIq.USERJID.equals(xp.getName())) {
					result.setUserJid(xp.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (JoinMucResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}

}
