package com.zaltatro.framework.share.common;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The thumbnail bytes a WeChat message carries, and the encoding of the play data put in its music
 * link.
 */
public class ThumbnailCompressor {

	/** WeChat refuses a thumbnail of 32 KB or more. */
	private static final int MAX_THUMB_BYTES = 32 * 1024;

	/**
	 * JPEG bytes of the bitmap, at the highest quality that stays under WeChat's thumbnail limit.
	 * With recycle the bitmap is recycled afterwards.
	 */
	public static byte[] compressToBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() >= MAX_THUMB_BYTES && quality > 0);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** Base64 without line breaks, safe in a URL. */
	public static byte[] encodeBytes(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP | Base64.URL_SAFE);
	}
}
