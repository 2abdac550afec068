package com.zaltatro.common.utils;

/**
 * The API signature's digest: the md5 of the text in hex.
 */
public class HashUtil {

	public String hash(String text) {
		return Encryption.md5(text);
	}
}
