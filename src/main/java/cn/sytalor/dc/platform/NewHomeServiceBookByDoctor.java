/*
 * Builds a request that books a home visit. The constructor copies six strings into a private body
 * in the same order: service log id, user account, visit time, visit address, visiting doctor id
 * and doctor mobile. A nested response carries a result code string and a reason string.
 */
package cn.sytalor.dc.platform;

/**
 * 居家--提交出诊时间
 *
 */
public class NewHomeServiceBookByDoctor  extends BaseMessage {

    public static final String ADDRESS = "/hrs/servlet/newHomeServiceBookByDoctor";

    private Object body;

    public NewHomeServiceBookByDoctor(String serviceLogId, String userAccount,String visitTime,String visitAddress,  String visitDocId,String visitDocMobile) {
        // All six parameters are Strings, so swapping two of them still compiles; keep the order
        // matched to the RequstBody constructor.
        body = new RequstBody(serviceLogId, userAccount, visitTime,visitAddress,visitDocId,visitDocMobile);
    }



    /**
     * The response is a non-static inner class, so it is created only as message.new
     * NewHomeServiceBookByDoctorResponse(), with an enclosing message instance.
     */
    public  class NewHomeServiceBookByDoctorResponse {
        /**
         * The result is a string, so compare it as text, for example "2".equals(result) for a
         * clashing time, not as a number.
         */
        private String result; //	预约结果     拟定0（失败）；1（成功）；2（时间重复）
        private String reason; //	结果

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }





    }



    private class RequstBody {
        private String serviceLogId  ;//          服务ID
        private String userAccount  ;//          用户id(服务人)
        private String visitTime  ;//          出诊时间
        private String visitAddress  ;//          出诊地点
        private String visitDocId  ;//          出诊医生Id（对应O系统）机构某一个人 O系统：收到预约信息；查询对应人员联系方式；然后调用提交预约时的短信发送；手机端需要传入预约提交后返回的ID
        private String visitDocMobile;//       出诊医生手机

        public RequstBody(String serviceLogId, String userAccount, String visitTime, String visitAddress,  String visitDocId, String visitDocMobile) {
            this.serviceLogId = serviceLogId;
            this.userAccount = userAccount;
            this.visitTime = visitTime;
            this.visitAddress = visitAddress;
            this.visitDocId = visitDocId;
            this.visitDocMobile=visitDocMobile;
        }
    }
}
