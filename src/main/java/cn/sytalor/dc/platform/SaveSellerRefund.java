/*
 * Builds the seller's answer to a refund request on an order: agree-or-refuse type, refund kind,
 * order id and order number, and refusal reason and evidence.
 */
package cn.sytalor.dc.platform;

public class SaveSellerRefund extends BaseMessage {
    public static final String ADDRESS = "/mms/servlet/saveSellerRefund";

    SaveSellerRefundBody body;

    public SaveSellerRefund(int type, int drawbackType, String commodityOrderId,
                            String orderNo, String refuseReason, String refuseCertificate) {
        // All six values are forwarded by position; type and drawbackType are both ints, so their
        // order must match the body constructor.
        body = new SaveSellerRefundBody(type,drawbackType,commodityOrderId,orderNo,refuseReason,refuseCertificate);

    }

    /**
     * Stores the values as given: nothing ties refuseReason or refuseCertificate to the chosen
     * type, so either may be null or empty.
     */
    class SaveSellerRefundBody {
        /**
        同意还是拒绝
         */
        private int type;

        /**
         * // 退款类型  0仅退款   1退货退款
         */
        private int drawbackType;

        /**
         *	订单ID	String
         */
        private String commodityOrderId;

        /**
         *	订单的订单号	String
         */
        private String orderNo;

        /**
         *	 拒绝原因，仅在拒绝时需要填写
         */
        private String refuseReason;

        /**
         * 拒绝证据
         */
        private String refuseCertificate;

        public SaveSellerRefundBody(int type, int drawbackType, String commodityOrderId, String orderNo, String refuseReason, String refuseCertificate) {
            this.type = type;
            this.drawbackType = drawbackType;
            this.commodityOrderId = commodityOrderId;
            this.orderNo = orderNo;
            this.refuseReason = refuseReason;
            this.refuseCertificate = refuseCertificate;
        }
    }
}
