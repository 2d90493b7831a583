/*
 * Requests one page of a doctor's order records, optionally for a single month. The page comes
 * back together with the income total as text.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 医生服务对账（收入）：全部或某月的订单记录（分页）及收入总额。
 * month为空时不按月份过滤，否则为"yyyy-MM"。
 */
public class GetDoctorOrderCount extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/getDoctorAllOrder";

	private GetDoctorOrderCountBody body;

	public GetDoctorOrderCount(String month, int pageSize, int pageNum) {
		this.body = new GetDoctorOrderCountBody(month, pageSize, pageNum);
	}

	/**
	 * Being static, this class holds no link to the enclosing message. All three values are sent
	 * exactly as given, with no range check on the page size or number.
	 */
	private static class GetDoctorOrderCountBody {
		private String month; // 对账月份，null为全部
		private int pageSize; // 一页几条
		private int pageNum; // 第几页

		GetDoctorOrderCountBody(String month, int pageSize, int pageNum) {
			this.month = month;
			this.pageSize = pageSize;
			this.pageNum = pageNum;
		}
	}

	public static class GetDoctorOrderCountResponse {
		/**
		 * Kept as a String, so any arithmetic or formatting is up to the caller. For example,
		 * "128.50" must be parsed before it can be added to.
		 */
		private String totalPrice; // 收入总额
		private List<DoctorOrderCountBean> serviceRecordList;

		public String getTotalPrice() {
			return totalPrice;
		}

		public List<DoctorOrderCountBean> getServiceRecordList() {
			return serviceRecordList;
		}
	}

	/**
	 * 一笔订单：下单时间，订单号，金额，服务名称。
	 */
	public static class DoctorOrderCountBean {
		private String orderTime;
		private String orderNo;
		private String price;
		private String serviceName;

		public String getOrderTime() {
			return orderTime;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public String getPrice() {
			return price;
		}

		public String getServiceName() {
			return serviceName;
		}
	}
}
