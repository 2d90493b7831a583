/*
 * Request carrying a service log id and type in its body; the same two values are also kept as
 * fields on the message itself.
 */
package cn.sytalor.dc.platform;

public class ExecuteHealthServiceLog extends BaseMessage{

	public static final String ADDRESS = "/hrs/servlet/executeHealthServiceLog";
	private String serviceLogId;
	private String serviceLogType;
	private ExecuteHealthServiceLogBody body;

	public ExecuteHealthServiceLog(String serviceLogId, String serviceLogType) {
		body = new ExecuteHealthServiceLogBody(serviceLogId, serviceLogType);
		this.serviceLogId = serviceLogId;
		this.serviceLogType = serviceLogType;
	}

	/**
	 * Extends BaseBody, but no code here sets the paging fields, so they stay at zero.
	 */
	private class ExecuteHealthServiceLogBody extends BaseBody {

		String serviceLogId;
		String serviceLogType;

		public ExecuteHealthServiceLogBody(String serviceLogId,
				String serviceLogType) {
			this.serviceLogId = serviceLogId;
			this.serviceLogType = serviceLogType;
		}
	}
}
