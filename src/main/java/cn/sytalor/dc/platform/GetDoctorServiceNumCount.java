/*
 * Counts services per doctor over a time window. The constructor packs the start time, end time
 * and doctor account into a GetEvaluationBody. The response nests one DoctorServiceNumCountBean
 * per doctor, each holding a list of service code and count pairs. Counts arrive as Strings in
 * DoctorServiceBean, so any totals need parsing first.
 */
package cn.sytalor.dc.platform;

import java.util.List;

public class GetDoctorServiceNumCount extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/getDoctorServiceNumCount";
	/**
	 * Package-private, so other classes in this package can read or replace the body after
	 * construction.
	 */
	GetEvaluationBody body;

	/**
	 * Does not extend BaseBody, so it has no paging fields. Being non-static, each instance
	 * references the enclosing message.
	 */
	class GetEvaluationBody {
		private String startTime;
		private String endTime;
		private String doctorAccount;

		public GetEvaluationBody(String startTime, String endTime,
				String doctorAccount) {
			super();
			this.startTime = startTime;
			this.endTime = endTime;
			this.doctorAccount = doctorAccount;
		}
	}

	public GetDoctorServiceNumCount(String startTime, String endTime,
			String doctorAccount) {
		body = new GetEvaluationBody(startTime, endTime, doctorAccount);
	}

	public static class GetDoctorServiceNumCountResponse {
		private List<DoctorServiceNumCountBean> docSerLogCountList;

		public List<DoctorServiceNumCountBean> getDocSerLogCountList() {
			return docSerLogCountList;
		}

		public void setDocSerLogCountList(
				List<DoctorServiceNumCountBean> docSerLogCountList) {
			this.docSerLogCountList = docSerLogCountList;
		}
	}

	/**
	 * One doctor's entry: the account and name, with that doctor's per-service counts in
	 * doctorSerNumList.
	 */
	public static class DoctorServiceNumCountBean {
		private String doctorAccount;
		private String doctorName;
		private List<DoctorServiceBean> doctorSerNumList;

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		public String getDoctorAccount() {
			return doctorAccount;
		}

		public void setDoctorAccount(String doctorAccount) {
			this.doctorAccount = doctorAccount;
		}

		public List<DoctorServiceBean> getDoctorSerNumList() {
			return doctorSerNumList;
		}

		public void setDoctorSerNumList(
				List<DoctorServiceBean> doctorSerNumList) {
			this.doctorSerNumList = doctorSerNumList;
		}

	}

	/**
	 * serviceNumber holds the count as a String, not an int.
	 */
	public static class DoctorServiceBean {
		private String serviceCode;
		private String serviceNumber;

		public String getServiceCode() {
			return serviceCode;
		}

		public void setServiceCode(String serviceCode) {
			this.serviceCode = serviceCode;
		}

		public String getServiceNumber() {
			return serviceNumber;
		}

		public void setServiceNumber(String serviceNumber) {
			this.serviceNumber = serviceNumber;
		}

	}
}
