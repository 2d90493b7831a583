/*
 * Request that sends one account string; the reply type holds a single flag string.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：系统注销医生接口
 */
public class CheckIsDeleteDoctor extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/checkIsDeleteDoctor";

	private RequestBody body;

	public CheckIsDeleteDoctor(String account) {
		body = new RequestBody(account);
	}

	private class RequestBody {
		private String account;
		public RequestBody(String account){
			this.account = account;
		}
	}
	/**
	 * Static, so it can be created without a CheckIsDeleteDoctor instance.
	 */
	public static class CheckIsDeleteDoctorResponseBody {
		private String flag;

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}
	}
}
