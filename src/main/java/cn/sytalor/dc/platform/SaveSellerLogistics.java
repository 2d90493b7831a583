/*
 * Builds a request for one seller delivery option: the operation type, the target id, the
 * logistics type code and name, a freight price and a phone number.
 */
package cn.sytalor.dc.platform;

public class SaveSellerLogistics extends BaseMessage {
    public static final String ADDRESS = "/mms/servlet/operateSellerDistribution";

    SaveSellerDistributionBody body;

    /**
     * price is a boxed Double, so null is accepted and stored unchanged, unlike the primitive
     * double prices in the other messages.
     */
    public SaveSellerLogistics(int type, String id,
                               String selectType, String selectName, Double price,
                               String telephone) {
        body = new SaveSellerDistributionBody(type, id, selectType, selectName, price, telephone);

    }

    /**
     * Plain holder with no accessors; the type code is not checked against the listed values.
     */
    class SaveSellerDistributionBody  {
        /** 1.新增 2.更新 3.删除 status */
        private int type;

        /** 更新时需填写 delete 时也需填写 */
        private String id;

        /** 物流 类型,，见物流类型标识 */
        private String selectType;

        /** 物流 名称，物流类型对应的名称 */
        private String selectName;

        /** 运费 */
        private Double price;

        /** 电话 */
        private String telephone;

        public SaveSellerDistributionBody(int type, String id,
                                          String selectType, String selectName, Double price,
                                          String telephone) {
            this.type = type;
            this.id = id;
            this.selectType = selectType;
            this.selectName = selectName;
            this.price = price;
            this.telephone = telephone;
        }
    }
}
