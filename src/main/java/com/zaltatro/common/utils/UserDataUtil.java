package com.zaltatro.common.utils;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.useraccount.entity.UserData;

/**
 * The signed-in user as the statistics and playlist code read it, from UserSettings; null when
 * nobody is signed in. UserSettings keeps no phone or email, so those are empty.
 */
public class UserDataUtil {

	private UserDataUtil() {
	}

	public static UserData getCurrentUserData() {
		int userId = UserSettings.getCurrentUserId();
		if (userId <= 0) {
			return null;
		}
		return new UserData(userId, UserSettings.getUserName(), "", "", UserSettings.getOpenVipType());
	}

	public static UserData getUserData() {
		return getCurrentUserData();
	}
}
