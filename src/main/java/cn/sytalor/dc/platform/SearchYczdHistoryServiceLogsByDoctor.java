package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 查询医生的远程诊断（yczd）历史服务记录，按服务状态、日期、关键字筛选并分页（同 SearchPgjyServiceLogsByDoctor）。
 */
public class SearchYczdHistoryServiceLogsByDoctor extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchYczdHistoryServiceLogsByDoctor";
	private RequestBody body;

	private class RequestBody extends BaseBody {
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
	public static class YczdHistoryServiceBean {
		private String serviceLogId;
		private String userAccount; // 用户账号
		private String userName; // 用户姓名
		private String userHeadImage; // 用户头像
		private int serviceStatus; // 服务状态
		private String serviceProviderAccount; // 医生账号
		private String serviceProviderName; // 医生姓名
		private int evaluateStatus; // 评价状态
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

	public static class SearchYczdHistoryServiceResponse {
		private List<YczdHistoryServiceBean> list;

		public List<YczdHistoryServiceBean> getList() {
			return list;
		}
	}
}
