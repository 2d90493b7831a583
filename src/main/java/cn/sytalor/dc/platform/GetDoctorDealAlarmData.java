/*
 * Sends a service log id with a piece of content to the finishPgjyServiceLogByDoctor path. The
 * constructor maps id to serviceLogId and content to pgjy, and the response carries only an int
 * resultCode.
 */
package cn.sytalor.dc.platform;

public class GetDoctorDealAlarmData extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/finishPgjyServiceLogByDoctor";
	private RequestBody body;

	public GetDoctorDealAlarmData(String id, String content) {
		body = new RequestBody(id, content);
	}

	private class RequestBody {
		private String serviceLogId;
		private String pgjy;

		public RequestBody(String id, String content) {
			serviceLogId = id;
			pgjy = content;
		}
	}

	public static class GetDoctorDealAlarmDataResponse {
		private int resultCode;

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}
	}
}
