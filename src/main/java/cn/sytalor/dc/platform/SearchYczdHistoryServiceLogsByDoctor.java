/*
 * Builds the paged, filtered query of a doctor's remote-diagnosis history and names the reply
 * type. The constructor fills the filters first, then the inherited paging fields. Its parameter
 * order is pageNum before pageSize, the reverse of the free-question query. Each history item
 * reuses all of RemoteServiceBean's fields through an empty subclass.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 查询医生的远程诊断（yczd）历史服务记录，按服务状态、日期、关键字筛选并分页（同 SearchPgjyServiceLogsByDoctor）。
 */
public class SearchYczdHistoryServiceLogsByDoctor extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchYczdHistoryServiceLogsByDoctor";
	private RequestBody body;

	private class RequestBody extends BaseBody {
		/**
		 * This is an Integer, not an int, so a caller can pass null and leave the status filter
		 * unset.
		 */
		private Integer serviceStatus;
		private String date;
		private String keyWords;

		public RequestBody(Integer serviceStatus, String date, String keyWords) {
			this.serviceStatus = serviceStatus;
			this.date = date;
			this.keyWords = keyWords;
		}
	}

	public SearchYczdHistoryServiceLogsByDoctor(Integer serviceStatus, String date, String keyWords, int pageNum, int pageSize) {
		body = new RequestBody(serviceStatus, date, keyWords);
		body.pageNum = pageNum;
		body.pageSize = pageSize;
	}

	/**
	 * 回复 list 的一项：一条远程诊断服务记录。
	 */
	public static class YczdHistoryServiceBean extends SearchYczdNewServiceByDoctor.RemoteServiceBean {
	}

	public static class SearchYczdHistoryServiceResponse {
		private List<YczdHistoryServiceBean> list;

		public List<YczdHistoryServiceBean> getList() {
			return list;
		}
	}
}
