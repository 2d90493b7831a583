/*
 * Builds a request to the path in ADDRESS carrying one mode string, wrapped in a RequstBody held
 * in body. SetLoginModeByDoctorResponse gives the shape of the reply: six string fields with
 * accessors.
 */
package cn.sytalor.dc.platform;

public class SetLoginModeByDoctor extends BaseMessage{
	public static final String ADDRESS = "/hrs/servlet/setLoginModeByDoctor";
	
	private Object body;
	public SetLoginModeByDoctor(String mode) {
		body = new RequstBody(mode);
	}
	
	private class RequstBody {
		private String mode;

		public RequstBody(String mode) {
			this.mode = mode;
		}
		
	}
	
	/**
	 * As a non-static inner class, it can only be instantiated through an enclosing
	 * SetLoginModeByDoctor instance. Every field is a plain string with no parsing, so codes and
	 * statuses stay exactly as received.
	 */
	public class SetLoginModeByDoctorResponse {
		private String code;
		private String doctorId;
		private String doctorCode;
		private String mode;
		private String noCheckReason;
		private String oauthStatus;
		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getOauthStatus() {
			return oauthStatus;
		}

		public void setOauthStatus(String oauthStatus) {
			this.oauthStatus = oauthStatus;
		}

		public String getNoCheckReason() {
			return noCheckReason;
		}

		public void setNoCheckReason(String noCheckReason) {
			this.noCheckReason = noCheckReason;
		}

		public String getDoctorId() {
			return doctorId;
		}

		public void setDoctorId(String doctorId) {
			this.doctorId = doctorId;
		}

		public String getDoctorCode() {
			return doctorCode;
		}

		public void setDoctorCode(String doctorCode) {
			this.doctorCode = doctorCode;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}
	}
}
