/*
 * Holds chat-log entries returned by the server and can write them back as XML, one log element
 * per entry inside chatLogs. GetChatLogsResponseIqProvider fills it through addLog, and
 * getChildElementXML is the reverse mapping, using the same attribute names the provider reads.
 */
package cn.sytalor.dc.xmpp.iq;

import cn.sytalor.dc.platform.bean.Logs;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * openfire根据时间戳获取聊天记录的多个message响应的IQ
 */
public class GetChatLogsResponseIq extends IQ {
	/**
	 * Same namespace string as GetChatLogsRequestIq, so request and reply share one namespace.
	 */
	public static final String NAMESPACE = "cn.sytalor.openfire.GetChatLogsRequestIq";
	public static final String ELEMENT = "query";
	public static final String CHATLOGS = "chatLogs";
	public static final String LOG = "log";
	/**
	 * Starts empty and is returned directly by getLogs, so callers can change the list in place.
	 */
	private List<Logs> logs = new ArrayList<Logs>();

	public List<Logs> getLogs() {
		return this.logs;
	}

	public void addLog(Logs log) {
		logs.add(log);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >");
		buf.append("<" + CHATLOGS + ">");
		for (Logs log : logs) {
			buf.append("<" + LOG + " ");
			buf.append("msgId=\"" + escape(log.getMsgId()) + "\" ");
			buf.append("fromJid=\"" + escape(log.getFromJid()) + "\" ");
			buf.append("toJid=\"" + escape(log.getToJid()) + "\" ");
			buf.append("type=\"" + escape(log.getType()) + "\" ");
			buf.append("msgTime=\"" + escape(log.getMsgTime()) + "\" ");
			buf.append("message=\"" + escape(log.getMessage()) + "\" ");
			buf.append("serviceLogId=\"" + escape(log.getServiceLogId()) + "\" ");
			buf.append("serviceType=\"" + escape(log.getServiceType()) + "\" ");
			buf.append(" />");
		}
		buf.append("</" + CHATLOGS + ">");
		buf.append("</" + ELEMENT + ">");

		return buf.toString();
	}

	/**
	 * String.valueOf turns a null field into the text "null" before escaping, so every attribute
	 * gets a value.
	 */
	private static String escape(Object value) {
		return StringUtils.escapeForXML(String.valueOf(value));
	}
}
