package com.zaltatro.common.utils;

import android.graphics.Bitmap;

/**
 * The share code's name for BitmapUtil.toRoundBitmap.
 */
public class RoundCornerUtil {

	private RoundCornerUtil() {
	}

	public static Bitmap toRoundCorners(Bitmap bitmap, double radius) {
		return BitmapUtil.toRoundBitmap(bitmap, (float) radius);
	}
}
