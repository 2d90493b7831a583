/*
 * Builds a notice request for the path in ADDRESS from a title, content, account strings and a
 * flag. The constructor wraps each account in a UserAccountBean and turns the flag into "1" or
 * "0".
 */
package cn.sytalor.dc.platform;

import java.util.ArrayList;
import java.util.List;

public class SendNoticesForYs extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/sendNoticesForYs";

	private Object body;
	
	public SendNoticesForYs(
			String title,
			String content,
			List<String> userAccountList, boolean sendATMe) {
		body = new RequstBody(title, content, userAccountList, sendATMe);
	}
	
	private class UserAccountBean {
		String userAccount;

		private UserAccountBean(String userAccount) {
			super();
			this.userAccount = userAccount;
		}

	}
	
	private class RequstBody {
		String title;
		String content;
		List<UserAccountBean> list;
		String sendATMe;

		public RequstBody(String title, String content, List<String> userAccountList, boolean sendATMe) {
			super();
			this.title = title;
			this.content = content;
			this.list = new ArrayList<UserAccountBean>();
			// userAccountList must be non-null. Each entry, duplicates included, becomes one bean
			// in the same order.
			for (String userAccount : userAccountList) {
				list.add(new UserAccountBean(userAccount));
			}
			this.sendATMe = sendATMe ? "1" : "0";
		}
		
	}
}
