package com.zaltatro.common.constant;

/**
 * Cache folders under each storage root that the cache cleaner empties: the deletable ones are
 * removed whole, the clearable ones have their files removed.
 */
public class CacheDirConstants {
	public static final String[] DELETABLE_DIRS = {"/kgshiqu/.images/", "/kugou/.images/"};
	public static final String[] CLEARABLE_DIRS = {"/kgshiqu/.cache/", "/kugou/radio/cache/", "/kugou/mv/cache/"};

	private CacheDirConstants() {
	}
}
