package com.zaltatro.common.utils;

/**
 * The app id the song URL requests send: the one the config holds.
 */
public class AppIdUtil {

	private AppIdUtil() {
	}

	public static int getAppId() {
		return AppKeyUtil.getAppId();
	}
}
