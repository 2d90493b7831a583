/*
 * Request whose body carries one isOn string, passed through as given, next to the inherited
 * header.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：切换医生的接单状态
 */
public class ChangeRegOn extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/changeRegOn";


	ChangeRegOnBody body;

	public ChangeRegOn(String isOn) {
		body = new ChangeRegOnBody(isOn);
	}

	class ChangeRegOnBody {
		private String isOn;

		public ChangeRegOnBody(String isOn) {
			this.isOn = isOn;
		}
	}

}
