/*
 * Sends a category level and reads back categories by id and name. The level is passed through
 * unchecked as a String, so the caller chooses values such as "1".
 */
package cn.sytalor.dc.platform;

/**
 * 描述：查询商品类目。level为类目级别（"1" 一级类目）。
 * 应答中的类目数组由GsonUtil.jsonArray2List按CommodityCategoryClass读取。
 */
public class GetCommodityCategoryList extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/getCommodityCategoryList";

	private RequstBody body;

	public GetCommodityCategoryList(String level) {
		body = new RequstBody(level);
	}

	private class RequstBody {
		private String level;

		public RequstBody(String level) {
			this.level = level;
		}
	}

	/**
	 * 一个商品类目
	 */
	public static class CommodityCategoryClass {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
