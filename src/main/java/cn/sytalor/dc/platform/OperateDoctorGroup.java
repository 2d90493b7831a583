/*
 * Adds, edits or deletes one team member, chosen by an integer flag. The reply tells whether the
 * account or phone clashed with an existing one.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：团队成员的新增（1）、修改（2）、删除（3）
 */
public class OperateDoctorGroup extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/operateDoctorGroup";

	private RequestBody body;

	/**
	 * @param gender "1" 男 / "0" 女
	 */
	public OperateDoctorGroup(String account, int flag, String name, String phone,
			String picUrl, String gender) {
		// The int flag is turned into text before it goes into the body; for example, 3 becomes
		// "3".
		body = new RequestBody(account, String.valueOf(flag), name, phone, picUrl, gender);
	}

	private class RequestBody {
		private String account;
		private String flag;
		private String name;
		private String phone;
		private String picUrl;
		private String gender;

		public RequestBody(String account, String flag, String name, String phone,
				String picUrl, String gender) {
			this.account = account;
			this.flag = flag;
			this.name = name;
			this.phone = phone;
			this.picUrl = picUrl;
			this.gender = gender;
		}
	}

	/**
	 * uniqueAccount 为 false 时账号或手机号已存在，操作未执行
	 */
	public static class ResponseBody extends ResponseBase {
		private boolean uniqueAccount;

		public boolean isUniqueAccount() {
			return uniqueAccount;
		}
	}
}
