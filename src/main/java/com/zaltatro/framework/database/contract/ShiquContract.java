/*
 * Collects URIs for tables of one provider authority. Each TABLE_URI is the table URI with a
 * provider class name appended as the last segment. Most tables append the ShiquContentProvider
 * class name, while PlayRecords, CrashLog, StatisticalDownloadProfile and ApplicationFocus append
 * the KugouStatisticalProvider class name. The static block fills the class-name constants, which
 * the nested table classes read when they initialize. The three append helpers insert a row id
 * before the class name.
 */
package com.zaltatro.framework.database.contract;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.common.database.SongColumns;
import com.zaltatro.framework.database.KugouStatisticalProvider;
import com.zaltatro.framework.database.ShiquContentProvider;

public class ShiquContract implements ProviderUris {

    /**
     * Gives every table class the _ID and _COUNT column names from BaseColumns.
     */
    public interface ShiquColumns extends BaseColumns {

    }

    /**
     * ShiquContentProvider 的类名, 拼接在表的 uri 后使用
     */
    public static final String CONTENT_URI;

    /**
     * KugouStatisticalProvider 的类名, 拼接在统计类表的 uri 后使用
     */
    public static final String PROVIDER_CLASS_NAME;

    /**
     * rawQueryUri 后拼接 ShiquContentProvider 的类名
     */
    public static final Uri BASE_URI;

    /**
     * ShiquContentProvider 的类名, 由 appendRecordClassPath 拼接使用
     */
    public static final String RECORD_CLASS_PATH;


    static {
        // Despite its name, CONTENT_URI here is a String holding a class name, not a Uri. The
        // nested classes use it as the suffix of their TABLE_URI.
        CONTENT_URI = ShiquContentProvider.class.getName();

        PROVIDER_CLASS_NAME = KugouStatisticalProvider.class.getName();
        RECORD_CLASS_PATH = ShiquContentProvider.class.getName();
        // BASE_URI is built from CONTENT_URI, so it has to be assigned after CONTENT_URI in this
        // block.
        BASE_URI = Uri.withAppendedPath(rawQueryUri, CONTENT_URI);
    }

    /**
     * 在 uri 后追加 id, 再拼接 ShiquContentProvider 的类名
     */
    public static Uri appendRecordPath(Uri originUti, long id) {
        // The id goes before the class name, so the class name stays the last segment: songs URI
        // with id 5 gives .../songs/5/com.zaltatro.framework.database.ShiquContentProvider.
        return Uri.withAppendedPath(ContentUris.withAppendedId(originUti, id), CONTENT_URI);
    }

    /**
     * 在 uri 后追加 id, 再拼接 ShiquContentProvider 的类名
     */
    public static Uri appendRecordClassPath(Uri originUti, long id) {
        // Gives the same URI as appendRecordPath, because RECORD_CLASS_PATH and CONTENT_URI hold
        // the same class name.
        return Uri.withAppendedPath(ContentUris.withAppendedId(originUti, id), RECORD_CLASS_PATH);
    }

    /**
     * 在 uri 后追加 id, 再拼接 KugouStatisticalProvider 的类名
     */
    public static Uri appendProviderPath(Uri originUti, long id) {
        // For example, the crashlog URI with id 3 gives .../crashlog/3/ followed by the
        // KugouStatisticalProvider class name.
        return Uri.withAppendedPath(ContentUris.withAppendedId(originUti, id), PROVIDER_CLASS_NAME);
    }

    /**
     * 点播的播放列表
     */
    public static final class Playlists implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/playlists");
        /**
         * The ShiquContract qualifier selects the outer String constant rather than this class's
         * own Uri field of the same name. Without it, the field would refer to itself.
         */
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    /**
     * 点播的歌曲列表对照表
     */
    public static final class PlaylistSongs implements SongColumns, ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/playlistsongs");
        /**
         * Batch operations use the separate batchplaylistsongs path, with the same class-name
         * suffix as the single-row URI.
         */
        public static final Uri BATCH_CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/batchplaylistsongs");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
        public static final Uri BATCH_TABLE_URI = Uri.withAppendedPath(BATCH_CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    /**
     * 与歌曲详情对应的歌曲列表表
     */
    public static final class Songs implements SongColumns, ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/songs");
        public static final Uri BATCH_CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/batchsongs");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
        /**
         * Songs follows the same pattern: one single-row TABLE_URI and one batch TABLE_URI, both
         * ending in the ShiquContentProvider class name.
         */
        public static final Uri BATCH_TABLE_URI = Uri.withAppendedPath(BATCH_CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    public static final class Downloads implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/downloads");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    public static final class Alarms implements ProviderUris, ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/alarms");

        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    public static final class ChannelLists implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/channellists");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    /**
     * 播放记录
     */
    public static final class PlayRecords implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/playrecords");
        /**
         * PlayRecords appends the KugouStatisticalProvider class name, unlike the playlist and
         * song tables above.
         */
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, PROVIDER_CLASS_NAME);
    }

    /**
     * 歌词的offset信息
     */
    public static final class LyricOffsets implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/lyroffsets");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    /**
     * MV资源的下载
     */
    public static final class MvDownloads implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/mv_downloads");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    public static final class PlaylistOperate implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/playlist_operate");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    /**
     * subscription
     */
    public static final class Subscribe implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/subscribe");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    /**
     * artist follow
     */
    public static final class ArtistFollow implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/artist_follow");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    public static final class FullScreenAvatar implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/full_screen_avatar");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }

    public static final class CrashLog implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/crashlog");
        /**
         * CrashLog also uses the KugouStatisticalProvider suffix.
         */
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, PROVIDER_CLASS_NAME);
    }

    public static final class StatisticalDownloadProfile implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/statisticaldownloadprofile");
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, PROVIDER_CLASS_NAME);
    }

    /**
     * 进入应用时间表
     */
    public static final class ApplicationFocus implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/applicationfocus");
        /**
         * ApplicationFocus is the last table here with the KugouStatisticalProvider suffix.
         * StatisticalDownloadProfile above uses it as well.
         */
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, PROVIDER_CLASS_NAME);
    }

    /**
     * 第三方点播下载的歌曲表
     */
    public static final class ThirdDownloadSongs implements ShiquColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/thirddownloadsongs");
        /**
         * ThirdDownloadSongs goes back to the ShiquContentProvider class-name suffix.
         */
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContract.CONTENT_URI);
    }
}
