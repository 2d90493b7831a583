/*
 * Turns the server's room-list reply into a GetMyMucsResponseIq. It makes one ChatRoom from the
 * attributes of each room element and stops at the closing query tag.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.ChatRoom;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMyMucsResponseIqProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser xp) throws Exception {
        GetMyMucsResponseIq result = new GetMyMucsResponseIq();
        ChatRoom cr = null;
        while (true) {
            int eventType = xp.next();
            if (eventType == XmlPullParser.START_TAG) {
                // The element names room and query are literals here, not constants from
                // GetMyMucsResponseIq. Any other start tag is skipped.
                if ("room".equals(xp.getName())) {
                    cr = new ChatRoom();
                    String name = xp.getAttributeValue("", "name");
                    String naturalName = xp.getAttributeValue("", "naturalName");
                    String jid = xp.getAttributeValue("", "jid");
                    String subject = xp.getAttributeValue("", "subject");
                    String description = xp.getAttributeValue("", "description");
                    String occupantsCount = xp.getAttributeValue("", "occupantsCount");
                    // maxUsers and creationDate are read as well. A room element without them
                    // leaves these fields null, as with any absent attribute.
                    String maxUsers = xp.getAttributeValue("", "maxUsers");
                    String creationDate = xp.getAttributeValue("", "creationDate");
                    cr.setName(name);
                    cr.setNaturalName(naturalName);
                    cr.setJid(jid);
                    cr.setSubject(subject);
                    cr.setDescription(description);
                    cr.setOccupantsCount(occupantsCount);
                    cr.setMaxUsers(maxUsers);
                    cr.setCreationDate(creationDate);
                    result.addRoom(cr);
                    // Each parsed room is printed to standard output as it is added, using
                    // ChatRoom's toString.
                    System.out.println("解析数据：" + cr);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("query".equals(xp.getName())) {
                    break;
                }
            }
        }
        return result;
    }

}
