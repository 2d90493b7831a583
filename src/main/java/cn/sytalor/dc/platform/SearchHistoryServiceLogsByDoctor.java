/*
 * Builds a paged search over a doctor's past service records and defines the shape of the reply.
 * The constructor puts service type, date and keyword into the inner body, then writes page number
 * and size straight onto the paging fields that body inherits from BaseBody. The reply carries
 * totals, page info and a list of HistoryServiceBean entries, each describing one service log with
 * its user, times, latest chat message and status flags.
 */
package cn.sytalor.dc.platform;

import java.util.List;

public class SearchHistoryServiceLogsByDoctor extends BaseMessage {
    /**
     * Relative server path under the /hrs prefix.
     */
    public static final String ADDRESS = "/hrs/servlet/searchHistoryServiceLogsByDoctor";

    private RequstBody body;

    public SearchHistoryServiceLogsByDoctor(String serviceType, String date, String keyWords, int pageNum, int pageSize) {
        // The body constructor takes only the three filter values, so paging has to be set
        // afterwards; without the next two assignments the inherited fields keep whatever BaseBody
        // gives them.
        body = new RequstBody(serviceType, date, keyWords);
        // Copied without checks, so a zero or negative page number reaches the request as given.
        body.pageNum = pageNum;
        body.pageSize = pageSize;
    }

    /**
     * Inner class extending BaseBody; its own fields are only the three filters.
     */
    private class RequstBody extends BaseBody {
        private String serviceType;
        private String date;
        private String keyWords;

        public RequstBody(String serviceType, String date, String keyWords) {
            this.serviceType = serviceType;
            this.date = date;
            this.keyWords = keyWords;
        }
    }

    /**
     * Reply for one page: totalCount counts all matching records, pageCount the pages, and list
     * holds the requested page; missing ints read as 0 and a missing list as null.
     */
    public static class SearchHistoryServiceLogsByDoctorResponse {

        /** 历史服务数量 */
        private int totalCount;

        /** 总页数 */
        private int pageCount;

        /** 每页的个数 */
        private int pageSize;

        /** 页数 */
        private int pageNum;

        /** 历史服务列表 */
        private List<HistoryServiceBean> list;

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * Returns the stored reference directly, so edits to the returned list change this reply.
         */
        public List<HistoryServiceBean> getList() {
            return list;
        }

        public void setList(List<HistoryServiceBean> list) {
            this.list = list;
        }
    }

    /**
     * One past service record; all times are kept as strings and not parsed here.
     */
    public static class HistoryServiceBean {
        /** 服务id */
        private String serviceLogId;

        /** 服务类型 TWO_WZ(图文问诊) TEL_WZ(电话问诊) AP_CARE(预约看诊) HOME_CARE(预约上门) */
        private String serviceLogType;

        /** 用户账户 */
        private String userAccount;

        /** 用户名称 */
        private String userName;

        /** 用户头像 */
        private String userHeadImage;

        /** 医生账号 */
        private String serviceProviderAccount;

        /** 申请时间 */
        private String applyTime;

        /** 服务开始时间 */
        private String serviceStartTime;

        /** 服务结束时间 */
        private String serviceEndTime;

        /** 最近一条聊天记录的发送方 */
        private String lastChatlogAccount;

        /** 最近一条聊天记录的发送时间 */
        private String lastChatlogTime;

        /** 最近一条聊天记录的内容 */
        private String lastChatlogContent;

        /** 服务状态（0过期 1 进行中）TEL_WZ、TWO_WZ 时有值 */
        private int serviceStatus;

        /** 评价状态(0未评价、1已评价）AP_CARE、HOME_CARE 时有值 */
        private int evaluateStatus;

        /**
         * 聊天消息类型 1.文字 2.音频 3.图片, 方便客户端显示，如果是音频类型 lastChatlogContent 字段值是音频文件路径
         */
        private int lastChatlogType;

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

        public String getServiceStartTime() {
            return serviceStartTime;
        }

        public void setServiceStartTime(String serviceStartTime) {
            this.serviceStartTime = serviceStartTime;
        }

        public String getServiceEndTime() {
            return serviceEndTime;
        }

        public void setServiceEndTime(String serviceEndTime) {
            this.serviceEndTime = serviceEndTime;
        }

        public String getLastChatlogAccount() {
            return lastChatlogAccount;
        }

        public void setLastChatlogAccount(String lastChatlogAccount) {
            this.lastChatlogAccount = lastChatlogAccount;
        }

        public String getLastChatlogTime() {
            return lastChatlogTime;
        }

        public void setLastChatlogTime(String lastChatlogTime) {
            this.lastChatlogTime = lastChatlogTime;
        }

        /**
         * Holds text or a file path depending on lastChatlogType.
         */
        public String getLastChatlogContent() {
            return lastChatlogContent;
        }

        public void setLastChatlogContent(String lastChatlogContent) {
            this.lastChatlogContent = lastChatlogContent;
        }

        /**
         * If the reply omits serviceStatus, as it does outside TEL_WZ and TWO_WZ, the int stays 0,
         * the same value that marks an expired service, so check serviceLogType first.
         */
        public int getServiceStatus() {
            return serviceStatus;
        }

        public void setServiceStatus(int serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        /**
         * Likewise evaluateStatus stays 0 when absent, which reads the same as not evaluated; it
         * only has meaning for AP_CARE and HOME_CARE.
         */
        public int getEvaluateStatus() {
            return evaluateStatus;
        }

        public void setEvaluateStatus(int evaluateStatus) {
            this.evaluateStatus = evaluateStatus;
        }

        /**
         * An unset value stays 0, which matches none of the types 1 to 3; when it is 2,
         * getLastChatlogContent returns an audio file path rather than text.
         */
        public int getLastChatlogType() {
            return lastChatlogType;
        }

        public void setLastChatlogType(int lastChatlogType) {
            this.lastChatlogType = lastChatlogType;
        }
    }
}
