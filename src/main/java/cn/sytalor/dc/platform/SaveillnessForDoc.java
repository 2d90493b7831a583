/*
 * Request that sends a doctor's illness code list as one string inside a private body.
 */
package cn.sytalor.dc.platform;

public class SaveillnessForDoc extends BaseMessage {
    public static final String ADDRESS = "/hrs/servlet/saveillnessForDoc";

    /**
     * Declared as Object, but only a RequstBody is ever assigned to it.
     */
    private Object body;

    public SaveillnessForDoc(String illnessCodeList) {
        body = new RequstBody(illnessCodeList);
    }

    private class RequstBody {
        private String illnessCodeList;

        public RequstBody(String illnessCodeList) {
            this.illnessCodeList = illnessCodeList;
        }
    }

    /**
     * This reply carries only a reason, with no result field.
     */
    public static class SaveillnessForDocResponse {
        private String reason;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
