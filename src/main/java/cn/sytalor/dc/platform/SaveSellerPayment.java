/*
 * Sends the seller's selected payment methods as one list. Each entry is built through setters,
 * and the list is kept by reference in a static body.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 保存卖家选中的支付方式：body {list:[{id, selectName, selectType}]}。
 */
public class SaveSellerPayment extends BaseMessage {
	public static final String ADDRESS = "/mms/servlet/saveSellerPayment";

	private SaveSellerPaymentBody body;

	public SaveSellerPayment(List<SelectPayment> list) {
		this.body = new SaveSellerPaymentBody(list);
	}

	private static class SaveSellerPaymentBody {
		private List<SelectPayment> list;

		SaveSellerPaymentBody(List<SelectPayment> list) {
			this.list = list;
		}
	}

	/**
	 * 一种选中的支付方式：支付方式id，名称，类型。
	 */
	public static class SelectPayment {
		/**
		 * Only setters exist, because entries are built here to be sent and are not read back by
		 * these classes.
		 */
		private String id;
		private String selectName;
		private String selectType;

		public void setId(String id) {
			this.id = id;
		}

		public void setSelectName(String selectName) {
			this.selectName = selectName;
		}

		public void setSelectType(String selectType) {
			this.selectType = selectType;
		}
	}
}
