/*
 * Declares only the address and the reply shape for bank card types. With no body field of its
 * own, the type list is read into GetBankCardTypeResponse, and each entry shows name and sends
 * value.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 银行卡类型（/hrs/servlet/getBankCardType）的回复：list of {name, value}。
 * 请求由BankCardSaveActivity以GetBankCardMessage（无body）发出，这里只有回复的类型。
 */
public class GetBankCardTypeMessage extends BaseMessage {
	public static final String ADDRESS = "/hrs/servlet/getBankCardType";

	public static class BankCardType {
		private String name; // 类型名称，显示在选择框中
		private String value; // 类型值，保存银行卡时作为cardType发给服务器

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public static class GetBankCardTypeResponse {
		private List<BankCardType> list;

		public List<BankCardType> getList() {
			return list;
		}
	}
}
