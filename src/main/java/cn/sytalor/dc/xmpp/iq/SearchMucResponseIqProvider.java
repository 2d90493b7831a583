/*
 * Reads a search reply into a SearchMucResponseIq: each room start tag becomes a ChatRoom built
 * from its name, jid, subject, description and occupantsCount attributes, and the closing query
 * tag ends the loop and returns the result.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.ChatRoom;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 聊天室信息请求回执包体
 */
public class SearchMucResponseIqProvider implements IQProvider {
	
	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		
		SearchMucResponseIq result = new SearchMucResponseIq();
		
		while (true) {
			int n = xp.next();
			if (n == XmlPullParser.START_TAG){
				//解析room信息
				if ("room".equals(xp.getName())) {
					ChatRoom cr = new ChatRoom();
					
					// Attributes are looked up with the empty namespace; a missing attribute
					// yields null, which is passed to the setter unchanged.
					String name = xp.getAttributeValue("", "name");
					String jid = xp.getAttributeValue("", "jid");
					String subject = xp.getAttributeValue("", "subject");
					String description = xp.getAttributeValue("", "description");
					String occupantsCount = xp.getAttributeValue("", "occupantsCount");  
					
					cr.setName(name);
					cr.setJid(jid);
					cr.setSubject(subject);
					cr.setDescription(description);
					cr.setOccupantsCount(occupantsCount);
					
					result.addRoom(cr);
					
					// Each parsed room is also printed to standard output.
					System.out.println("解析数据：" + cr);
				}
			} else if (n == XmlPullParser.END_TAG
					&& "query".equals(xp.getName())) {
				return result;
			}
		}
	}

}
