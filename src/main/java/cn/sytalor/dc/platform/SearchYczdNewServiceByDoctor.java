/*
 * Describes the query for new remote-diagnosis requests and the shape of each request in the
 * reply. The body is created with the field and no code here changes it, so pageNum and pageSize
 * keep BaseBody's defaults on every instance. RemoteServiceBean is shared: the history query
 * subclasses it, so adding a field here also changes that query's items.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 查询最新的远程诊断（yczd）申请：请求体只有 BaseBody 的分页字段（均为 0），回复的 list 为待处理的申请。
 */
public class SearchYczdNewServiceByDoctor extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchYczdNewServiceByDoctor";
	private RequestBody body = new RequestBody();

	private class RequestBody extends BaseBody {
	}

	/**
	 * 回复 list 的一项：一条远程诊断申请。
	 */
	public static class RemoteServiceBean {
		private String serviceLogId;
		private String userAccount; // 用户账号
		private String userName; // 用户姓名
		private String userHeadImage; // 用户头像
		/**
		 * This is a numeric status code; the history query filters on the same field.
		 */
		private int serviceStatus; // 服务状态
		private String serviceProviderAccount; // 医生账号
		private String serviceProviderName; // 医生姓名
		private int evaluateStatus; // 评价状态
		/**
		 * The apply time is kept as the server's text; no date parsing happens here.
		 */
		private String applyTime; // 申请时间
		private String problem; // 病情描述

		public String getServiceLogId() {
			return serviceLogId;
		}

		public String getUserAccount() {
			return userAccount;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserHeadImage() {
			return userHeadImage;
		}

		public int getServiceStatus() {
			return serviceStatus;
		}

		public String getServiceProviderAccount() {
			return serviceProviderAccount;
		}

		public String getServiceProviderName() {
			return serviceProviderName;
		}

		public int getEvaluateStatus() {
			return evaluateStatus;
		}

		public String getApplyTime() {
			return applyTime;
		}

		public String getProblem() {
			return problem;
		}
	}

	public static class SearchYczdNewServiceByDoctorResponse {
		private List<RemoteServiceBean> list;

		public List<RemoteServiceBean> getList() {
			return list;
		}
	}
}
