/*
 * Turns the server's chat-log reply into a GetChatLogsResponseIq. It reads parser events until the
 * closing query tag and builds one Logs object from the attributes of each log element.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.Logs;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 根据时间启动获取聊天记录的provider
 */
public class GetChatLogsResponseIqProvider implements IQProvider {


	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		GetChatLogsResponseIq result = new GetChatLogsResponseIq();
		Logs log;
		// Start tags not named log, such as chatLogs, are skipped. Only an end tag named query
		// stops the loop.
		while (true) {
			int eventType = xp.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (GetChatLogsResponseIq.LOG.equals(xp.getName())) {
					log = new Logs();
					// Attributes are read with an empty namespace. An absent attribute comes back
					// null from the parser and is stored as null.
					String msgId = xp.getAttributeValue("", "msgId");
					String fromJid = xp.getAttributeValue("", "fromJid");
					String toJid = xp.getAttributeValue("", "toJid");
					String type = xp.getAttributeValue("", "type");
					String msgTime = xp.getAttributeValue("", "msgTime");
					String message = xp.getAttributeValue("", "message");
					String serviceLogId = xp.getAttributeValue("", "serviceLogId");
					String serviceType = xp.getAttributeValue("", "serviceType");
					log.setMsgId(msgId);
					log.setFromJid(fromJid);
					log.setToJid(toJid);
					log.setType(type);
					log.setMsgTime(msgTime);
					log.setMessage(message);
					log.setServiceLogId(serviceLogId);
					log.setServiceType(serviceType);
					result.addLog(log);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (GetChatLogsResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}
}
