/*
 * Request whose body sends a list of ids under the name idList.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：删除注册信息
 */
public class DeleteRegInfo extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/deleteRegInfo";

	DeleteRegInfoBody body;

	public DeleteRegInfo(List<String> ids) {
		body = new DeleteRegInfoBody(ids);
	}

	class DeleteRegInfoBody {
		private List<String> idList;

		public DeleteRegInfoBody(List<String> ids) {
			// Keeps the caller's list itself, so changes made to it before sending show in the
			// body.
			idList = ids;
		}
	}

}
