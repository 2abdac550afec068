package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.entity.SoftInfo;

/**
 * The permission request's names for AppInfoUtils' version and device facts.
 */
public class SystemUtil {

	private SystemUtil() {
	}

	public static int getVersionCode(Context context) {
		return AppInfoUtils.getVersionCode(context);
	}

	public static SoftInfo getDeviceInfo(Context context) {
		return AppInfoUtils.getSoftInfo(context);
	}
}
