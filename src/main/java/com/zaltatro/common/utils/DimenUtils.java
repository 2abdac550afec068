package com.zaltatro.common.utils;

import android.content.Context;

/**
 * Sizes in pixels from dp, and the numbers of the binary requests as bytes: big-endian (network
 * order), a hash as the bytes its hex digits spell.
 */
public class DimenUtils {

	private DimenUtils() {
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static byte[] toBytes(short value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	public static byte[] toBytes(Short value) {
		return toBytes(value.shortValue());
	}

	public static byte[] toBytes(int value) {
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	public static byte[] intToBytes(int value) {
		return toBytes(value);
	}

	public static byte[] toBytes(long value) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) value;
			value >>= 8;
		}
		return b;
	}

	public static byte[] toBytes(double value) {
		return toBytes(Double.doubleToLongBits(value));
	}

	/** The bytes a hex text spells ("0a1f" gives {0x0a, 0x1f}); an odd last digit is dropped. */
	public static byte[] toBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** The int of the first four bytes, big-endian. */
	public static int toInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static int bytesToInt(byte[] b) {
		return toInt(b);
	}
}
