/*
 * Builds a request for the findRegInfoList path. The constructor packs the begin date, end date,
 * type and account into a body held by the message, and FindRegInfoListResponse holds the returned
 * FindRegInfo list.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.FindRegInfo;

import java.util.List;

public class FindRegInfoList extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/findRegInfoList";
	private FindRegInfoListBody body;

	public FindRegInfoList(String beginDate, String endDate, String type,
			String account) {
		body = new FindRegInfoListBody(beginDate, endDate, type, account);
	}

	public static class FindRegInfoListResponse extends ResponseBase {
		private List<FindRegInfo> list;

		public List<FindRegInfo> getList() {
			return list;
		}

		public void setList(List<FindRegInfo> list) {
			this.list = list;
		}
	}

	/**
	 * A non-static inner class, so each body keeps a reference to its enclosing message. Its four
	 * package-private fields are set only by its constructor.
	 */
	private class FindRegInfoListBody extends BaseBody {
		String beginDate;
		String endDate;
		String type;
		String account;

		public FindRegInfoListBody(String beginDate, String endDate,
				String type, String account) {
			super();
			this.beginDate = beginDate;
			this.endDate = endDate;
			this.type = type;
			this.account = account;
		}
	}

}
