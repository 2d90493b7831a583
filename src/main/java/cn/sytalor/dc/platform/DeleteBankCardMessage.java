/*
 * Request whose body carries the ids argument as a single string, passed through unchanged.
 */
package cn.sytalor.dc.platform;

/**
 * 描述：删除银行卡
 */
public class DeleteBankCardMessage extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/deleteBankCard";

	DeleteBankCardBody body;

	public DeleteBankCardMessage(String ids) {
		body = new DeleteBankCardBody(ids);
	}

	class DeleteBankCardBody {
		private String ids;

		public DeleteBankCardBody(String ids) {
			this.ids = ids;
		}
	}

}
