/*
 * Request whose body holds the single sfzh value given to the constructor; the header comes from
 * BaseMessage, and ADDRESS is the server path.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：患者多有档案
 */
public class BaseInfoMessage extends BaseMessage {

	public static final String ADDRESS = "/chims/servlet/viewPatientCaseJKDA";

	private BaseInfoBody body;

	public BaseInfoMessage(String sfzh) {
		body = new BaseInfoBody(sfzh);
	}

	private class BaseInfoBody {
		String sfzh;

		public BaseInfoBody(String sfzh) {
			this.sfzh = sfzh;
		}
	}
}
