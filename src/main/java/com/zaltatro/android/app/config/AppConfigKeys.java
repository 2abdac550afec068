/*
 * Holds ConfigKey constants, each wrapping the dotted name that one setting is looked up by; all
 * but APP_KEY name URLs.
 */
package com.zaltatro.android.app.config;

import com.zaltatro.common.config.ConfigKey;

/**
 * Keys of the app's own server settings in the config the program fetches.
 */
public class AppConfigKeys {
    /**
     * Wraps the same "app.key" string as ConfigKeys.APP_KEY and ConfigKeys.appKeyKey.
     */
    public static final ConfigKey APP_KEY = new ConfigKey("app.key");
    public static final ConfigKey COMMON_STATISTICS_URL = new ConfigKey("statistics.common.url");
    public static final ConfigKey FP_STOP_URL = new ConfigKey("fp.stop.url");
    public static final ConfigKey FP_STOP_RECORD_URL = new ConfigKey("fp.stop.record.url");
    public static final ConfigKey GUESS_LIKE_PLAY_RECORD_URL = new ConfigKey("statistics.guesslike.playrecord.url");
    public static final ConfigKey NET_SONG_TIME_URL = new ConfigKey("statistics.netsong.time.url");
    public static final ConfigKey PLAY_RECORD_URL = new ConfigKey("statistics.playrecord.url");
    public static final ConfigKey SING_SHARE_URL = new ConfigKey("statistics.singshare.url");
    public static final ConfigKey playerShareAdUrl = new ConfigKey("player.share.ad.url");
}
