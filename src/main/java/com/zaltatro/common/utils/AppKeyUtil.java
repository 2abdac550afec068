package com.zaltatro.common.utils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

/**
 * The app id and sign key the identify requests are signed with, as the config holds them
 * (ConfigKeys.APP_ID, ConfigKeys.APP_SIGN_KEY).
 */
public class AppKeyUtil {

	private AppKeyUtil() {
	}

	public static int getAppId() {
		return ConfigManager.getInstance().getInt(ConfigKeys.APP_ID);
	}

	public static String getSignKey() {
		return ConfigManager.getInstance().getString(ConfigKeys.APP_SIGN_KEY);
	}
}
