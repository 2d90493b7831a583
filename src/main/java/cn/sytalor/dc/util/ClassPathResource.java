/*
 * Validates phone and bank card numbers with fixed patterns, plus a checksum for cards.
 */
package cn.sytalor.dc.util;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、银行卡号。
 */
public class ClassPathResource {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern BANK_CARD = Pattern.compile("^\\d{16,19}$");

	/**
	 * 手机号：1开头的11位数字（与ToolUtil.isCheck相同）。
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * 银行卡号：16～19位数字，且末位校验码符合Luhn算法。
	 */
	public static boolean checkBankCard(String cardId) {
		if (cardId == null || !BANK_CARD.matcher(cardId).matches()) {
			return false;
		}
		int sum = 0;
		boolean doubleIt = false;
		// Luhn: every second digit from the right is doubled, and 9 is subtracted if the result
		// exceeds 9. For example, 4111111111111111 sums to 30, which passes.
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int n = cardId.charAt(i) - '0';
			if (doubleIt) {
				n *= 2;
				if (n > 9) {
					n -= 9;
				}
			}
			sum += n;
			doubleIt = !doubleIt;
		}
		return sum % 10 == 0;
	}
}
