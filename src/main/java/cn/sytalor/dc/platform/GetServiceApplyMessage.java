/*
 * Builds a filtered request for a list of service applications and declares the response as a list
 * of ServiceApplyEntity. Both constructors pass the same five filters to the body, and the longer
 * one also writes paging fields.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.ServiceApplyEntity;

import java.util.List;

public class GetServiceApplyMessage extends BaseMessage {

    public static final String ADDRESS = "/hrs/servlet/getDoctorServiceApplyList";

    GetServiceApplyBody body;

    public GetServiceApplyMessage(String status, int optFlag, String startDate, String endDate, String createTime) {
        body = new GetServiceApplyBody(status, optFlag, startDate, endDate, createTime);
    }

    /**
     * The paging values are assigned after the body is built because the body constructor takes
     * only filters; pageNum and pageSize are not declared in GetServiceApplyBody, so they come
     * from BaseBody.
     */
    public GetServiceApplyMessage(String status, int optFlag, String startDate, String endDate, String createTime, int pageSize, int pageNumber) {
        body = new GetServiceApplyBody(status, optFlag, startDate, endDate, createTime);
		// Argument names differ here: the pageNumber parameter goes into the body's pageNum field.
		body.pageNum = pageNumber;
        body.pageSize = pageSize;
    }

    public static class GetServiceApplyResponse {
        private List<ServiceApplyEntity> list;

        public List<ServiceApplyEntity> getList() {
            return list;
        }

        public void setList(List<ServiceApplyEntity> list) {
            this.list = list;
        }
    }

    /**
     * Extends BaseBody, so alongside its five filters it also has whatever fields BaseBody
     * declares, including the paging fields the longer constructor sets.
     */
    class GetServiceApplyBody extends BaseBody {
        private String status;
        private int optFlag;
        private String startDate;
        private String endDate;
        private String createTime;

        public GetServiceApplyBody(String status, int optFlag, String startDate, String endDate, String createTime) {
            this.status = status;
            this.optFlag = optFlag;
            this.startDate = startDate;
            this.endDate = endDate;
            this.createTime = createTime;
        }
    }
}
