/*
 * Value object for one contact-list row, carrying identity, status, the last message and unread
 * counts, plus an optional in-memory avatar bitmap next to the avatar address. Its natural order
 * compares only lastDate, so sorting a list puts the latest conversation first. Two contacts with
 * equal lastDate compare as 0 even when their other fields differ.
 */
package cn.sytalor.dc.db.entitys;

import android.graphics.Bitmap;

/**
 * 联系人列表（好友、最近联系人、群、系统消息）的一行。
 * 自然顺序为最后消息时间从新到旧。
 */
public class Contact implements Comparable<Contact> {

	private String jid;
	private String alias;
	/**头像地址*/
	private String avatar;
	private Bitmap avatarBmp;
	private String phone;
	private String groupName;
	private String statusMessage;
	private String statusMode;
	private String lastMessage;
	/**
	 * Sort key for compareTo, held as a long.
	 */
	private long lastDate;
	/**未读消息数*/
	private int newMessageCounts;
	private String serviceId;
	private String serviceType;
	private int mftwMessageCounts;
	private int zxMessageCounts;
	private int pgjyMessageCounts;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatarBmp(Bitmap avatarBmp) {
		this.avatarBmp = avatarBmp;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getStatusMode() {
		return statusMode;
	}

	public void setStatusMode(String statusMode) {
		this.statusMode = statusMode;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	/**
	 * The setter is spelled setLastmessage, unlike its getter.
	 */
	public void setLastmessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public long getLastDate() {
		return lastDate;
	}

	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}

	public int getNewMessageCounts() {
		return newMessageCounts;
	}

	public void setNewMessageCounts(int newMessageCounts) {
		this.newMessageCounts = newMessageCounts;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public int getMftwMessageCounts() {
		return mftwMessageCounts;
	}

	public int getZxMessageCounts() {
		return zxMessageCounts;
	}

	public int getPgjyMessageCounts() {
		return pgjyMessageCounts;
	}

	/**
	 * 最后消息时间晚的排在前面
	 */
	@Override
	public int compareTo(Contact another) {
		// Comparisons rather than subtraction avoid narrowing a long difference to int. Example:
		// lastDate 2000 against 1000 returns -1, so the 2000 contact sorts first; 1000 against
		// 2000 returns 1.
		return lastDate < another.lastDate ? 1 : (lastDate == another.lastDate ? 0 : -1);
	}
}
