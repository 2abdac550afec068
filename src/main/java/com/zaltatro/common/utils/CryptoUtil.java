package com.zaltatro.common.utils;

/**
 * The frame of the binary VIP-permission and download-status requests: a 10-byte header ("KG",
 * version 1, a spare byte, the body length as a big-endian int, and a 16-bit sum of the body)
 * before the body. The body itself is sent as it is. decrypt checks the header and copies the
 * body out.
 */
public class CryptoUtil {
	public static final int HEADER_LENGTH = 10;

	private CryptoUtil() {
	}

	private static int sum(byte[] data, int from, int length) {
		int sum = 0;
		for (int i = from; i < from + length; i++) {
			sum = (sum + (data[i] & 0xff)) & 0xffff;
		}
		return sum;
	}

	public static byte[] encrypt(byte[] body) {
		byte[] frame = new byte[HEADER_LENGTH + body.length];
		frame[0] = 'K';
		frame[1] = 'G';
		frame[2] = 1;
		byte[] length = DimenUtils.toBytes(body.length);
		System.arraycopy(length, 0, frame, 4, 4);
		int sum = sum(body, 0, body.length);
		frame[8] = (byte) (sum >> 8);
		frame[9] = (byte) sum;
		System.arraycopy(body, 0, frame, HEADER_LENGTH, body.length);
		return frame;
	}

	/** Copies the body of frame into body (frame.length - 10 bytes); IllegalArgumentException for a bad frame. */
	public static void decrypt(byte[] frame, byte[] body) {
		if (frame.length < HEADER_LENGTH || frame[0] != 'K' || frame[1] != 'G'
				|| DimenUtils.toInt(new byte[]{frame[4], frame[5], frame[6], frame[7]}) != frame.length - HEADER_LENGTH) {
			throw new IllegalArgumentException("not a request frame");
		}
		int sum = ((frame[8] & 0xff) << 8) | (frame[9] & 0xff);
		if (sum != sum(frame, HEADER_LENGTH, frame.length - HEADER_LENGTH)) {
			throw new IllegalArgumentException("frame checksum mismatch");
		}
		System.arraycopy(frame, HEADER_LENGTH, body, 0, frame.length - HEADER_LENGTH);
	}
}
