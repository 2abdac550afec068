package com.zaltatro.android.app.config;

import com.zaltatro.common.config.ConfigKey;

/**
 * Config keys the app's helpers read.
 */
public class Constants {
    /** Base URL of MV thumbnails when a song carries none. */
    public static final ConfigKey CONFIG_MV_BASE_URL = new ConfigKey("mv.base.url");
}
