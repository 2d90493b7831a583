/*
 * Checks an ID number by its length. Both forms need all digits, a listed province prefix and a
 * real past birth date, which isBirthday tests with strict parsing. The 15-character form reads
 * its date as 19yyMMdd. The 18-character form also needs the weighted check digit.
 */
package cn.sytalor.dc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验（GB 11643）：15位与18位。
 * <p>
 * 15位：省份代码 + 全数字 + 出生日期 yyMMdd（19xx年）；18位：省份代码 + 前17位数字 + 出生日期 yyyyMMdd + 校验码
 * （前17位加权和模11，对应 "10X98765432"，X 大小写均可）。
 */
public class IDCardValidate {

	/** 前17位的加权因子 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和模11对应的校验码 */
	private static final char[] VERIFY_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	/** 省级行政区代码 */
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21", "22", "23", "31",
			"32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54",
			"61", "62", "63", "64", "65", "71", "81", "82", "91" };

	/**
	 * 验证15位或18位身份证号码
	 */
	public boolean isValidatedAllIdcard(String idcard) {
		// idcard must not be null; any length other than 15 or 18 is false.
		if (idcard.length() == 15) {
			return isValidate15Idcard(idcard);
		}
		if (idcard.length() == 18) {
			return isValidate18Idcard(idcard);
		}
		return false;
	}

	private boolean isValidate18Idcard(String idcard) {
		String idcard17 = idcard.substring(0, 17);
		if (!isDigital(idcard17) || !isProvince(idcard17.substring(0, 2))) {
			return false;
		}
		// Characters 6 to 13 hold the birth date as yyyyMMdd.
		if (!isBirthday(idcard17.substring(6, 14), "yyyyMMdd")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard17.charAt(i) - '0') * POWER[i];
		}
		// Example: a weighted sum of 13 gives 13 % 11 = 2 and check code 'X'; toUpperCase lets a
		// lowercase 'x' match.
		char checkCode = VERIFY_CODE[sum % 11];
		return Character.toUpperCase(idcard.charAt(17)) == checkCode;
	}

	private boolean isValidate15Idcard(String idcard) {
		if (!isDigital(idcard) || !isProvince(idcard.substring(0, 2))) {
			return false;
		}
		// Characters 6 to 11 hold yyMMdd, always read as a year in the 1900s.
		return isBirthday("19" + idcard.substring(6, 12), "yyyyMMdd");
	}

	private boolean isDigital(String str) {
		return str.matches("^[0-9]*$");
	}

	private boolean isProvince(String code) {
		for (String province : PROVINCE_CODES) {
			if (province.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 出生日期是一个真实存在的日期，不晚于今天
	 */
	private boolean isBirthday(String birthday, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			// Non-lenient parsing rejects dates such as 30 February. Re-formatting and comparing
			// rejects text that is not written exactly in the pattern, and dates after now fail.
			return !date.after(new Date()) && birthday.equals(format.format(date));
		} catch (ParseException e) {
			return false;
		}
	}
}
