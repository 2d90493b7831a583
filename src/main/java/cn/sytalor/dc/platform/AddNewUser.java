/*
 * Registration request message: the servlet path in ADDRESS plus a body holding phone, password
 * and nickname. The nested response carries the result code.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：注册新用户（手机号、密码、昵称）
 */
public class AddNewUser extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/addNewUserServlet";

	private Object body;

	public AddNewUser(String phone, String password, String nickName) {
		// body is declared as Object but always holds a RequstBody built from the three arguments.
		body = new RequstBody(phone, password, nickName);
	}

	private class RequstBody {
		private String phone;
		private String password;
		private String nickName;

		public RequstBody(String phone, String password, String nickName) {
			this.phone = phone;
			this.password = password;
			this.nickName = nickName;
		}
	}

	/**
	 * code "0"：注册成功；其他：失败，reason说明原因
	 */
	public static class AddNewUserResponse extends ResponseBase {
		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
