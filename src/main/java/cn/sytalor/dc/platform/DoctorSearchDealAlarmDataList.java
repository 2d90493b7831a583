/*
 * Paged request for alarm records between a begin time and an end time, plus the reply shapes that
 * hold them. The body extends BaseBody, so each constructor sets pageNum and pageSize after
 * building it. The reply is a list of DoctorSearchDealAlarmBean, each a plain set of strings with
 * getters and setters.
 */
package cn.sytalor.dc.platform;

import java.util.List;

public class DoctorSearchDealAlarmDataList extends BaseMessage {

	public static final String ADDRESS = "/chims/servlet/doctorSearchDealAlarmDataList";

	GetDealAlarmDataListBody body;

	public DoctorSearchDealAlarmDataList() {
		// With no arguments, both times are empty strings and the request asks for page 1 with up
		// to 1000 entries.
		body = new GetDealAlarmDataListBody("", "");
		body.pageNum = 1;
		body.pageSize = 1000;
	}

	/**
	 * Takes pageSize before pageNum, the reverse of BaseBody's field order, so (s, e, 20, 3) asks
	 * for page 3 with 20 entries per page.
	 */
	public DoctorSearchDealAlarmDataList(String startDate, String endDate, int pageSize, int pageNum) {
		body = new GetDealAlarmDataListBody(startDate, endDate);
		body.pageNum = pageNum;
		body.pageSize = pageSize;
	}

	class GetDealAlarmDataListBody extends BaseBody {
		private String beginTime;
		private String endTime;

		public GetDealAlarmDataListBody(String startDate, String endDate) {
			// The dates are stored as given, without parsing, under beginTime and endTime.
			beginTime = startDate;
			endTime = endDate;
		}

	}

	public static class DoctorSearchDealAlarmDataListResponse {
		private List<DoctorSearchDealAlarmBean> list;

		public List<DoctorSearchDealAlarmBean> getList() {
			return list;
		}

		public void setList(List<DoctorSearchDealAlarmBean> list) {
			this.list = list;
		}
	}

	public static class DoctorSearchDealAlarmBean {

		private String id;
		private String userAccount;
		private String userName;
		private String mobile;
		private String messageContent;
		private String atTime;
		private String zztjMessageType;
		private String alarmValue;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getMessageContent() {
			return messageContent;
		}

		public void setMessageContent(String messageContent) {
			this.messageContent = messageContent;
		}

		public String getAtTime() {
			return atTime;
		}

		public void setAtTime(String atTime) {
			this.atTime = atTime;
		}

		public String getZztjMessageType() {
			return zztjMessageType;
		}

		public void setZztjMessageType(String zztjMessageType) {
			this.zztjMessageType = zztjMessageType;
		}

		public String getAlarmValue() {
			return alarmValue;
		}

		public void setAlarmValue(String alarmValue) {
			this.alarmValue = alarmValue;
		}

	}
}
