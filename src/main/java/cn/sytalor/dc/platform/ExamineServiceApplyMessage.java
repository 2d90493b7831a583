/*
 * Request that sends the review result for a service application: an id, a status, a reason and a
 * price.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：审核服务申请
 */
public class ExamineServiceApplyMessage extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/processDoctorServiceApply";

	ExamineServiceApplyBody body;

	public ExamineServiceApplyMessage(String id, String status, String noCheckReason, Double price) {
		body = new ExamineServiceApplyBody(id, status, noCheckReason, price);
	}

	class ExamineServiceApplyBody {
		private String id;
		private String status;
		private String noCheckReason;
		/**
		 * A boxed Double, so the price may be null as well as a number.
		 */
		private Double price;

		public ExamineServiceApplyBody(String id, String status, String noCheckReason, Double price) {
			this.id = id;
			this.status = status;
			this.noCheckReason = noCheckReason;
			this.price = price;
		}

	}

}
