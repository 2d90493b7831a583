/*
 * A read-only income record: five strings with getters only, the amount and pay time included, so
 * callers parse them into numbers or dates.
 */
package cn.sytalor.dc.platform.bean;

/**
 * 一条收入记录：订单号，商品/服务名称，金额，支付时间（"yyyy-MM-dd HH:mm:ss"），星期几。
 */
public class IncomeEntity {
	private String orderNo;
	private String tradeDetail;
	private String price;
	private String payTime;
	private String weekDay;

	public String getOrderNo() {
		return orderNo;
	}

	public String getTradeDetail() {
		return tradeDetail;
	}

	public String getPrice() {
		return price;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getWeekDay() {
		return weekDay;
	}
}
