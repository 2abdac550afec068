/*
 * Computes an MD5 digest of a byte array, either as raw bytes or passed to HexUtil.toHex for a
 * string form; if the MD5 algorithm is unavailable, the trace is printed and the digest is null.
 */
package com.zaltatro.common.statistics.cscc.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static byte[] md5(byte[] raw) {
		byte[] digestBytes = null;

		try {
			// Get MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(raw);
			digestBytes = digest.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digestBytes;
	}

	public static String md5Hex(byte[] raw) {
		byte[] digestBytes = md5(raw);

		return HexUtil.toHex(digestBytes);
	}
}
