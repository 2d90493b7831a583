/*
 * Builds a paged search of the doctor's answered free questions. The date and keyword filters go
 * into a RequestBody, and the page size and page number are then set on the BaseBody fields it
 * inherits.
 */
package cn.sytalor.dc.platform;

/**
 * 分页查询医生已回答的免费提问（mftw）记录，按日期、关键字筛选；HistoricalDataFragment 直接读回复的 list 和 pageCount。
 */
public class SearchFreeAskServiceLogsByDoctor extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchFreeAskServiceLogsByDoctor";
	private RequestBody body;

	public SearchFreeAskServiceLogsByDoctor(int pageSize, int pageNum, String date, String keyWords) {
		body = new RequestBody(date, keyWords);
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	private class RequestBody extends BaseBody {
		private String date;
		private String keyWords;

		public RequestBody(String date, String keyWords) {
			this.date = date;
			this.keyWords = keyWords;
		}
	}
}
