package com.zaltatro.framework.mymusic.cloud.cloudsync.crypto;

/**
 * Writes bytes as text: two lower-case hex digits a byte, separated by spaces.
 */
public class ByteConverter {

	public static String bytesToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return sb.toString();
	}
}
