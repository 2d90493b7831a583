/*
 * Sends one new appointment slot for a doctor's service. It carries the date, whether the slot is
 * split by time, an optional time window, the number of places and the price, all taken as given.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：为医生的一项服务新增一个号源（出诊时间段），AddTimeListActivity 发出。
 * 字段与 DoctorRegInfoList.NumberClass 对应：regDate 日期，isTimeReg "1" 分时（带起止时间）/"0" 不分时，
 * startTime/endTime "HH:mm"，totalCount 号数，price 价格。
 */
public class SaveDoctorRegInfo extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/saveDoctorRegInfo";

	private RequstBody body;

	public SaveDoctorRegInfo(String doc_serId, String serviceCode, String regDate, String isTimeReg,
			String startTime, String endTime, int totalCount, double price) {
		// Arguments follow the constructor's own order. Swapping startTime and endTime, both
		// Strings, would not be caught by the compiler.
		body = new RequstBody(doc_serId, serviceCode, regDate, isTimeReg, startTime, endTime, totalCount, price);
	}

	private class RequstBody {
		private String doc_serId;
		private String serviceCode;
		private String regDate;
		private String isTimeReg;
		private String startTime;
		private String endTime;
		private int totalCount;
		/**
		 * A double, so a fee like 0.1 is stored as a binary approximation.
		 */
		private double price;

		public RequstBody(String doc_serId, String serviceCode, String regDate, String isTimeReg,
				String startTime, String endTime, int totalCount, double price) {
			this.doc_serId = doc_serId;
			this.serviceCode = serviceCode;
			this.regDate = regDate;
			this.isTimeReg = isTimeReg;
			this.startTime = startTime;
			this.endTime = endTime;
			this.totalCount = totalCount;
			this.price = price;
		}
	}
}
