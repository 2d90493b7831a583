/*
 * Request to the finishHealthServiceLog path that names a service log by id and type and carries
 * both in its body.
 */
package cn.sytalor.dc.platform;

/**
 * 完成预约接单
 * 
 */
public class FinishHealthServiceLog extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/finishHealthServiceLog";
	private FinishHealthServiceLogBody body;
	private String serviceLogId;
	private String serviceLogType;

	/**
	 * The id and type are stored twice, in the body and on the message itself. All four private
	 * fields are set only here, with no setters, so the two copies always match.
	 */
	public FinishHealthServiceLog(String serviceLogId, String serviceLogType) {
		body = new FinishHealthServiceLogBody(serviceLogId, serviceLogType);
		this.serviceLogId = serviceLogId;
		this.serviceLogType = serviceLogType;
	}

	private class FinishHealthServiceLogBody extends BaseBody {
		String serviceLogId;
		String serviceLogType;

		public FinishHealthServiceLogBody(String serviceLogId,
				String serviceLogType) {
			super();
			this.serviceLogId = serviceLogId;
			this.serviceLogType = serviceLogType;
		}
	}
}
