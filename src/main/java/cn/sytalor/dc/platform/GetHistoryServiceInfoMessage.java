/*
 * Looks up one historical service record by service log id. The response holds a single
 * ServiceHistoryBean in obj rather than a list.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.ServiceHistoryBean;

//获取历史服务记录
public class GetHistoryServiceInfoMessage extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/getHistoryServiceLogByUser";

	/**
	 * Unlike the bodies that extend BaseBody, this one has no paging fields and holds only the id.
	 */
	class GetHistoryServiceInfoInfoBody {
		private String serviceLogId;

		public GetHistoryServiceInfoInfoBody(String serviceLogId) {
			this.serviceLogId = serviceLogId;
		}
	}

	private GetHistoryServiceInfoInfoBody body;

	public GetHistoryServiceInfoMessage(String serviceLogId) {
		body = new GetHistoryServiceInfoInfoBody(serviceLogId);
	}

	public static class GetHistoryServiceInfoResponse extends ResponseBase {
		private ServiceHistoryBean obj;

		public ServiceHistoryBean getObj() {
			return obj;
		}

		public void setObj(ServiceHistoryBean obj) {
			this.obj = obj;
		}
	}
}
