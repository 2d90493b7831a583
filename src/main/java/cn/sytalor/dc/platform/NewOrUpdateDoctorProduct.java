/*
 * Builds the request message for a doctor's service package: price, original price, validity in
 * months, a list of service items, an address and pictures. The constructor copies all thirteen
 * arguments into a private inner body object without checking or changing them. The nested types
 * describe one service item and a result/reason reply, while BaseMessage and BaseBody come from
 * elsewhere in the package.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.Path;

import java.util.ArrayList;
import java.util.List;

public class NewOrUpdateDoctorProduct extends BaseMessage {
    /**
     * Relative server path for this request; it is static, so it can be read without building a
     * message.
     */
    public static final String ADDRESS = "/hrs/servlet/newServicePackageService";

    /**
     * Set once by the constructor and never read or replaced within this class; it is the only
     * instance state the message adds to what it inherits.
     */
    private SaveDoctorProductBody body;

    public NewOrUpdateDoctorProduct(String id, String name, String code, double price, double oriPrice,
                                    int validMonth, String uuid, String seller, String description, String status,
                                    ArrayList<ServiceInfoBean> list, AddressData addressDateArgs, List<Path> pathList) {
        // Arguments are forwarded by position; id, name, code, uuid, seller, description and
        // status are all Strings, and price and oriPrice are both doubles, so swapping two of them
        // still compiles.
        body = new SaveDoctorProductBody(id, name, code, price, oriPrice, validMonth, uuid, seller, description,
                status, list, addressDateArgs, pathList);
    }

    /**
     * Non-static inner class, so each body is tied to its enclosing message; it only holds fields
     * and has no accessors.
     */
    private class SaveDoctorProductBody extends BaseBody {
        private String id;
        private String name;
        private String code;
        private double price;
        private double oriPrice;
        private int validMonth;
        private String uuid;
        private String seller;
        private String description;
        private String status;
        private ArrayList<ServiceInfoBean> list;
        private AddressData addressDateArgs;
        private List<Path> pics;

        public SaveDoctorProductBody(String id, String name, String code, double price, double oriPrice, int validMonth,
                                     String uuid, String seller, String description, String status,
                                     ArrayList<ServiceInfoBean> list, AddressData addressDateArgs, List<Path> pathList) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.price = price;
            this.oriPrice = oriPrice;
            this.validMonth = validMonth;
            this.uuid = uuid;
            this.seller = seller;
            this.description = description;
            this.status = status;
            // The list references are stored, not copied, so changes the caller makes to list or
            // pathList after construction show up in the body.
            this.list = list;
            this.addressDateArgs = addressDateArgs;
            // The pathList parameter is kept under the field name pics, so anything that reads
            // this body by field name sees pics rather than pathList.
            this.pics = pathList;
        }
    }

    /**
     * Reply holder with result and reason strings, both null until set.
     */
    public static class savePackageContentResponse {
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

    /**
     * One service item inside the package; numeric fields default to 0 and strings to null when
     * not set.
     */
    public static class ServiceInfoBean {
        private String hosSerId;
        private String serviceName;
        private String useType;
        private int count;
        private String serviceCode;
        private String serviceId;
        private double serPrice;

        public String getHosSerId() {
            return hosSerId;
        }

        public void setHosSerId(String hosSerId) {
            this.hosSerId = hosSerId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getUseType() {
            return useType;
        }

        public void setUseType(String useType) {
            this.useType = useType;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getServiceCode() {
            return serviceCode;
        }

        public void setServiceCode(String serviceCode) {
            this.serviceCode = serviceCode;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public double getSerPrice() {
            return serPrice;
        }

        public void setSerPrice(double serPrice) {
            this.serPrice = serPrice;
        }
    }
}
