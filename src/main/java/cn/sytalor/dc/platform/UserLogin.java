/*
 * Builds the login request from an account and a password, and maps the reply onto
 * UserLoginResponse. That response adds the session token and the account to the fields of
 * ResponseBase.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：用户登录（账号+密码），应答带回token和用户账号
 */
public class UserLogin extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/userLoginServlet";

	private Object body;

	public UserLogin(String account, String password) {
		// Both values are stored exactly as passed, with no trimming or checks.
		body = new RequstBody(account, password);
	}

	private class RequstBody {
		private String account;
		private String password;

		public RequstBody(String account, String password) {
			this.account = account;
			this.password = password;
		}
	}

	/**
	 * 登录成功时token和userAccount都非空；失败时reason说明原因
	 */
	public static class UserLoginResponse extends ResponseBase {
		private String token;
		private String userAccount;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUserAccount() {
			return userAccount;
		}

		public void setUserAccount(String userAccount) {
			this.userAccount = userAccount;
		}
	}
}
