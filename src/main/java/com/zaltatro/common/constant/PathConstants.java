package com.zaltatro.common.constant;

/**
 * Folders the settings name by constant.
 */
public class PathConstants {
	/** Where user avatars downloaded from a URL are saved. */
	public static final String AVATAR_DIR = StoragePaths.KgShiquDir + ".avatar/";

	private PathConstants() {
	}

	public static String resolveCurrentPath(String relativePath) {
		return SdcardManager.resolveCurrentPath(relativePath);
	}
}
