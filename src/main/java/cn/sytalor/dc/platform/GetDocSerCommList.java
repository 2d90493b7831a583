/*
 * Fetches the evaluations left for one doctor. The constructor wraps the doctor account in a
 * RequstBody, and the response holds one DocSerCommListBean per evaluation with its comment,
 * grade, time, evaluator and service code and name.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 获取评价医生的信息列表
 * 
 */
public class GetDocSerCommList extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/getDocSerCommList";

	private class RequstBody {
		private String doctorAccount;

		public RequstBody(String doctorAccount) {
			super();
			this.doctorAccount = doctorAccount;
		}
	}

	private RequstBody body;

	public GetDocSerCommList(String doctorAccount) {

		body = new RequstBody(doctorAccount);
	}

	/**
	 * A non-static public inner class, so an instance can only be created through an enclosing
	 * GetDocSerCommList, as outer.new DocSerCommListResponse(). The static DocSerCommListBean
	 * below needs no enclosing instance.
	 */
	public class DocSerCommListResponse {
		private List<DocSerCommListBean> doctorEvaluateList;

		public List<DocSerCommListBean> getDoctorEvaluateList() {
			return doctorEvaluateList;
		}

		public void setDoctorEvaluateList(
				List<DocSerCommListBean> doctorEvaluateList) {
			this.doctorEvaluateList = doctorEvaluateList;
		}
	}

	/**
	 * Every field is a String, including the grade and evaluationTime, and no parsing happens
	 * here. Numeric or date handling must be done wherever these values are read.
	 */
	public static class DocSerCommListBean {
		private String evaluateComments;
		private String evaluateGrade;
		private String evaluationTime;
		private String evaluator;
		private String serviceCode;
		private String serviceName;

		public String getEvaluateComments() {
			return evaluateComments;
		}

		public void setEvaluateComments(String evaluateComments) {
			this.evaluateComments = evaluateComments;
		}

		public String getEvaluateGrade() {
			return evaluateGrade;
		}

		public void setEvaluateGrade(String evaluateGrade) {
			this.evaluateGrade = evaluateGrade;
		}

		public String getServiceCode() {
			return serviceCode;
		}

		public void setServiceCode(String serviceCode) {
			this.serviceCode = serviceCode;
		}

		public String getServiceName() {
			return serviceName;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public String getEvaluationTime() {
			return evaluationTime;
		}

		public void setEvaluationTime(String evaluationTime) {
			this.evaluationTime = evaluationTime;
		}

		public String getEvaluator() {
			return evaluator;
		}

		public void setEvaluator(String evaluator) {
			this.evaluator = evaluator;
		}

	}
}
