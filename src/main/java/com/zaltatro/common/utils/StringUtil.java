package com.zaltatro.common.utils;

/**
 * Text made safe to send: "" for null, and a server file name without its extension.
 */
public class StringUtil {

	private StringUtil() {
	}

	public static String toSafeString(String text) {
		return text == null ? "" : text;
	}

	public static String truncateName(String name) {
		return StringUtils.truncateFileName(name);
	}
}
