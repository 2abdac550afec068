package com.zaltatro.framework.common.utils;

import android.content.Context;

import com.zaltatro.common.utils.DimenUtils;

/**
 * dp to pixels for the player windows, as DimenUtils converts them.
 */
public class DisplayUtil {

	private DisplayUtil() {
	}

	public static int dip2px(Context context, float dp) {
		return DimenUtils.dip2px(context, dp);
	}
}
