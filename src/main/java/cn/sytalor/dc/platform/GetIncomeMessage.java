/*
 * Defines the request and reply shapes for the income list at ADDRESS. The constructor packs
 * paging values and a time filter into body. Two reply forms hold the results: a plain list of
 * IncomeEntity, or yearly and overall totals with a per-month breakdown in IncomeOfYear rows. The
 * classes hold data only, with getters and setters and no further logic.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.IncomeEntity;

import java.util.List;

public class GetIncomeMessage extends BaseMessage {
	/**
	 * Package-private and set only by the constructor.
	 */
	GetIncomeBody body ;
	public static final String ADDRESS = "/mms/servlet/searchIncomeListServlet";
	/**
	 * The parameter order differs from GetIncomeBody's: new GetIncomeMessage(t, 20, 1) gives
	 * pageSize 20, pageNum 1 and payTime t, so visitTime ends up in payTime.
	 */
	public GetIncomeMessage(String visitTime,int pageSize,int pageNum) {
		this.body = new GetIncomeBody(pageSize, pageNum, visitTime);
	}
	/**
	 * Non-static inner class, so every body belongs to an enclosing message instance.
	 */
	class GetIncomeBody {
		private int pageSize;//	number	一页显示几条记录
		private int pageNum;//	number	当前显示第几页
		private String payTime; //就诊时间
		public GetIncomeBody(int pageSize, int pageNum, String payTime) {
			this.pageSize = pageSize;
			this.pageNum = pageNum;
			this.payTime = payTime;
		}
	}
	
	/**
	 * Static, so it can be created with no GetIncomeMessage instance; list stays null until set.
	 */
	public static class GetIncomeOfMonthResponse {
		private List<IncomeEntity> list;

		public List<IncomeEntity> getList() {
			return list;
		}

		public void setList(List<IncomeEntity> list) {
			this.list = list;
		}
	}
	
	/**
	 * @类名: GetIncomeOfYearResponse
	 * @描述：获取收入列表 
	 */
	
	public static class GetIncomeOfYearResponse {
		/**
		 * All totals are primitive doubles, so any total never set reads as 0.0 rather than null.
		 */
		private double refundPrice;//退款总额
		private double getPrice; //收入总额
		private double refundPriceByYear;//退款总额（年)
		private double sumPriceByYear; //总计收入（年)
		private double getPriceByYear; //实际收入(年)
		private double sumPrice; //总计收入
		private List<IncomeOfYear> list;
		
		
		public double getRefundPrice() {
			return refundPrice;
		}
		public void setRefundPrice(double refundPrice) {
			this.refundPrice = refundPrice;
		}
		public double getGetPrice() {
			return getPrice;
		}
		public void setGetPrice(double getPrice) {
			this.getPrice = getPrice;
		}
		public double getRefundPriceByYear() {
			return refundPriceByYear;
		}
		public void setRefundPriceByYear(double refundPriceByYear) {
			this.refundPriceByYear = refundPriceByYear;
		}
		public double getSumPriceByYear() {
			return sumPriceByYear;
		}
		public void setSumPriceByYear(double sumPriceByYear) {
			this.sumPriceByYear = sumPriceByYear;
		}
		public double getGetPriceByYear() {
			return getPriceByYear;
		}
		public void setGetPriceByYear(double getPriceByYear) {
			this.getPriceByYear = getPriceByYear;
		}
		public double getSumPrice() {
			return sumPrice;
		}
		/**
		 * The parameter sunPrice is stored into sumPrice, which getSumPrice returns.
		 */
		public void setSumPrice(double sunPrice) {
			this.sumPrice = sunPrice;
		}
		public List<IncomeOfYear> getList() {
			return list;
		}
		public void setList(List<IncomeOfYear> list) {
			this.list = list;
		}
		
		
		
		
		
	}
	
	/**
	 * Unlike the two static reply classes, this is a non-static inner class, so creating one needs
	 * an enclosing GetIncomeMessage instance.
	 */
	public class IncomeOfYear{
		/**
		 * The month is kept as a string exactly as given, with no parsing.
		 */
		private String months;
		private double sumPriceByMonths; //月份收入总计
		private double refundPriceByMonths;//退款总额
		private double getPriceByMonths;//实际收入
		
		public String getMonths() {
			return months;
		}
		public void setMonths(String months) {
			this.months = months;
		}
		public double getSumPriceByMonths() {
			return sumPriceByMonths;
		}
		public void setSumPriceByMonths(double sumPriceByMonths) {
			this.sumPriceByMonths = sumPriceByMonths;
		}
		public double getRefundPriceByMonths() {
			return refundPriceByMonths;
		}
		public void setRefundPriceByMonths(double refundPriceByMonths) {
			this.refundPriceByMonths = refundPriceByMonths;
		}
		public double getGetPriceByMonths() {
			return getPriceByMonths;
		}
		public void setGetPriceByMonths(double getPriceByMonths) {
			this.getPriceByMonths = getPriceByMonths;
		}
		
		
	}

}
