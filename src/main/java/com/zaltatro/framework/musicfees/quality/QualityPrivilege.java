/*
 * Decides whether the user may listen to or download a quality, using strategy integers read from
 * the config manager. Only the highest and super qualities are gated; every other value is
 * granted. For the gated ones a missing user id denies, and the strategy for that quality and
 * action selects the rule. getAvailableQuality steps a super or highest request down one level at
 * a time, to high at most, while the listen check fails.
 */
package com.zaltatro.framework.musicfees.quality;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.DebugLog;

/**
 * 判断是否有高品Vip或超品权限
 *
 */
public class QualityPrivilege {
	public static final String logTag = QualityPrivilege.class.getSimpleName();

	/**
	 * 获取听歌超品权限
	 */
	public static int getListenSuperStrategy() {
		return ConfigManager.getInstance().getInt(ConfigKeys.LISTEN_SUPER_QUALITY_STRATEGY);
	}

	/**
	 * 获取下载超品权限
	 */
	public static int getDownloadSuperStrategy() {
		return ConfigManager.getInstance().getInt(ConfigKeys.DOWNLOAD_SUPER_QUALITY_STRATEGY);
	}

	/**
	 * 获取听歌高品权限
	 */
	public static int getListenHighestStrategy() {
		return ConfigManager.getInstance().getInt(ConfigKeys.LISTEN_HIGHEST_QUALITY_STRATEGY);
	}

	/**
	 * 获取下载高品权限
	 */
	public static int getDownloadHighestStrategy() {
		return ConfigManager.getInstance().getInt(ConfigKeys.DOWNLOAD_HIGHEST_QUALITY_STRATEGY);
	}

	/**
	 * 判断是否有某个听歌音质的权限
	 */
	public static boolean hasListenPrivilege(int qualityValue) {
		// Strategy 1 grants any logged-in user, 0 requires a valid VIP type, 2 requires isVipUser,
		// and any other value denies. Example: super quality with strategy 2 and VIP type 6 gives
		// true.
		boolean result = true;
		if (qualityValue == SongQuality.QUALITY_HIGHEST.getValue()
				|| qualityValue == SongQuality.QUALITY_SUPER.getValue()) {
			DebugLog.logInfo(logTag, "hasListenQualityPrivilege");
			if (!UserSettings.hasUserId()) {
				result = false;
			} else {
				int strategy = 0;
				if (qualityValue == SongQuality.QUALITY_HIGHEST.getValue()) {
					strategy = getListenHighestStrategy();
				} else if (qualityValue == SongQuality.QUALITY_SUPER.getValue()) {
					strategy = getListenSuperStrategy();
				}
				if ((strategy == 0 && UserSettings.isValidVipType())
						|| (strategy == 2 && isVipUser())
						|| (strategy == 1)) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 判断是否有某个下载音质的权限
	 */
	public static boolean hasDownloadPrivilege(int qualityValue) {
		// Same rules as hasListenPrivilege, but the strategies come from the download config keys.
		boolean result = true;
		if (qualityValue == SongQuality.QUALITY_HIGHEST.getValue()
				|| qualityValue == SongQuality.QUALITY_SUPER.getValue()) {
			DebugLog.logInfo(logTag, "hasDownloadQualityPrivilege");
			if (!UserSettings.hasUserId()) {
				result = false;
			} else {
				int strategy = 0;
				if (qualityValue == SongQuality.QUALITY_HIGHEST.getValue()) {
					strategy = getDownloadHighestStrategy();
				} else if (qualityValue == SongQuality.QUALITY_SUPER.getValue()) {
					strategy = getDownloadSuperStrategy();
				}
				if ((strategy == 0 && UserSettings.isValidVipType())
						|| (strategy == 2 && isVipUser())
						|| (strategy == 1)) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	public static boolean isVipUser() {
		return UserSettings.getVipType() == 6;
	}

	/**
	 * 按用户VIP权限取音质
	 * 
	 * @param quality
	 * @return
	 */
	public static SongQuality getAvailableQuality(SongQuality quality) {
		// The checks run in order, so super without privilege falls to highest and is checked
		// again; if that also fails it ends at high. Other qualities pass through unchanged.
		if (quality == SongQuality.QUALITY_SUPER
				&& !QualityPrivilege.hasListenPrivilege(quality.getValue())) {
			quality = SongQuality.QUALITY_HIGHEST;
		}

		if (quality == SongQuality.QUALITY_HIGHEST
				&& !QualityPrivilege.hasListenPrivilege(quality.getValue())) {
			quality = SongQuality.QUALITY_HIGH;
		}

		return quality;
	}
}
