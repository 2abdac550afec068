/*
 * Declares one ConfigKey per setting name the app looks up in ConfigManager; FileInfoFetcher, for
 * one, passes FILE_INFO_URL to ConfigManager.getConfig to get its request URL. The dotted string
 * is what is matched against the fetched config, so renaming a Java constant is harmless, while
 * editing its string changes which setting is read. Constant names mix upper-case and camel-case,
 * and some pairs wrap the same string.
 */
package com.zaltatro.android.app.config;

import com.zaltatro.common.config.ConfigKey;

/**
 * Keys of the app's settings and server URLs in the config (ConfigManager) that the app code reads.
 */
public class ConfigKeys {
    /**
     * Each key is created once, when the class loads, and is never reassigned.
     */
    public static final ConfigKey ALBUM_INFO_URL = new ConfigKey("album.info.url");
    public static final ConfigKey ALBUM_SHARE_TEMPLATE = new ConfigKey("album.share.template");
    public static final ConfigKey ALBUM_SONG_LIST = new ConfigKey("album.song.list");
    /**
     * APP_KEY and appKeyKey both wrap "app.key", the same name as AppConfigKeys.APP_KEY.
     */
    public static final ConfigKey APP_KEY = new ConfigKey("app.key");
    /**
     * appIdKey wraps "app.id", as APP_ID at the end of the class does.
     */
    public static final ConfigKey appIdKey = new ConfigKey("app.id");
    public static final ConfigKey appKeyKey = new ConfigKey("app.key");
    public static final ConfigKey artistLibraryVersion = new ConfigKey("artist.library.version");
    public static final ConfigKey AUDIO_FEEDBACK_URL = new ConfigKey("audio.feedback.url");
    public static final ConfigKey AUDIO_IDENTIFY_HUMMING_URL = new ConfigKey("audio.identify.humming.url");
    public static final ConfigKey AUDIO_IDENTIFY_MUSIC_URL = new ConfigKey("audio.identify.music.url");
    /**
     * AUDIO_IDENTIFY_UPLOAD_PERCENT and HUM_IDENTIFY_UPLOAD_PERCENT are separate names and can
     * hold different values.
     */
    public static final ConfigKey AUDIO_IDENTIFY_UPLOAD_PERCENT = new ConfigKey("audio.identify.upload.percent");
    /**
     * AUTO_SCAN_COMPETITOR_PATHS and SCAN_COMPETITOR_PATHS wrap different strings, one with the
     * "auto." prefix, so they are distinct settings.
     */
    public static final ConfigKey AUTO_SCAN_COMPETITOR_PATHS = new ConfigKey("auto.scan.competitor.paths");
    public static final ConfigKey AVATAR_URL = new ConfigKey("avatar.url");
    public static final ConfigKey CRASH_REPORT_URL = new ConfigKey("crash.report.url");
    public static final ConfigKey CRASH_STATISTICS_URL = new ConfigKey("crash.statistics.url");
    public static final ConfigKey CRASH_UPLOAD_URL = new ConfigKey("crash.upload.url");
    /**
     * downloadUrl, updateUrlKey and versionCodeKey have camel-case names but are ordinary
     * ConfigKey constants like the rest.
     */
    public static final ConfigKey downloadUrl = new ConfigKey("download.url");
    public static final ConfigKey FEEDBACK_REPORT_URL = new ConfigKey("feedback.report.url");
    public static final ConfigKey FEEDBACK_UPLOAD_RECORDING = new ConfigKey("feedback.upload.recording");
    public static final ConfigKey FEEDBACK_URL = new ConfigKey("feedback.url");
    /**
     * The "fp.record." names differ from the plain "fp." ones only by that segment; the stop URLs
     * of the same family are in AppConfigKeys.
     */
    public static final ConfigKey FP_PCM_URL = new ConfigKey("fp.pcm.url");
    public static final ConfigKey FP_RECEIVE_URL = new ConfigKey("fp.receive.url");
    public static final ConfigKey FP_RECORD_PCM_URL = new ConfigKey("fp.record.pcm.url");
    public static final ConfigKey FP_RECORD_RECEIVE_URL = new ConfigKey("fp.record.receive.url");
    public static final ConfigKey HUM_IDENTIFY_UPLOAD_PERCENT = new ConfigKey("hum.identify.upload.percent");
    public static final ConfigKey KPI_STATISTICS_URL = new ConfigKey("kpi.statistics.url");
    public static final ConfigKey LIST_SHARE_TEMPLATE = new ConfigKey("list.share.template");
    public static final ConfigKey LYRIC_ACCURACY_STAT_PERCENT = new ConfigKey("lyric.accuracy.stat.percent");
    public static final ConfigKey LYRIC_UPLOAD_SWITCH = new ConfigKey("lyric.upload.switch");
    public static final ConfigKey LYRIC_UPLOAD_URL = new ConfigKey("lyric.upload.url");
    public static final ConfigKey MUSIC_LINK_URL = new ConfigKey("music.link.url");
    public static final ConfigKey MV_SHARE_TEMPLATE = new ConfigKey("mv.share.template");
    public static final ConfigKey REPORT_ILL_CONTENT_URL = new ConfigKey("report.ill.content.url");
    public static final ConfigKey SCAN_COMPETITOR_PATHS = new ConfigKey("scan.competitor.paths");
    /**
     * Share settings are spread through the class: the album, list and MV templates sit earlier by
     * name, and FILE_INFO_URL and WEIBO_STATUS_URL sit among these.
     */
    public static final ConfigKey SHARE_DEFAULT_IMAGE_URL = new ConfigKey("share.default.image.url");
    public static final ConfigKey SHARE_LINK_URL = new ConfigKey("share.link.url");
    /**
     * Read by FileInfoFetcher as the URL of its file lookup request.
     */
    public static final ConfigKey FILE_INFO_URL = new ConfigKey("file.info.url");
    public static final ConfigKey WEIBO_STATUS_URL = new ConfigKey("weibo.status.url");
    public static final ConfigKey SHARE_LIST_LINK_URL = new ConfigKey("share.list.link.url");
    public static final ConfigKey SHARE_LIST_STATUS_URL = new ConfigKey("share.list.status.url");
    public static final ConfigKey SHARE_LIST_TEXT = new ConfigKey("share.list.text");
    public static final ConfigKey SHARE_MV_TEXT = new ConfigKey("share.mv.text");
    public static final ConfigKey SHARE_PLAYLIST_TEXT = new ConfigKey("share.playlist.text");
    public static final ConfigKey SHARE_SONG_MESSAGE = new ConfigKey("share.song.message");
    public static final ConfigKey SHARE_SONG_TEXT = new ConfigKey("share.song.text");
    public static final ConfigKey SHARE_SUMMARY_TEMPLATE = new ConfigKey("share.summary.template");
    public static final ConfigKey SINGER_FM_URL = new ConfigKey("singer.fm.url");
    public static final ConfigKey SPECIAL_SONG_LIST = new ConfigKey("special.song.list");
    /**
     * "statistics.url" is the plain statistics setting; the other "statistics." names are in
     * AppConfigKeys.
     */
    public static final ConfigKey STATISTICS_URL = new ConfigKey("statistics.url");
    public static final ConfigKey SUPER_QUALITY_ENABLED = new ConfigKey("super.quality.enabled");
    public static final ConfigKey UPDATE_CHECK = new ConfigKey("update.check");
    public static final ConfigKey updateUrlKey = new ConfigKey("update.url");
    public static final ConfigKey USER_PERMISSION_URL = new ConfigKey("user.permission.url");
    public static final ConfigKey versionCodeKey = new ConfigKey("version.code");
    public static final ConfigKey APP_ID = new ConfigKey("app.id");
}
