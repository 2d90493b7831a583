/*
 * Builds a request with no parameters, whose body is an empty private object, and declares a
 * Serializable response holding one string flag.
 */
package cn.sytalor.dc.platform;

import java.io.Serializable;

public class GetRegOn extends BaseMessage {
    public static final String ADDRESS = "/hrs/servlet/getRegOn";
    private RequestBody body;

    public GetRegOn() {
        body = new RequestBody();
    }

    private class RequestBody {

    }

    public static class GetRegOnResponse implements Serializable {
        /**
         * Kept as a raw string; nothing here defines which values mean on, so that choice falls to
         * the caller.
         */
        private String isOn;

        public String getIsOn() {
            return isOn;
        }

        public void setIsOn(String isOn) {
            this.isOn = isOn;
        }
    }
}
