package com.zaltatro.common.utils;

/**
 * The binary requests' numbers as bytes, in the same big-endian form as DimenUtils, and bytes as
 * hex text.
 */
public class ByteUtil {

	private ByteUtil() {
	}

	public static byte[] shortToBytes(short value) {
		return DimenUtils.toBytes(value);
	}

	public static byte[] intToBytes(int value) {
		return DimenUtils.toBytes(value);
	}

	public static byte[] longToBytes(long value) {
		return DimenUtils.toBytes(value);
	}

	public static int bytesToInt(byte[] b) {
		return DimenUtils.toInt(b);
	}

	/** The short of the first two bytes, big-endian. */
	public static short bytesToShort(byte[] b) {
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	/** Lower-case hex, two digits a byte; "" for null. */
	public static String toHexString(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}
}
