/*
 * Builds a paged query for a seller's commodities. The constructor puts the keyword and sale
 * status into a body whose paging fields come from BaseBody. CommodityInfoClass describes each
 * item in the reply.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：分页查询卖家（医生）的商品。name为关键字（""不限），status："1" 在售，"0" 已下架，"" 全部。
 * 应答中的商品数组由GsonUtil.jsonArray2List按CommodityInfoClass读取。
 */
public class FindSellerCommodityList extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/findSellerCommodityList";

	private RequstBody body;

	public FindSellerCommodityList(String name, String status, int pageSize, int pageNum) {
		body = new RequstBody(name, status);
		// RequstBody's constructor takes only name and status, so paging is assigned afterwards on
		// the inherited fields. For example, pageSize 10 and pageNum 2 are stored exactly as
		// given, with no range check.
		body.pageSize = pageSize;
		body.pageNum = pageNum;
	}

	private class RequstBody extends BaseBody {
		private String name;
		private String status;

		public RequstBody(String name, String status) {
			this.name = name;
			this.status = status;
		}
	}

	/**
	 * 列表中的一件商品
	 */
	public static class CommodityInfoClass {
		private String id;
		private String name;
		private double currentPrice;
		/** 销量 */
		private int salesVolume;
		/** 缩略图 */
		private String thumLogo;
		private String sellerName;
		/** 1 在售，0 已下架 */
		private int status;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public double getCurrentPrice() {
			return currentPrice;
		}

		public int getSalesVolume() {
			return salesVolume;
		}

		public String getThumLogo() {
			return thumLogo;
		}

		public String getSellerName() {
			return sellerName;
		}

		public int getStatus() {
			return status;
		}
	}
}
