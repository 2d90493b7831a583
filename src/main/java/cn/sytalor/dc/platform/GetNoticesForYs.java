/*
 * Requests one page of the doctor's sent notices. The body carries only the paging values
 * inherited from BaseBody, and each reply item holds id, title, content and send time as text.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 描述：分页获取医生发出的通知（广告）列表
 */
public class GetNoticesForYs extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/getNoticesForYs";

	private RequestBody body;

	public GetNoticesForYs(int pageSize, int pageNum) {
		body = new RequestBody(pageSize, pageNum);
	}

	private class RequestBody extends BaseBody {
		/**
		 * Only paging is set here, and both values pass through unchecked; for example, 20 and 1
		 * are sent as is.
		 */
		public RequestBody(int pageSize, int pageNum) {
			this.pageSize = pageSize;
			this.pageNum = pageNum;
		}
	}

	public static class GetNoticesForYsResponse extends ResponseBase {
		private List<NoticeBriefInfo> list;

		public List<NoticeBriefInfo> getList() {
			return list;
		}
	}

	/**
	 * 列表中的一条通知：编号、标题、内容和发送时间
	 */
	public static class NoticeBriefInfo {
		private String id;
		private String title;
		private String content;
		private String sendTime;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getSendTime() {
			return sendTime;
		}
	}
}
