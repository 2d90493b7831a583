/*
 * Requests one service log record by its id and declares the types a response fills. The
 * constructor wraps the id in a package-private body. PgjyServiceLogInfoResponse holds a single
 * PgjyServiceLogBean in obj. That bean carries the served user's name, account and mobile, the
 * service and evaluation status, the order time, the alarm text and the assessment advice.
 */
package cn.sytalor.dc.platform;

/**
 * 个超头像点击--b
 *
 */
public class GetPgjyServiceLogInfoByDoctor extends BaseMessage {

    public static final String ADDRESS = "/hrs/servlet/getPgjyServiceLogInfoByDoctor";

    PgjyServiceLogInfoBody body;

    public GetPgjyServiceLogInfoByDoctor(String serviceLogId) {
        body = new PgjyServiceLogInfoBody(serviceLogId);
    }

    /**
     * 设备评估报告详情Bean
     */
    public static class PgjyServiceLogBean {
        private String userName;//  服务人姓名
        private String userAccount;
        private String serviceLogId;//	服务id
        /**
         * Because this is a primitive int, a record whose status was never set reads as 0, which
         * the listed codes treat as awaiting intake, so "missing" and "waiting" look the same; 3
         * is not among the listed codes.
         */
        private int serviceStatus;//	服务状态(0：待接诊1：服务中2：服务完成4：服务失败5：设备缺失（设备服务日志状态） ）
        /**
         * Also a primitive int, so an unset evaluation status reads as 0.
         */
        private int evaluateStatus;//	评价状态
        /**
         * The rating is kept as a String, so it must be parsed before numeric comparison; compared
         * as text, "10" sorts before "9".
         */
        private String evaluationStar;//	评价等级
        private String evaluationContent;//评价内容
        private String applyTime;//	下单时间
        /**
         * The JSON is held as raw text and nothing in this class parses it, so callers must parse
         * it themselves and handle a null or malformed value.
         */
        private String alarmInfoText;//	报警信息json文本
        private String pgjy;//	评估建议
        private String userMobile;
        private String zztjMessageType;


        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public void setUserAccount(String userAccount) {
            this.userAccount = userAccount;
        }

        public String getServiceLogId() {
            return serviceLogId;
        }

        public void setServiceLogId(String serviceLogId) {
            this.serviceLogId = serviceLogId;
        }

        public int getServiceStatus() {
            return serviceStatus;
        }

        public void setServiceStatus(int serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        public int getEvaluateStatus() {
            return evaluateStatus;
        }

        public void setEvaluateStatus(int evaluateStatus) {
            this.evaluateStatus = evaluateStatus;
        }

        public String getEvaluationStar() {
            return evaluationStar;
        }

        public void setEvaluationStar(String evaluationStar) {
            this.evaluationStar = evaluationStar;
        }

        public String getEvaluationContent() {
            return evaluationContent;
        }

        public void setEvaluationContent(String evaluationContent) {
            this.evaluationContent = evaluationContent;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public String getAlarmInfoText() {
            return alarmInfoText;
        }

        public void setAlarmInfoText(String alarmInfoText) {
            this.alarmInfoText = alarmInfoText;
        }

        public String getPgjy() {
            return pgjy;
        }

        public void setPgjy(String pgjy) {
            this.pgjy = pgjy;
        }

        public String getUserMobile() {
            return userMobile;
        }

        public void setUserMobile(String userMobile) {
            this.userMobile = userMobile;
        }

        public String getZztjMessageType() {
            return zztjMessageType;
        }

        public void setZztjMessageType(String zztjMessageType) {
            this.zztjMessageType = zztjMessageType;
        }
    }

    /**
     * 设备评估报告详情Response
     */
    public static class PgjyServiceLogInfoResponse {
        /**
         * Stays null until setObj is called, so readers must check obj before using the bean.
         */
        private PgjyServiceLogBean obj;

        public PgjyServiceLogBean getObj() {
            return obj;
        }

        public void setObj(PgjyServiceLogBean obj) {
            this.obj = obj;
        }


    }


    /**
     * As a non-static inner class, each body instance is tied to an enclosing message and is
     * created only through the message constructor.
     */
    class PgjyServiceLogInfoBody {
        private String serviceLogId;

        public PgjyServiceLogInfoBody(String serviceLogId) {
            this.serviceLogId = serviceLogId;
        }

    }

}
