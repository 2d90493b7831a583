/*
 * Paged request for one service's appointment slots. The constructor fills a body with the service
 * code plus the page size and number inherited from BaseBody. NumberClass describes one slot in
 * the reply and exposes only getters.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：分页查询医生某项服务的号源（出诊时间段）。
 * 应答中的数组由GsonUtil.jsonArray2List按NumberClass读取。
 */
public class DoctorRegInfoList extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/doctorRegInfoList";

	private RequstBody body;

	public DoctorRegInfoList(String serviceCode, int pageSize, int pageNum) {
		body = new RequstBody(serviceCode);
		// pageSize and pageNum are BaseBody fields set after construction; e.g. pageSize 20 with
		// pageNum 2 asks for page number 2 in pages of 20 slots.
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	private class RequstBody extends BaseBody {
		private String serviceCode;

		public RequstBody(String serviceCode) {
			this.serviceCode = serviceCode;
		}
	}

	/**
	 * 一个号源
	 */
	public static class NumberClass {
		private String id;
		private String regDate;
		private String startTime;
		private String endTime;
		/** "1" 按时间段挂号，显示起止时间 */
		private String isTimeReg;
		private String timeFlagText;
		private String regStatus;
		/**
		 * Int fields left unset stay 0, and price stays 0.0.
		 */
		private int leaveCount;
		private int totalCount;
		/** 1 可删除 */
		private int canDel;
		private int canStop;
		private double price;

		public String getId() {
			return id;
		}

		public String getRegDate() {
			return regDate;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getIsTimeReg() {
			return isTimeReg;
		}

		public String getTimeFlagText() {
			return timeFlagText;
		}

		public String getRegStatus() {
			return regStatus;
		}

		public int getLeaveCount() {
			return leaveCount;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public int getCanDel() {
			return canDel;
		}

		public int getCanStop() {
			return canStop;
		}

		public double getPrice() {
			return price;
		}
	}
}
