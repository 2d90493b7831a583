/*
 * Request with no parameters for the bank card list. GetBankCardResponse carries cardNum and the
 * BankCardEntity list as two separate fields, and nothing here keeps cardNum equal to the list's
 * size.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.BankCardEntity;

import java.util.List;

public class GetBankCardMessage extends BaseMessage {

	public static final String ADDRESS = "/hrs/servlet/getBankCardList";

	public static class GetBankCardResponse {
		private int cardNum;
		private List<BankCardEntity> list;

		public int getCardNum() {
			return cardNum;
		}

		public void setCardNum(int cardNum) {
			this.cardNum = cardNum;
		}

		public List<BankCardEntity> getList() {
			return list;
		}

		public void setList(List<BankCardEntity> list) {
			this.list = list;
		}

	}
}
