/*
 * A plain Serializable holder for one group-chat room, with a setter for every field and a
 * toString that lists them all. Every value, the counts included, is kept as text, so callers
 * parse occupantsCount and maxUsers themselves.
 */
package cn.sytalor.dc.platform.bean;

import java.io.Serializable;

/**
 * 群聊房间信息（GetMyMucs/SearchMuc IQ应答中的一个room），随Intent以"chatroom"传递。
 * maxUsers为数字文本，"0"表示不限人数。
 */
public class ChatRoom implements Serializable {
	/**
	 * Fixed so that a serialized room passed between components still reads back after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String naturalName;
	private String jid;
	private String subject;
	private String description;
	private String occupantsCount;
	private String maxUsers;
	private String creationDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNaturalName() {
		return naturalName;
	}

	public void setNaturalName(String naturalName) {
		this.naturalName = naturalName;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOccupantsCount() {
		return occupantsCount;
	}

	public void setOccupantsCount(String occupantsCount) {
		this.occupantsCount = occupantsCount;
	}

	public String getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(String maxUsers) {
		this.maxUsers = maxUsers;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public String toString() {
		// String concatenation turns null fields into the text "null", so the output always lists
		// all eight fields.
		return "ChatRoom [name=" + name + ", naturalName=" + naturalName
				+ ", jid=" + jid + ", subject=" + subject + ", description="
				+ description + ", occupantsCount=" + occupantsCount
				+ ", maxUsers=" + maxUsers + ", creationDate=" + creationDate
				+ "]";
	}
}
