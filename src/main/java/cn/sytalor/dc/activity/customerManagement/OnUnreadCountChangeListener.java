/*
 * Callbacks that report the unread counts of the recent, contact and group chat lists.
 */
package cn.sytalor.dc.activity.customerManagement;

public interface OnUnreadCountChangeListener {

	public void onRecentChatUnreadCountChange(int unReadCount);

	public void onContactChatUnreadCountChange(int unReadCount);
	
	public void onGroupChatUnreadCountChange(int unReadCount);

}
