package com.zaltatro.common.constant;

/**
 * Folders under a storage root where song caches go, in the order they are tried.
 */
public class DownloadDirConstants {
	public static final String[] CACHE_SUB_DIRS = {"/kgshiqu/.cache/", "/kugou/down_c/cache/"};

	private DownloadDirConstants() {
	}
}
