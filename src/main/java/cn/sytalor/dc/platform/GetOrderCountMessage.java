/*
 * Declares a message with a fixed servlet path and a nested holder for four order counts (awaiting
 * payment, paid, refund requested, finished); it declares no request body of its own.
 */
package cn.sytalor.dc.platform;

public class GetOrderCountMessage extends BaseMessage {

    public static final String ADDRESS = "/mms/servlet/doctorEndPointStst";

    /**
     * 对应消息的Response数据
     */
    public static class GetOrderContResponse {
        /**
         * The counts are primitive longs, so a count the holder never receives stays 0 rather than
         * null, and nothing here checks that the four add up to any total.
         */
        private long beingPay;            //已下单未付款订单数
        private long payed;            //已支付订单数
        private long refund;            //已申请退款订单数
        private long finlish;            //已完成订单数

        public long getBeingPay() {
            return beingPay;
        }

        public void setBeingPay(long beingPay) {
            this.beingPay = beingPay;
        }

        public long getPayed() {
            return payed;
        }

        public void setPayed(long payed) {
            this.payed = payed;
        }

        public long getRefund() {
            return refund;
        }

        public void setRefund(long refund) {
            this.refund = refund;
        }

        public long getFinlish() {
            return finlish;
        }

        public void setFinlish(long finlish) {
            this.finlish = finlish;
        }
    }
}
