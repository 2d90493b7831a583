/*
 * Sends a doctor's remote-diagnosis advice for one service log. The reply's resultCode tells
 * whether this submission was taken or another doctor had already handled the log.
 */
package cn.sytalor.dc.platform;

/**
 * 医生提交远程诊断建议（zdjy），结束该远程诊断服务。
 */
public class FinishYczdServiceLogByDoctor extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/finishYczdServiceLogByDoctor";
	private RequestBody body;

	/**
	 * Neither argument is checked, so null or empty values are sent as given.
	 */
	public FinishYczdServiceLogByDoctor(String serviceLogId, String zdjy) {
		body = new RequestBody(serviceLogId, zdjy);
	}

	private class RequestBody {
		private String serviceLogId;
		private String zdjy;

		public RequestBody(String serviceLogId, String zdjy) {
			this.serviceLogId = serviceLogId;
			this.zdjy = zdjy;
		}
	}

	/**
	 * resultCode：0 提交成功，1 已被其他医生处理
	 */
	public static class FinishYczdServiceLogByDoctorResponse {
		private int resultCode;

		public int getResultCode() {
			return resultCode;
		}
	}
}
