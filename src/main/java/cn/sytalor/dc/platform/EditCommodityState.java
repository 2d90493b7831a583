/*
 * Request message that sets one commodity's state by id to a status code (1, 2 or 3 as described),
 * with no response type of its own.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：商品上架(1)、下架(2)或删除(3)。
 */
public class EditCommodityState extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/editCommodityState";

	private RequstBody body;

	public EditCommodityState(String commodityId, int status) {
		// status is stored as given.
		body = new RequstBody(commodityId, status);
	}

	private class RequstBody {
		private String commodityId;
		private int status;

		public RequstBody(String commodityId, int status) {
			this.commodityId = commodityId;
			this.status = status;
		}
	}
}
