package com.zaltatro.common.utils;

import android.content.Context;

/**
 * The update dialogs' name for AppInfoUtils.installApk.
 */
public class AppUtil {

	private AppUtil() {
	}

	public static void installApk(Context context, String path) {
		AppInfoUtils.installApk(context, path);
	}
}
