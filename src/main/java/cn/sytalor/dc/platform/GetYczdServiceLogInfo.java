/*
 * Requests one service log by id and declares a nested response. GetYczdServiceLogInfoResponse
 * wraps one GetYczdServiceLogInfoBean, which holds the apply time, diagnosis advice, rating,
 * evaluation text, the two statuses and a list of LogInfoBean entries. Each entry pairs an int
 * type code with a content string whose format depends on that code, so readers branch on type
 * before parsing content.
 */
package cn.sytalor.dc.platform;

import java.util.List;

public class GetYczdServiceLogInfo extends BaseMessage {

    public static final String ADDRESS = "/hrs/servlet/getYczdServiceLogInfo";

    /**
     * Declared as BaseBody, which is why the private RequstBody has to extend BaseBody to be
     * stored here.
     */
    private BaseBody body;

    public GetYczdServiceLogInfo(String serviceLogId) {
        body = new RequstBody(serviceLogId);
    }

    /*
    * 目前考虑居家打包  日志
    * */
    public static class LogInfoBean {
        /**
         * Because type is a primitive int, an entry with no type reads as 0, the first listed
         * kind; unlisted codes such as 3 have no content format defined here.
         */
        private int type; //0诊间问诊信息（图片字符串）1问诊信息（文本字符串）2用户电话及备注（{name，phone，remark}）4报告分析（图片字符串）
        /**
         * The string may hold an image string, plain text or a structured name/phone/remark value,
         * depending on type.
         */
        private String content;




        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


    }


    public static class GetYczdServiceLogInfoBean {
        private String serviceLogId;
        private String applyTime; //申请时间
        private String zdjy; //诊断建议
        /**
         * Although it is a score, it is kept as a String and must be parsed before any arithmetic
         * or numeric comparison.
         */
        private String evaluationStar; //得分
        private String evaluationContent; //评价内容

        /**
         * As a primitive int, an unset status reads as 0, which the listed codes treat as awaiting
         * intake.
         */
        private int serviceStatus;//	服务状态(0：待接诊1：服务中2：服务完成4：服务失败5：设备缺失（设备服务日志状态） ）
        private int evaluateStatus;//	评价状态

        /**
         * Stays null until set, so a missing list differs from an empty one and must be checked
         * before iterating.
         */
        private List<LogInfoBean> contents;

        public String getServiceLogId() {
            return serviceLogId;
        }

        public void setServiceLogId(String serviceLogId) {
            this.serviceLogId = serviceLogId;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public String getZdjy() {
            return zdjy;
        }

        public void setZdjy(String zdjy) {
            this.zdjy = zdjy;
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


        public List<LogInfoBean> getContents() {
            return contents;
        }

        public void setContents(List<LogInfoBean> contents) {
            this.contents = contents;
        }

    }

    public static class GetYczdServiceLogInfoResponse extends ResponseBase {
        private GetYczdServiceLogInfoBean obj;

        public GetYczdServiceLogInfoBean getObj() {
            return obj;
        }

        public void setObj(GetYczdServiceLogInfoBean obj) {
            this.obj = obj;
        }
    }


    /**
     * Private and extending BaseBody, so the request also has BaseBody's fields besides
     * serviceLogId.
     */
    private class RequstBody extends BaseBody {
        private String serviceLogId;

        public RequstBody(String serviceLogId) {
            this.serviceLogId = serviceLogId;
        }
    }


}
