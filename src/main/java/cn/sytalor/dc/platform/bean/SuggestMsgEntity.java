/*
 * Plain holder for one message of the feedback chat, with getters and setters; msgType picks the
 * side it is drawn on.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 意见反馈界面的一条消息：时间，发送者名称，内容；msgType为true是客服（左边），false是用户自己（右边）。
 */
public class SuggestMsgEntity {
	private String date;
	private String name;
	private String text;
	private boolean msgType;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * A new message defaults to false, so it shows as the user's own until set.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
