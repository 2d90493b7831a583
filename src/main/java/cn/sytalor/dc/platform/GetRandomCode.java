/*
 * Asks for an SMS verification code for a phone number. The body holds only the phone, and the
 * reply's code string tells whether the message was sent.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：向手机号发送短信验证码。
 * 注册和更换手机号用ADDRESS；找回密码用"/uums/servlet/getRandomCodeForPasswordServlet"，请求与应答相同。
 */
public class GetRandomCode extends BaseMessage {
	public static final String ADDRESS = "/uums/servlet/getRandomCodeServlet";

	private Object body;

	public GetRandomCode(String phone) {
		body = new RequstBody(phone);
	}

	private class RequstBody {
		private String phone;

		public RequstBody(String phone) {
			this.phone = phone;
		}
	}

	/**
	 * code "1"：已发送；"0"：注册时号码已被使用 / 找回密码时号码未注册，reason说明原因
	 */
	public static class GetRandomCodeResponse extends ResponseBase {
		/**
		 * This is text, so compare it with "1" rather than with a number.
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
