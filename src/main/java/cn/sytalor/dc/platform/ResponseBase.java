/*
 * Base reply holding a result code and a reason, where success means a result of exactly "0".
 */
package cn.sytalor.dc.platform;

public class ResponseBase {
    public static final String FORMAT_ERROR = "001";
    public static final String TOKEN_ERROR = "002";
    public static final String TOKEN_TIMEOUT = "003";

    public static final String METHOD_NOT_FOUND = "004";
    public static final String SERVER_ERROR = "005";

    private String result = "";
    private String reason = "";


    public ResponseBase() {

    }

    /**
     * Both fields start as empty strings, so a fresh object reports false; a null result also
     * gives false because equals is called on the literal "0".
     */
    public boolean isOk() {
        return "0".equals(result);
    }

    @Override
    public String toString() {
        return "result:" + getResult() + "," + "reason:" + getReason();
    }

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
