/*
 * A plain holder for one stored chat message, with a getter and a setter for each of its eight
 * string fields. Sender and receiver are kept as JID strings, and the time is text, so ordering or
 * parsing is up to the caller.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 服务器保存的一条聊天记录（GetChatLogs 应答中的 log）
 */
public class Logs {

	private String msgId;
	private String fromJid;
	private String toJid;
	private String type;
	/**
	 * Kept as text as received; parse it before sorting or comparing times.
	 */
	private String msgTime;
	private String message;
	private String serviceLogId;
	private String serviceType;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getServiceLogId() {
		return serviceLogId;
	}

	public void setServiceLogId(String serviceLogId) {
		this.serviceLogId = serviceLogId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
