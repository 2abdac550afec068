package com.zaltatro.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap creation and decoding for the widgets: the Bitmap and BitmapFactory calls, with null
 * instead of an OutOfMemoryError, and decodeBitmap reading a file path or an http(s) URL.
 */
public class BitmapHelper {
	private static final int URL_TIMEOUT_MILLIS = 15000;

	private BitmapHelper() {
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeFile(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeResource(Resources res, int id) {
		try {
			return BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** A file path or an http(s) URL; null for null. */
	public static Bitmap decodeBitmap(String pathOrUrl) {
		if (pathOrUrl == null) {
			return null;
		}
		if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
			return BitmapUtil.downloadBitmap(pathOrUrl, URL_TIMEOUT_MILLIS);
		}
		return decodeFile(pathOrUrl);
	}
}
