/*
 * Cancel request carrying the order number, the given reason, and a cancelSide value that this
 * class always sets to 2.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：取消订单
 */
public class CancelOrderMessage extends BaseMessage {

	public static final String ADDRESS = "/mms/servlet/cancelOrder";

	CancelOrderBody body;

	public CancelOrderMessage(String orderNo, String cacelReason) {
		body = new CancelOrderBody(orderNo, cacelReason, 2);
	}

	class CancelOrderBody {
		private String orderNo;
		private String cancelReason;
		private int cancelSide;

		public CancelOrderBody(String orderNo, String cancelReason,
				int cancelSide) {
			this.orderNo = orderNo;
			this.cancelReason = cancelReason;
			this.cancelSide = cancelSide;
		}
	}

}
