package com.zaltatro.common.utils;

/**
 * The download-status query's name for CryptoUtil's request frame.
 */
public class CryptUtils {

	private CryptUtils() {
	}

	public static byte[] encrypt(byte[] body) {
		return CryptoUtil.encrypt(body);
	}

	public static void decrypt(byte[] frame, byte[] body) {
		CryptoUtil.decrypt(frame, body);
	}
}
