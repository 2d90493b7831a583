/*
 * Builds a request for the path in ADDRESS whose body is the given SendAdviceData object, stored
 * unchanged.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.SendAdviceData;

public class UserAdivceRsponse extends BaseMessage {
	public static final String ADDRESS = "/chims/servlet/addUserAdivceRsponseServlet";

	private Object body;
	
	public UserAdivceRsponse(SendAdviceData sendAdviceData) {
		this.body = sendAdviceData;
	}
}
