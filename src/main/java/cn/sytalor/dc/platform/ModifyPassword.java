/*
 * Builds a password-change request from the old and new passwords, held in a private body. It
 * declares a response whose isModifyPassOk is true only when code is exactly the string "1".
 */
package cn.sytalor.dc.platform;

public class ModifyPassword extends BaseMessage {

    public static final String ADDRESS = "/uums/servlet/updateUserPasswordServlet";

    private Object body;

    public ModifyPassword(String oldPassword, String newPassword) {
        body = new RequestBody(oldPassword, newPassword);
    }

    private class RequestBody {
        String oldPassword;
        String newPassword;
        public RequestBody(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    public static class ModifyPasswordResponse {
        private String code;

        public boolean isModifyPassOk() {
            // Calling equals on the literal gives false rather than an exception when code is
            // null; "01" or " 1" also give false.
            return "1".equals(code);
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
