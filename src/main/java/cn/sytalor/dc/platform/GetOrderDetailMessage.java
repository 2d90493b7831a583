/*
 * Builds a request whose only payload is one order number, wrapped at construction in a
 * package-private body; no response type is declared here.
 */
package cn.sytalor.dc.platform;

public class GetOrderDetailMessage extends BaseMessage {

    public static final String ADDRESS = "/mms/servlet/findOrderInfo";

    GetOrderDetailBody body;

    public GetOrderDetailMessage(String orderNo) {
        body = new GetOrderDetailBody(orderNo);
    }

    class GetOrderDetailBody {
        private String orderNo;

        public GetOrderDetailBody(String orderNo) {
            this.orderNo = orderNo;
        }
    }

}
