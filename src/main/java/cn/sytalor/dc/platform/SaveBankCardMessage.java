/*
 * Bank card save request: the constructor wraps the doctor id, card number and type, holder name,
 * ID number and mobile number into an inner body.
 */
package cn.sytalor.dc.platform;

public class SaveBankCardMessage extends BaseMessage {
    public static final String ADDRESS = "/hrs/servlet/saveBankCard";

    SaveBankCardBody body;

    public SaveBankCardMessage(String id, String cardNo, String cardType,
                               String name, String sfzh, String mobile) {
        // All six arguments are Strings passed by position, so swapping two of them is not caught
        // at compile time.
        body = new SaveBankCardBody(id, cardNo, cardType, name, sfzh, mobile);
    }

    /**
     * Unlike the paged request bodies, this class does not extend BaseBody.
     */
    class SaveBankCardBody {

        /** 医生id */
        private String id;

        /** 银行卡号 */
        private String cardNo;

        /** 银行卡类型 */
        private String cardType;

        /** 开户姓名 */
        private String name;

        /** 身份证号 */
        private String sfzh;

        /** 手机号码 */
        private String mobile;

        public SaveBankCardBody(String id, String cardNo, String cardType,
                                String name, String sfzh, String mobile) {
            this.id = id;
            this.cardNo = cardNo;
            this.cardType = cardType;
            this.name = name;
            this.sfzh = sfzh;
            this.mobile = mobile;
        }
    }
}
