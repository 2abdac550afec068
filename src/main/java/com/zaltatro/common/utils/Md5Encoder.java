package com.zaltatro.common.utils;

/**
 * The md5 of a text in lower-case hex, as the signatures use it.
 */
public class Md5Encoder {

	public String encode(String text) {
		return Encryption.md5(text);
	}
}
