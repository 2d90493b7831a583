/*
 * Request message that switches one service online or offline by its id, with a response holding
 * flag and reason strings.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：单项服务上线(1)或下线(0)。
 * 应答flag："0" 操作成功；"1" 该服务已被套餐绑定，不能下线。
 */
public class ChangeServiceInfoOnlineState extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/changeServiceInfoOnlineState";

	private RequstBody body;

	/**
	 * isOnline is stored as given; 1 and 0 are the meaningful values.
	 */
	public ChangeServiceInfoOnlineState(String doc_serId, int isOnline) {
		body = new RequstBody(doc_serId, isOnline);
	}

	private class RequstBody {
		private String doc_serId;
		private int isOnline;

		public RequstBody(String doc_serId, int isOnline) {
			this.doc_serId = doc_serId;
			this.isOnline = isOnline;
		}
	}

	/**
	 * Has only getters; this class gives its fields no setters and does not extend ResponseBase.
	 */
	public static class ChangeServiceInfoOnlineStateResponse {
		private String flag;
		private String reason;

		public String getFlag() {
			return flag;
		}

		public String getReason() {
			return reason;
		}
	}
}
