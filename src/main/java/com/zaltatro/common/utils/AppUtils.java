package com.zaltatro.common.utils;

import android.content.Context;

/**
 * Whether the app is the one the user sees.
 */
public class AppUtils {

	private AppUtils() {
	}

	public static boolean isAppActive(Context context) {
		return AppInfoUtils.isAppForeground(context);
	}
}
