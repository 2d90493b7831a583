/*
 * Requests one page of seller evaluations filtered by type. The type code, page size and page
 * number go into a static body, and each reply item is an EvaluationBean.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.EvaluationBean;

import java.util.List;

/**
 * 卖家评价列表（分页）。type：1 好评，2 中评，3 差评，4 未回复，5 已回复。
 */
public class GetEvaluationMessage extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/getSellerEvalutionList";

	private GetEvaluationBody body;

	public GetEvaluationMessage(String type, int pageSize, int pageNum) {
		this.body = new GetEvaluationBody(type, pageSize, pageNum);
	}

	private static class GetEvaluationBody {
		/**
		 * Sent as text, for example "4" for unreplied. Nothing checks that it is one of the five
		 * codes.
		 */
		private String type;
		private int pageSize; // 一页几条
		private int pageNum; // 第几页

		GetEvaluationBody(String type, int pageSize, int pageNum) {
			this.type = type;
			this.pageSize = pageSize;
			this.pageNum = pageNum;
		}
	}

	public static class GetEvalutionResponse {
		private List<EvaluationBean> list;

		public List<EvaluationBean> getList() {
			return list;
		}
	}
}
