/*
 * Builds a lookup of one user's profile by account, with an optional type flag, and maps the reply
 * onto ViewUserInfoResponse. Both constructors build the same RequstBody; the one-argument form
 * passes null for type. The response holds the profile as plain strings, sex and birthday
 * included, on top of what ResponseBase holds.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：按账号查看一个用户的资料。
 * 搜索好友时带type "1"；其余调用只带账号（type为null，不出现在请求里）。
 */
public class ViewUserInfo extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/viewUserInfoServlet";

	private Object body;

	/**
	 * This is equivalent to calling the two-argument constructor with a null type.
	 */
	public ViewUserInfo(String userAccount) {
		body = new RequstBody(userAccount, null);
	}

	public ViewUserInfo(String userAccount, String type) {
		body = new RequstBody(userAccount, type);
	}

	private class RequstBody {
		private String userAccount;
		private String type;

		public RequstBody(String userAccount, String type) {
			this.userAccount = userAccount;
			this.type = type;
		}
	}

	/**
	 * sex: "1" 男, "2" 女
	 */
	public static class ViewUserInfoResponse extends ResponseBase {
		private String userAccount;
		private String userName;
		private String nickName;
		private String imagePath;
		private String birthday;
		private String email;
		/**
		 * Codes other than "1" and "2" are not mapped here; callers decide how to show them.
		 */
		private String sex;

		public String getUserAccount() {
			return userAccount;
		}

		public void setUserAccount(String userAccount) {
			this.userAccount = userAccount;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}
	}
}
