/*
 * Builds a request to the path in ADDRESS carrying a new phone number and a password. The reply
 * code is read through UpdateMoblieNumResponse.
 */
package cn.sytalor.dc.platform;

public class UpdateMoblieNum extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/changeUserPhoneServlet";

	private Object body;

	public UpdateMoblieNum(String newMobile, String password) {
		this.body = new RequestBody(newMobile, password);
	}

	public class UpdateMoblieNumResponse {
		private String code;

		public String getCode() {
			return code;
		}
		
		/**
		 * code must be set, since equals is called on it. Only the exact string "0" counts as
		 * success.
		 */
		public boolean isUpdateOk() {
			return code.equals("0");
		}
		
		/**
		 * Checks "0" to "5" in turn and returns the matching fixed message. Any other code, say
		 * "9", comes back unchanged as "9".
		 */
		public String getErrorString() {
			return code.equals("0") ? "手机号码更换成功" :
				code.equals("1") ? "密码错误" :
				code.equals("2") ? "手机号码已被注册" :
				code.equals("3") ? "手机号码不能为空" :
				code.equals("4") ? "非主手机账号，无更换手机号码权限" :
				code.equals("5") ? "流程错误" :
				code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	private class RequestBody {
		String phone;
		String password;

		public RequestBody(String newMobile, String password) {
			super();
			this.phone = newMobile;
			this.password = password;
		}
	}
}
