/*
 * Builds a paged order search request and declares its response shape, a list of OrderInfo
 * entries. Filters come first in the message constructor and paging comes last, while the body
 * constructor takes paging first.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.OrderInfo;

import java.util.List;

public class GetOrderInfoMessage extends BaseMessage {

    public static final String ADDRESS = "/mms/servlet/searchOrderInfoList";

    GetOrderInfoBody body;

    /**
     * The arguments are reordered when passed on: new GetOrderInfoMessage(1, "abc", 0, 20, 2)
     * gives a body with pageSize 20, pageNum 2, mainOpt 1, keyText "abc" and isServiceType 0.
     */
    public GetOrderInfoMessage(Integer mainOpt, String keyText, Integer isServiceType, int pageSize, int pageNum) {
        body = new GetOrderInfoBody(pageSize, pageNum, mainOpt, keyText, isServiceType);
    }


    public static class GetOrderInfoResponse {
        private List<OrderInfo> list;

        public List<OrderInfo> getList() {
            return list;
        }

        public void setList(List<OrderInfo> list) {
            this.list = list;
        }


    }


    class GetOrderInfoBody {
        private int pageSize;
        private int pageNum;
        /**
         * The filters are boxed Integers and may be passed as null, unlike pageSize and pageNum,
         * which as ints can never be null.
         */
        private Integer mainOpt;
        private String keyText;
        private Integer isServiceType;

        public GetOrderInfoBody(int pageSize, int pageNum, Integer mainOpt, String keyText, Integer isServiceType) {
            this.pageSize = pageSize;
            this.pageNum = pageNum;
            this.mainOpt = mainOpt;
            this.keyText = keyText;
            this.isServiceType = isServiceType;

        }

    }

}
