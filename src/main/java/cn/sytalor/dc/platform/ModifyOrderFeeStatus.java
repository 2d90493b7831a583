/*
 * Builds a request that sends an order number, a new price and a status together, copied straight
 * from the three constructor arguments.
 */
package cn.sytalor.dc.platform;

public class ModifyOrderFeeStatus extends BaseMessage {

    public static final String ADDRESS = "/mms/servlet/modifyOrderFeeStatus";

    ModifyOrderBody body;

    public ModifyOrderFeeStatus(String orderNo, Double newPrice, String status) {
        body = new ModifyOrderBody(orderNo, newPrice, status);
    }

    class ModifyOrderBody {
        private String orderNo;
        /**
         * A boxed Double, so a caller may pass null here, which a primitive double would not
         * allow.
         */
        private Double newPrice;
        private String status;

        public ModifyOrderBody(String orderNo, Double newPrice, String status) {
            this.orderNo = orderNo;
            this.newPrice = newPrice;
            this.status = status;
        }

    }
}
