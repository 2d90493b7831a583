/*
 * Plain holder for a friend group's name and the member-count text shown beside it.
 */
package cn.sytalor.dc.db.entitys;

/**
 * 好友分组（分组列表的一行）
 */
public class Group {

	private String groupName;
	/**分组标题旁显示的成员数文字*/
	private String members;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}
}
