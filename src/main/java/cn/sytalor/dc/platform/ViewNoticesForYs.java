/*
 * Fetches one notice by id and maps its title, content, send time, send-to-followers flag and
 * recipient accounts.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：查看一条通知（广告）的详情及其接收人
 */
public class ViewNoticesForYs extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/viewNoticesForYs";

	private RequestBody body;

	public ViewNoticesForYs(String id) {
		body = new RequestBody(id);
	}

	private class RequestBody {
		private String id;

		public RequestBody(String id) {
			this.id = id;
		}
	}

	public static class ViewNoticesForYsResponse extends ResponseBase {
		private String title;
		private String content;
		private String sendTime;
		/** 与发送时相同，"1" 表示同时发给关注我的人 */
		private String sendATMe;
		private List<UserAccountBean> list;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getSendTime() {
			return sendTime;
		}

		public boolean isSendATMe() {
			// The literal is on the left so that a missing flag (null) reads as false instead of
			// throwing. Any value but "1", such as "0" or "", also gives false.
			return "1".equals(sendATMe);
		}

		public List<UserAccountBean> getList() {
			return list;
		}
	}

	/**
	 * 接收人
	 */
	public static class UserAccountBean {
		private String userAccount;

		public String getUserAccount() {
			return userAccount;
		}
	}
}
