/*
 * Requests health records for several users. Their ids are packed into a single String in the
 * body, and no format check is done here.
 */
package cn.sytalor.dc.platform;

/**
 * 获得多用户健康档案
 * 
 */
public class GetHealthFriendRecordsMessage extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/findUserBlListByIds";

	private RequstBody body;

	private class RequstBody extends BaseBody {
		String ids;

		public RequstBody(String ids) {
			super();
			this.ids = ids;
		}
	}

	public GetHealthFriendRecordsMessage(String ids) {
		body = new RequstBody(ids);
	}

}
