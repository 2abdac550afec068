package com.zaltatro.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digests the requests sign with: md5 as 32 lower-case hex digits, of the text's UTF-8 bytes
 * unless another charset is named. The instance methods are the names the request classes call.
 */
public class Encryption {

	public Encryption() {
	}

	/** The md5 of the bytes in lower-case hex. */
	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The md5 of the text in the charset; "" for null. */
	public static String md5(String text, String charset) {
		if (text == null) {
			return "";
		}
		try {
			return md5(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			return md5(text.getBytes());
		}
	}

	public static String md5(String text) {
		return md5(text, "UTF-8");
	}

	/** The text's id form: its md5. */
	public static String encode(String text) {
		return md5(text);
	}

	public String encrypt(String text) {
		return md5(text);
	}

	public String getMd5(String text) {
		return md5(text);
	}

	public String getMd5(String text, String charset) {
		return md5(text, charset);
	}

	public String digest(String text) {
		return md5(text);
	}

	public String digest(String text, String charset) {
		return md5(text, charset);
	}

	public String getBytesMd5(byte[] data) {
		return md5(data);
	}

	public String hash(String text) {
		return md5(text);
	}
}
