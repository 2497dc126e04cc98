/*
 * Checks used on input forms and a helper that masks part of a string. Each check returns false
 * for null.
 */
package cc.mstudy.mspfm.utils;

import android.text.TextUtils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 非空且只含数字
	 */
	public static boolean isDigit(String str) {
		// matches needs the whole string to fit, so "12a" fails.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 11位手机号
	 */
	public static boolean isTel(String str) {
		return str != null && str.matches("1[0-9]{10}");
	}

	/**
	 * 密码：6-16位字母或数字
	 */
	public static boolean isPasswd(String str) {
		return str != null && str.matches("[0-9a-zA-Z]{6,16}");
	}

	/**
	 * 把第start到第end位（含）的字符替换为c，如手机号138****5678
	 */
	public static String replaceRangeOfStringByChar(String str, int start, int end, char c) {
		StringBuilder builder = new StringBuilder(str);
		// An end past the string stops at its last character; e.g. "13812345678" with 3 to 6 gives
		// "138****5678".
		for (int i = start; i <= end && i < builder.length(); i++) {
			builder.setCharAt(i, c);
		}
		return builder.toString();
	}
}
