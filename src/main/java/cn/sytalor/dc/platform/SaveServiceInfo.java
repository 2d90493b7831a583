/*
 * Builds the request that saves a doctor's settings for one service: online flag, prices, remark,
 * description, accepted payment methods, the selected service id, address, publish flag and a
 * deadline string. The constructor passes its eleven arguments straight into the inner body, and a
 * static class holds the result/reason reply.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.AddressData;

public class SaveServiceInfo extends BaseMessage {
    public static final String ADDRESS = "/hrs/servlet/saveServiceInfo";

    SaveServiceInfoBody body;

    public SaveServiceInfo(int isOnline, String uuid,
                           double price,
                           double oriPrice,
                           String remark,
                           String description,
                           String selectedPayMethods,
                           String doc_serId,
                           AddressData addressDateArgs,
                           int canPublish,
                           String pgjyValid) {
        // Forwarding is by position: price and oriPrice are both doubles, and isOnline and
        // canPublish are both ints, so their order must match the body constructor.
        body = new SaveServiceInfoBody(isOnline, uuid, price, oriPrice,
                remark, description, selectedPayMethods,
                doc_serId, addressDateArgs, canPublish,pgjyValid);

    }

    /**
     * Stores the values as given, with no range or format check on any field.
     */
    class SaveServiceInfoBody {
        private int isOnline;
        private String uuid;

        /** 现价（元) */
        private double price;

        /** 原价（元 */
        private double oriPrice;

        /** 医生备注 */
        private String remark;

        /** 描述 */
        private String description;

        /**
         * 支付方式 2 微信支付 3 余额 4 健康币（可传多个值，之间用逗号间隔）
         */
        private String selectedPayMethods;

        /** 本地选中服务的id,String，将作为医生服务列表数据的附加信息, 由易复制编号、名称、实时、图文问诊、电话问诊、预约上门、预约看诊、国际会诊 */
        private String doc_serId;

        /** 联动地址出参数 */
        private AddressData addressDateArgs;

        /** 是否允许发布 */
        private int canPublish;

        /** 结果的截至日期 */
        private String pgjyValid;

        public SaveServiceInfoBody(int isOnline, String uuid,
                                   double price,
                                   double oriPrice,
                                   String remark,
                                   String description,
                                   String selectedPayMethods,
                                   String doc_serId,
                                   AddressData addressDateArgs,
                                   int canPublish,
                                   String pgjyValid) {
            this.isOnline = isOnline;
            this.uuid = uuid;
            this.price = price;
            this.oriPrice = oriPrice;
            this.remark = remark;
            this.description = description;
            // selectedPayMethods is copied as one string, so a caller choosing WeChat pay and
            // balance passes "2,3"; it is not split or checked here.
            this.selectedPayMethods = selectedPayMethods;
            this.doc_serId = doc_serId;
            // The AddressData reference is shared with the caller, not copied.
            this.addressDateArgs = addressDateArgs;
            this.canPublish = canPublish;
            // pgjyValid is kept as a raw string; no date parsing happens here.
            this.pgjyValid = pgjyValid;
        }
    }

    /**
     * Reply holder; result and reason stay null until set.
     */
    public static class SaveServiceInfoResponse {
        private String result;
        private String reason;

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

}
