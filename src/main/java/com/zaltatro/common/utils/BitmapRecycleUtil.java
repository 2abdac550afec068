package com.zaltatro.common.utils;

import android.graphics.Bitmap;

/**
 * Frees a picture's pixels once it is no longer drawn.
 */
public class BitmapRecycleUtil {

	private BitmapRecycleUtil() {
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
