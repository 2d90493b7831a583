/*
 * Reads every payment method together with the seller's current choice, marked by status 1. The
 * id, name and type fields correspond to what SaveSellerPayment.SelectPayment sends as id,
 * selectName and selectType.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 支付方式列表：全部支付方式，status为1的是卖家已选的。无请求参数。
 */
public class GetPaymentList extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/getPaymentList";

	/**
	 * 一种支付方式：id，名称，类型，status（1 已选）。
	 */
	public static class PaymentClass {
		private String id;
		private String name;
		private String type;
		private int status;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public int getStatus() {
			return status;
		}
	}

	public static class PaymentListResponse {
		private List<PaymentClass> paymentList;

		public List<PaymentClass> getPaymentList() {
			return paymentList;
		}
	}
}
