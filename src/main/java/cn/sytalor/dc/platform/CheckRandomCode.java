/*
 * Request message that sends a phone number and the verification code received on it; the nested
 * response holds a single code string.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：校验手机号收到的验证码。
 * 注册和更换手机号用ADDRESS（应答按GetRandomCode.GetRandomCodeResponse读取，code "1"为正确）；
 * 找回密码用"/uums/servlet/findPasswordServlet"，应答为CheckRandomCodeResponse。
 */
public class CheckRandomCode extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/checkRandomCodeServlet";

	private Object body;

	public CheckRandomCode(String phone, String code) {
		// The same phone-and-code body serves both addresses; only the reply type differs.
		body = new RequstBody(phone, code);
	}

	private class RequstBody {
		private String phone;
		private String code;

		public RequstBody(String phone, String code) {
			this.phone = phone;
			this.code = code;
		}
	}

	/**
	 * 找回密码：code "0" 验证码错误，"1" 找回密码成功，"2" 该用户不存在
	 */
	public static class CheckRandomCodeResponse {
		/**
		 * Unlike AddNewUserResponse, this type does not extend ResponseBase and carries only code.
		 */
		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
