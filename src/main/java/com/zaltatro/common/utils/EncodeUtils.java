package com.zaltatro.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes the values that go into request parameters and share links (UTF-8 unless a charset
 * is given). Null encodes as "".
 */
public class EncodeUtils {

	private EncodeUtils() {
	}

	public static String encodeWithCharset(String text, String charset) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String encode(String text) {
		return encodeWithCharset(text, "UTF-8");
	}

	public static String urlEncode(String text) {
		return encode(text);
	}

	public static String encodeString(String text) {
		return encode(text);
	}

	public static String encodeUrl(String text) {
		return encode(text);
	}
}
