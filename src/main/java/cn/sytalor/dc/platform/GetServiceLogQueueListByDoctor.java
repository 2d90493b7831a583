/*
 * Builds a queue query for one service type and declares the response a doctor's home page reads.
 * The response holds the served and waiting head counts, one HosSerInfoBean for the station, a
 * list of QueueBean entries and an int flag about an ongoing service log. The response class is
 * static, but both bean classes are non-static inner classes, so each bean instance needs an
 * enclosing GetServiceLogQueueListByDoctor instance.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 获取排队列表 --医生主页
 */
public class GetServiceLogQueueListByDoctor extends BaseMessage {

    public static final String ADDRESS = "/hrs/servlet/getServiceLogQueueListByDoctor";

    /**
     * Typed as Object, so the field exposes none of RequstBody's members; it is set only by the
     * constructor.
     */
    private Object body;

    public GetServiceLogQueueListByDoctor(String serviceType) {
        body = new RequstBody(serviceType);
    }

    /**
     * 排队人员相关信息
     */
    public class QueueBean {
        /**
         * QueueBean is a non-static inner class, so its hidden constructor takes an outer
         * GetServiceLogQueueListByDoctor instance; it is created as message.new QueueBean(), and
         * code that needs a true no-argument constructor cannot create one.
         */
        private String serviceLogId;
        private String serviceLogType;
        private String userAccount;//用户ID
        private String userName;
        private String userHeadImage;//用户头像

        private String serviceProviderAccount;

        private String applyTime;//	申请时间
        /**
         * The status, evaluation, wait and queue fields are primitive ints, so any value not
         * received reads as 0, the same as a real zero.
         */
        private int serviceStatus;//	服务状态
        private int evaluateStatus;//	评价状态
        private int waitTime;//	预计等待时间
        private int queueNum;//	排队数量
        public String getServiceLogId() {
            return serviceLogId;
        }

        public void setServiceLogId(String serviceLogId) {
            this.serviceLogId = serviceLogId;
        }

        public String getServiceLogType() {
            return serviceLogType;
        }

        public void setServiceLogType(String serviceLogType) {
            this.serviceLogType = serviceLogType;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public void setUserAccount(String userAccount) {
            this.userAccount = userAccount;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserHeadImage() {
            return userHeadImage;
        }

        public void setUserHeadImage(String userHeadImage) {
            this.userHeadImage = userHeadImage;
        }

        public String getServiceProviderAccount() {
            return serviceProviderAccount;
        }

        public void setServiceProviderAccount(String serviceProviderAccount) {
            this.serviceProviderAccount = serviceProviderAccount;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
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

        public int getWaitTime() {
            return waitTime;
        }

        public void setWaitTime(int waitTime) {
            this.waitTime = waitTime;
        }

        public int getQueueNum() {
            return queueNum;
        }

        public void setQueueNum(int queueNum) {
            this.queueNum = queueNum;
        }
    }


    /**
     * 所属健康驿站信息
     */
    public class HosSerInfoBean {
        /**
         * HosSerInfoBean is also a non-static inner class, with the same need for an enclosing
         * message instance when it is created.
         */
        private String id;
        /**
         * rank is text rather than a number, so ordering by it needs parsing first.
         */
        private String rank;
        private String docName;
        private String deptName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getDocName() {
            return docName;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }


    }


    public static class GetServiceLogQueueListByDoctorResponse {
        /**
         * Both head counts are ints and default to 0 when unset.
         */
        private int servicedPeopleCount;
        private int waitingPeopleCount;
        private HosSerInfoBean hosSerInfo;
        /**
         * Stays null until set, so a missing list and an empty queue differ; callers should check
         * for null before iterating.
         */
        private List<QueueBean> queueList;
        /**
         * Held as an int rather than a boolean, and nothing here says which values mean that a
         * service log is in progress.
         */
        private int hasServicingServiceLog;

        public int getServicedPeopleCount() {
            return servicedPeopleCount;
        }

        public void setServicedPeopleCount(int servicedPeopleCount) {
            this.servicedPeopleCount = servicedPeopleCount;
        }

        public int getWaitingPeopleCount() {
            return waitingPeopleCount;
        }

        public void setWaitingPeopleCount(int waitingPeopleCount) {
            this.waitingPeopleCount = waitingPeopleCount;
        }

        public HosSerInfoBean getHosSerInfo() {
            return hosSerInfo;
        }

        public void setHosSerInfo(HosSerInfoBean hosSerInfo) {
            this.hosSerInfo = hosSerInfo;
        }

        public List<QueueBean> getQueueList() {
            return queueList;
        }

        public void setQueueList(List<QueueBean> queueList) {
            this.queueList = queueList;
        }

        public int getHasServicingServiceLog() {
            return hasServicingServiceLog;
        }

        public void setHasServicingServiceLog(int hasServicingServiceLog) {
            this.hasServicingServiceLog = hasServicingServiceLog;
        }
    }


    /**
     * Private and reachable only through the Object-typed body field, so once built the request
     * body cannot be changed from outside.
     */
    private class RequstBody {
        String serviceType;

        public RequstBody(String serviceType) {
            this.serviceType = serviceType;
        }
    }
}
