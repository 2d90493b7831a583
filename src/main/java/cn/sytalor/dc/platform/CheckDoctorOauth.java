/*
 * Request with an empty body, so it sends only the header inherited from BaseMessage.
 * DoctorAuthInfoResponse holds the reply's seven string fields.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：检测医生的认证状态
 */
public class CheckDoctorOauth extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/checkDoctorOauth";

	private Object body;

	public CheckDoctorOauth() {
		body = new RequstBody();
	}

	private class RequstBody {

	}

	/**
	 * This is an inner class, not a static one, so creating it needs an enclosing CheckDoctorOauth
	 * instance. Each field is a plain String with a getter and a setter, and no value is checked
	 * or converted.
	 */
	public class DoctorAuthInfoResponse {

		private String isPersonal;
		private String zyType;
		private String oauthStatus;
		private String noCheckReason;
		private String doctorId;
		private String doctorCode;
		private String isTreamer;

		public String getIsPersonal() {
			return isPersonal;
		}

		public void setIsPersonal(String isPersonal) {
			this.isPersonal = isPersonal;
		}

		public String getZyType() {
			return zyType;
		}

		public void setZyType(String zyType) {
			this.zyType = zyType;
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

		public String getIsTreamer() {
			return isTreamer;
		}

		public void setIsTreamer(String isTreamer) {
			this.isTreamer = isTreamer;
		}

	}
}
