/*
 * Checks host strings label by label, switching to IPv4 rules when every label is numeric.
 */
package cn.sytalor.dc.util;

import java.util.regex.Pattern;

/**
 * 服务器地址格式校验：IPv4 地址或域名（含 localhost 这样的单个标签）
 */
public class DomainValidUtils {

	/** 域名的一个标签：字母数字开头结尾，中间可有连字符，1-63位 */
	private static final Pattern LABEL = Pattern.compile("^[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?$");

	private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");

	/**
	 * host 是否为合法的 IPv4 地址或域名（不含端口和协议）
	 */
	public static boolean isValidHost(String host) {
		// host must not be null; 253 characters is the longest accepted.
		if (host.length() == 0 || host.length() > 253) {
			return false;
		}
		// Limit -1 keeps empty labels, so "a..b" or a trailing dot fails the label pattern.
		String[] labels = host.split("\\.", -1);

		boolean allNumber = true;
		for (String label : labels) {
			if (!LABEL.matcher(label).matches()) {
				return false;
			}
			if (!NUMBER.matcher(label).matches()) {
				allNumber = false;
			}
		}
		// 全部是数字的按 IPv4 检查：四段，每段 0-255
		if (allNumber) {
			return isValidIPv4(labels);
		}
		return true;
	}

	private static boolean isValidIPv4(String[] parts) {
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.length() > 3 || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
