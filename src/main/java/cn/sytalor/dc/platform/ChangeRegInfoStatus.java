/*
 * Request that sends an id and status pair in its body; ChangeRegResponse holds the reason field
 * of the reply.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：更新注册信息的状态
 */
public class ChangeRegInfoStatus extends BaseMessage{

	public static final String ADDRESS = "/hrs/servlet/changeRegInfoStatus";
	/**
	 * Typed as Object, so the body's fields can only be set through the constructor.
	 */
	private Object body;

	public ChangeRegInfoStatus(String id, String status) {
		body = new RequstBody(id, status);
	}

	private class RequstBody {
		String id;
		String status;

		public RequstBody(String id, String status) {
			this.id = id;
			this.status = status;
		}
	}

	public static class ChangeRegResponse {
		private String reason;
		
		public String getReason() {
			return reason;
		}
		
		public void setReason(String reason) {
			this.reason = reason;
		}
	}
}
