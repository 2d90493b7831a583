/*
 * Builds a request carrying a record id and a type string, and declares two response types that
 * differ only in the bean held in obj: one hospital-sourced, one user-sourced. Nothing here maps a
 * type value to a response class, so the caller must choose which one to parse into. Both extend
 * ResponseBase and add only obj.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.UserBlInfoFromHospitalBean;
import cn.sytalor.dc.platform.bean.UserBlInfoFromUserBean;

/**
 * 用户基础信息-健康大数据接口
 */
public class GetUserBlInfo extends BaseMessage {

    public static final String ADDRESS = "/hrs/servlet/getUserBlInfo";

    /**
     * Typed as Object, so the id and type are fixed at construction and cannot be read or changed
     * through this field.
     */
    private Object body;

    public GetUserBlInfo(String blId, String type) {
        body = new Requestbody(blId, type);
    }

    public static class GetUserBlInfoFromHospitalResponse extends ResponseBase {

        private UserBlInfoFromHospitalBean obj;

        public UserBlInfoFromHospitalBean getObj() {
            return obj;
        }

        public void setObj(UserBlInfoFromHospitalBean obj) {
            this.obj = obj;
        }
    }

    public static class GetUserBlInfoFromUserResponse extends ResponseBase {

        private UserBlInfoFromUserBean obj;

        public UserBlInfoFromUserBean getObj() {
            return obj;
        }

        public void setObj(UserBlInfoFromUserBean obj) {
            this.obj = obj;
        }
    }

    private class Requestbody {
        String blId;
        String type;

        public Requestbody(String blId, String type) {
            this.blId = blId;
            this.type = type;

        }
    }
}
