/*
 * Builds a request for one service log's evaluation; the constructor stores the given id in a
 * private body that extends BaseBody, so the body also has BaseBody's fields.
 */
package cn.sytalor.dc.platform;

public class GetServiceLogEvaluate extends BaseMessage {

    public static final String ADDRESS = "/hrs/servlet/getServiceLogEvaluate";

    private String serviceLogId;

    private GetServiceLogEvaluateBody body;

    public GetServiceLogEvaluate(String serviceLogId) {
        this.body = new GetServiceLogEvaluateBody(serviceLogId);
    }

    private class GetServiceLogEvaluateBody extends BaseBody {
        String serviceLogId;
        public GetServiceLogEvaluateBody(String serviceLogId) {
            this.serviceLogId = serviceLogId;
        }
    }
}
