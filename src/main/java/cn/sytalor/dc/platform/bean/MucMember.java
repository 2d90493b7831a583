/*
 * A plain holder for one group-chat member: six string fields plus a boolean online flag, each
 * with a getter and a setter.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 群聊成员（GetMucMembers IQ应答中的一个member）
 */
public class MucMember {
	private String jid;
	/**
	 * Kept separately from jid, so a member object also names its room.
	 */
	private String roomJid;
	private String name;
	private String username;
	private String email;
	private String type;
	/**
	 * A primitive boolean, so an instance whose flag is never set reads as offline (false), not
	 * unknown.
	 */
	private boolean online;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
