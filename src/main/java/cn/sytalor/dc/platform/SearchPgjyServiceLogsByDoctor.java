/*
 * Describes a paged search request sent to the path in ADDRESS, and the classes its reply is read
 * into. The constructor packs status, date and keywords into a RequstBody, then sets pageNum and
 * pageSize on that same body, because those two fields belong to its BaseBody parent.
 * SearchPgjyHistoryServiceResponse holds the reply as a list of pgjyHistoryServiceBean records,
 * each a plain set of fields with a getter and setter.
 */
package cn.sytalor.dc.platform;

import java.util.List;

public class SearchPgjyServiceLogsByDoctor extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/searchPgjyServiceLogsByDoctor";
	/**
	 * Built once in the constructor and never replaced, so each instance carries one fixed set of
	 * search parameters.
	 */
	private RequstBody body;
	
	/**
	 * Private and non-static, so only this class creates it. Because serviceStatus is an Integer,
	 * it accepts null as well as a number, and date and keyWords are stored unchecked.
	 */
	private class RequstBody extends BaseBody {
		private Integer serviceStatus;
		private String date;
		private String keyWords;
		
		public RequstBody(Integer serviceStatus, String date, String keyWords) {
			super();
			this.serviceStatus = serviceStatus;
			this.date = date;
			this.keyWords = keyWords;
		}
	}
	
	/**
	 * Paging is not a RequstBody constructor argument, so it is set on the body afterwards. For
	 * example, pageNum 1 with pageSize 20 ends up on the same body object as the three search
	 * values.
	 */
	public SearchPgjyServiceLogsByDoctor(Integer serviceStatus, String date, String keyWords, int pageNum, int pageSize) {
		body  = new RequstBody(serviceStatus, date, keyWords);
		body.pageNum = pageNum;
		body.pageSize = pageSize;
	}
	public static class pgjyHistoryServiceBean {
		private String serviceLogId;
		private String userAccount; // 人人通账号
		private String userName; // 用户姓名
		private String userHeadImage; // 用户头像，在聊天界面左侧小头像
		private String serviceProviderAccount; // 小管家账号（当前登陆账号--dcAccount）
		private String serviceProviderName; // 小管家昵称（当前登陆账号的昵称--dcName）
		private int serviceStatus; // 服务状态<br>1--未开始<br>2--服务中<br>3--已完成
		private int evaluateStatus; // 0--未评价<br>1--已评价
		private String applyTime; // 申请时间
		private String alarmInfoText;	//告警内容
		public String getAlarmInfoText() {
			return alarmInfoText;
		}
		public void setAlarmInfoText(String alarmInfoText) {
			this.alarmInfoText = alarmInfoText;
		}
		public String getServiceLogId() {
			return serviceLogId;
		}
		public void setServiceLogId(String serviceLogId) {
			this.serviceLogId = serviceLogId;
		}
		public String getUserAccount() {
			return userAccount;
		}
		public void setUserAccount(String userAccount) {
			this.userAccount = userAccount;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getUserHeadImage() {
			return userHeadImage;
		}
		public void setUserHeadImage(String userHeadImage) {
			this.userHeadImage = userHeadImage;
		}
		public String getServiceProviderAccount() {
			return serviceProviderAccount;
		}
		public void setServiceProviderAccount(String serviceProviderAccount) {
			this.serviceProviderAccount = serviceProviderAccount;
		}
		public String getServiceProviderName() {
			return serviceProviderName;
		}
		public void setServiceProviderName(String serviceProviderName) {
			this.serviceProviderName = serviceProviderName;
		}
		public int getServiceStatus() {
			return serviceStatus;
		}
		public void setServiceStatus(int serviceStatus) {
			this.serviceStatus = serviceStatus;
		}
		public int getEvaluateStatus() {
			return evaluateStatus;
		}
		public void setEvaluateStatus(int evaluateStatus) {
			this.evaluateStatus = evaluateStatus;
		}
		public String getApplyTime() {
			return applyTime;
		}
		public void setApplyTime(String applyTime) {
			this.applyTime = applyTime;
		}
	}
	/**
	 * setList stores the given list reference as is, so a null or empty reply list stays null or
	 * empty.
	 */
	public static class SearchPgjyHistoryServiceResponse {
		private List<pgjyHistoryServiceBean> list;

		public List<pgjyHistoryServiceBean> getList() {
			return list;
		}

		public void setList(List<pgjyHistoryServiceBean> list) {
			this.list = list;
		}
	}
}
