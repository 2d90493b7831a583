/*
 * Turns the numeric level codes of urine analysis items, given as strings, into display text; a
 * null input always yields an empty string. Most items share one grading: "0" becomes "-", "1"
 * becomes "+-", and a larger integer n becomes "+" followed by n-1, so "3" gives "+2". Specific
 * gravity is computed, pH is looked up in a fixed table, and nitrite, urobilinogen and bilirubin
 * use simpler sign rules.
 */
package cn.sytalor.dc.util;

public class UrineAnalysisUtil {

	public static String getUrineLEU(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else if (str.equals("1")) {
			resultStr = "+-";
		} else {
			// Codes other than "0" and "1" are parsed as int: "5" gives "+4", a negative value
			// gives "", and a non-numeric string throws NumberFormatException.
			int t = Integer.parseInt(str);
			if (t > 1) {
				resultStr = "+" + (t - 1);
			} else {
				resultStr = "";
			}
		}
		return resultStr;
	}

	public static String getUrineSG(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else {
			double t = Double.parseDouble(str);
			// Specific gravity is 1 + 0.005 times the code, shown with Java's default
			// double-to-string conversion, so "0" gives "1.0"; non-numeric input throws
			// NumberFormatException.
			resultStr = "" + (1 + 0.005 * t);
		}
		return resultStr;
	}

	public static String getUrineNIT(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else {
			// Any code other than "0", including an empty or non-numeric string, shows as
			// positive.
			resultStr = "+";
		}
		return resultStr;
	}

	public static String getUrineKET(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else if (str.equals("1")) {
			resultStr = "+-";
		} else {
			int t = Integer.parseInt(str);
			if (t > 1) {
				resultStr = "+" + (t - 1);
			} else {
				resultStr = "";
			}
		}
		return resultStr;
	}

	public static String getUrineUBG(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else {
			// No offset and no parsing here: the code is appended as given, so "2" gives "+2",
			// where the shared grading would give "+1".
			resultStr = "+" + str;
		}
		return resultStr;
	}

	public static String getUrineBIL(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else {
			// Same rule as getUrineUBG: the raw code follows the plus sign.
			resultStr = "+" + str;
		}
		return resultStr;
	}

	public static String getUrinePRO(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else if (str.equals("1")) {
			resultStr = "+-";
		} else {
			int t = Integer.parseInt(str);
			if (t > 1) {
				resultStr = "+" + (t - 1);
			} else {
				resultStr = "";
			}
		}
		return resultStr;
	}

	public static String getUrineGLU(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else if (str.equals("1")) {
			resultStr = "+-";
		} else {
			int t = Integer.parseInt(str);
			if (t > 1) {
				resultStr = "+" + (t - 1);
			} else {
				resultStr = "";
			}
		}
		return resultStr;
	}

	public static String getUrinePH(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			// Codes "0" to "6" map to fixed pH values, 5.0 then 6.0 and up in steps of 0.5 to 8.5;
			// any other code, such as "7", gives "".
			resultStr = "5.0";
		} else if (str.equals("1")) {
			resultStr = "6.0";
		} else if (str.equals("2")) {
			resultStr = "6.5";
		} else if (str.equals("3")) {
			resultStr = "7.0";
		} else if (str.equals("4")) {
			resultStr = "7.5";
		} else if (str.equals("5")) {
			resultStr = "8.0";
		} else if (str.equals("6")) {
			resultStr = "8.5";
		} else {
			resultStr = "";
		}
		return resultStr;
	}

	public static String getUrineVC(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else if (str.equals("1")) {
			resultStr = "+-";
		} else {
			// Same grading as getUrineLEU: "2" gives "+1".
			int t = Integer.parseInt(str);
			if (t > 1) {
				resultStr = "+" + (t - 1);
			} else {
				resultStr = "";
			}
		}
		return resultStr;
	}

	public static String getUrineBLD(String str) {
		String resultStr = "";
		if (str == null) {
			resultStr = "";
		} else if (str.equals("0")) {
			resultStr = "-";
		} else if (str.equals("1")) {
			resultStr = "+-";
		} else {
			// Same grading again: "4" gives "+3".
			int t = Integer.parseInt(str);
			if (t > 1) {
				resultStr = "+" + (t - 1);
			} else {
				resultStr = "";
			}
		}
		return resultStr;
	}
}
