package com.zaltatro.common.environment;

/**
 * The environment the common code asks about: who is signed in and whether the app is online,
 * read from UserSettings.
 */
public class CommonEnvManager {

	private CommonEnvManager() {
	}

	/** The signed-in user's id, 0 when nobody is signed in. */
	public static int getUserId() {
		return UserSettings.getCurrentUserId();
	}

	public static boolean isOnlineMode() {
		return UserSettings.isServiceOnline();
	}
}
