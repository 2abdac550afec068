/*
 * Static helpers that read and write song rows in a content-provider songs table, with some writes
 * also applied to playlist-song rows. Queries use the shared sSongCols projection, and the
 * resulting cursors go through mapper methods that build KGSong objects; the list and array
 * mappers close the cursor they receive and, on any failure, return a shared empty result. Writes
 * use ContentValues inserts and updates, or batches of ContentProviderOperation passed to
 * BatchProvider.applyBatch2. Several existence checks also change data: when a matching row's file
 * is gone they call localToNetsong, which turns the row back into a type 1 row with no path. The
 * listing methods rewrite sorted_index so that the stored order matches the order shown, and
 * createKGSongByNet gives a new row an index one below the current minimum so it sorts first.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.constant.SongConstants;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongIndexCache;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.contract.ShiquContract;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.database.util.MediaQueryHelper;
import com.zaltatro.framework.scan.MimeTypeUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.path.NavPaths;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The class holds no instance state: every field and method is static, and each call reaches the
 * provider through KGCommonApplication.getAppContext().
 */
public class KGSongDao {

    /**
     * Full projection for most queries. The mappers read these names with getColumnIndexOrThrow,
     * so if a name read that way is removed here, the mapper throws and returns its empty result.
     * sorted_index and is_delete are included because getKGSongListForCursorAndUpdateSortIndex and
     * getScanFileCache read them.
     */
    private static final String[] sSongCols = {
            "_id", "sid", "type", "trackName", "albumName", "artistName", "size", "duration", "hashValue",
            "filePath", "parentPath", "error", "netType", "playCount", "display_name",
            "bitrate", "extName", "m4aUrl", "mvHashvalue", "mvtrack", "mvtype", "mv_match_time", "mime_type",
            "is_delete",
            "m4a_size", "m4a_hash", "hash_320", "size_320", "sorted_index", "file_pinyin_name",
            "file_pinyin_name_simple", "file_digit_name", "file_digit_name_simple",
            "quality", "sq_hash", "sq_size", "add_date"};

    /**
     * Minimal projection used only by getAllKGSongs. It matches getSimpleKGSongListForCursor,
     * which reads exactly these three columns.
     */
    private static final String[] simpleSongCols = {"_id", "hashValue", "extName"};

    /**
     * One shared list instance that many methods return for a null cursor or a failed mapping.
     * Callers must not add to a returned list, because the same object is handed to every later
     * caller that gets an empty result.
     */
    public static ArrayList<KGSong> sEmptyKGSongList = new ArrayList<KGSong>(0);

    /**
     * Returns the first column of the first row of a count(*) query. Any exception thrown by the
     * query, a null cursor or a result with no columns all give 0.
     */
    private static int count(Uri uri, String selection, String[] selectionArgs) {
        String[] cols = {"count(*)"};
        Cursor c1 = null;
        try {
            c1 = MediaQueryHelper.query(KGCommonApplication.getAppContext(), uri, cols, selection,
                    selectionArgs, null);
        } catch (Exception e) {
            c1 = null;
        }
        int ret = 0;
        if (c1 != null) {
            // An aggregate query returns exactly one row, so moving to the first row is enough
            // before reading column 0.
            c1.moveToFirst();
            if (c1.getColumnCount() > 0) {
                ret = c1.getInt(0);
            }
            c1.close();
        }
        return ret;
    }

    /**
     * 按hash、扩展名和音质修改歌曲的文件路径
     */
    public static void updateFilePathByHashExtName(String path, String hash, String extName, String quality) {
        ContentValues values = new ContentValues();
        values.put("filePath", path);
        // quality is pasted into the SQL text, so it must be a numeric string. hash and extName
        // are bound as arguments and, unlike most lookups in this class, are compared without
        // COLLATE NOCASE, so case must match exactly.
        String where = "hashValue =? AND extName =?  AND quality = " + quality;
        KGCommonApplication.getAppContext().getContentResolver()
                .update(ShiquContract.Songs.TABLE_URI, values, where, new String[]{hash, extName});
    }

    /**
     * 按排序方式读取本地歌曲：0 添加时间，1 文件名，2 播放次数，其余为 sorted_index
     */
    private static ArrayList<KGSong> getAudioFromKGSongsBySortType(int type) {
        // Selects local rows (type 0) that are not soft-deleted. A NULL is_delete counts as not
        // deleted, the same test countLocalKGSongs uses, so the count matches the length of the
        // list.
        StringBuilder where = new StringBuilder();
        where.append("type").append("=").append(0);
        where.append(" AND ");
        where.append("(").append("is_delete").append("=").append("0")
                .append(" OR ").append("is_delete").append(" IS ")
                .append(" NULL ").append(")");

        String order;
        switch (type) {
            case 0:
                order = "add_date DESC";
                break;
            case 1:
                order = "display_name COLLATE LOCALIZED ASC";
                break;
            case 2:
                order = "playCount DESC";
                break;
            default:
                order = "sorted_index";
                break;
        }

        Cursor c = null;
        // A query that throws leaves c null. Both branches below map a null cursor to the shared
        // empty list.
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(ShiquContract.Songs.TABLE_URI, sSongCols, where.toString(), null, order);
        } catch (Exception e) {
            c = null;
        }

        // Worked example of the rotation: if the localized order gives names ["abc", "1x", "中文",
        // "乙"], the first name starting with a character in U+4E00–U+9FA5 is at i = 2, so the
        // result is ["中文", "乙", "abc", "1x"]. If no name qualifies, the list keeps the query
        // order.
        if (type == 1) {
            ArrayList<KGSong> songs = getKGSongListForCursor(c, -1, NavPaths.localMusicPath);
            String regEx = "[\\u4E00-\\u9FA5]";
            ArrayList<KGSong> list = new ArrayList<KGSong>(0);
            // 从第一首以汉字开头的歌曲起重新排列
            for (int i = 0; i < songs.size(); i++) {
                // Only the first character of the display name is tested. Empty or null names are
                // skipped, so substring(0, 1) never runs on an empty string.
                if (!TextUtils.isEmpty(songs.get(i).getDisplayName())
                        && songs.get(i).getDisplayName().substring(0, 1).matches(regEx)) {
                    list.addAll(songs.subList(i, songs.size()));
                    list.addAll(songs.subList(0, i));
                    break;
                }
            }
            if (list.isEmpty()) {
                list.addAll(songs);
            }
            // Writes sorted_index 0..n-1 in the rotated order, one update per song in a single
            // batch, so that a later default (sorted_index) listing reproduces this order.
            updateSortIndexInSongs(list);
            return list;
        }
        // The other sort types map the cursor and rewrite sorted_index only where the stored value
        // differs from the row's position.
        return getKGSongListForCursorAndUpdateSortIndex(c);
    }

    public static ArrayList<KGSong> getAudioFromKGSongsOrderByAddDate() {
        return getAudioFromKGSongsBySortType(0);
    }

    public static ArrayList<KGSong> getAudioFromKGSongsOrderByFileName() {
        return getAudioFromKGSongsBySortType(1);
    }

    public static ArrayList<KGSong> getAudioFromKGSongsOrderByPlayTimes() {
        return getAudioFromKGSongsBySortType(2);
    }

    /**
     * Uses the same local, not-deleted filter as getAudioFromKGSongsBySortType, so the count
     * equals the length of those lists.
     */
    public static int countLocalKGSongs() {
        StringBuilder where = new StringBuilder();
        where.append("type").append("=").append(0);
        where.append(" AND ");
        where.append("(").append("is_delete").append("=").append("0");
        where.append(" OR ");
        where.append("is_delete").append(" IS ").append(" NULL").append(")");
        return count(ShiquContract.Songs.TABLE_URI, where.toString(), null);
    }

    /**
     * True when any type 0 row has this hash and extension, ignoring case, whether soft-deleted or
     * not. A null extName is bound as the text "null" through String.valueOf(Object).
     */
    public static boolean isLocalMusic(String hash, String extName) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }

        StringBuilder where = new StringBuilder();
        where.append("hashValue");
        where.append(" = ");
        where.append("?");
        where.append(" COLLATE NOCASE ");
        where.append(" AND ");
        where.append("extName");
        where.append(" = ?").append(" COLLATE NOCASE");
        where.append(" AND ");
        where.append("type");
        where.append(" = ").append("'0'").append(" COLLATE NOCASE");

        Cursor c1 = null;
        try {
            c1 = MediaQueryHelper
                    .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                            where.toString(), new String[]{hash, String.valueOf(extName)}, "type asc");

            // Only the row count matters here. A null cursor makes getCount throw a
            // NullPointerException, which the catch below turns into false.
            if (c1.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }
        return false;

    }

    /**
     * 检查指定音质的歌曲是否已下载到本地，文件不存在时转为网络歌曲
     */
    public static boolean isHasDownloaded(String hash, String extName, int quality) {
        // The quality number is concatenated into the SQL. Only rows with is_delete exactly 0
        // match, so rows whose is_delete is NULL are not found here. The first match by
        // sorted_index is the only row examined.
        if (TextUtils.isEmpty(hash)) {
            return false;
        }

        boolean result = false;

        String where = "hashValue = ? COLLATE NOCASE  AND extName = ? COLLATE NOCASE  AND quality = " + quality
                + " AND type=0 AND is_delete = 0";

        Cursor c1 = null;

        try {
            c1 = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                    ShiquContract.Songs.TABLE_URI,
                    sSongCols, where, new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (c1 != null && c1.moveToFirst()) { // if songs existed
                long id = c1.getLong(c1.getColumnIndexOrThrow("_id"));
                String path = c1.getString(c1.getColumnIndexOrThrow("filePath"));

                // A row whose file no longer exists on disk is turned into a type 1 row by
                // localToNetsong before false is returned. A read can therefore change the songs
                // and playlist-songs tables.
                if (!FileUtils.pathExists(path)) {
                    localToNetsong(id);
                    result = false;
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return result;
    }

    /**
     * 检查指定音质的歌曲是否已缓存，文件不存在时转为网络歌曲
     */
    public static boolean isHasCached(String hash, String extName, int quality) {
        // Looks only at type 1 rows with netType 2. localToNetsong resets netType to 0, so once
        // this check has demoted a row with a missing file, that row no longer matches here.
        if (TextUtils.isEmpty(hash)) {
            return false;
        }

        boolean isNullone = false;

        String where = "hashValue = ? COLLATE NOCASE  AND extName = ? COLLATE NOCASE  AND quality = " + quality
                + " AND type=1 AND netType=2";

        Cursor c1 = null;

        try {
            c1 = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                    ShiquContract.Songs.TABLE_URI,
                    sSongCols, where, new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (c1 != null && c1.moveToFirst()) { // if songs existed
                long id = c1.getLong(c1.getColumnIndexOrThrow("_id"));
                String path = c1.getString(c1.getColumnIndexOrThrow("filePath"));

                // Same missing-file handling as isHasDownloaded: the row is demoted and the method
                // reports false.
                if (!FileUtils.pathExists(path)) {
                    localToNetsong(id);
                    isNullone = false;
                } else {
                    isNullone = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return isNullone;
    }

    /**
     * Returns the first type 0 match by sorted_index, including soft-deleted rows, mapped in full
     * by getKGSongForCursor. Returns null when hash is empty, when nothing matches or when the
     * query fails.
     */
    public static KGSong getLocalKGSongByHashAndExtName(String hash, String extName) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }

        String where =
                "hashValue = ? COLLATE NOCASE  AND extName = ? COLLATE NOCASE  AND type=0";
        Cursor c1 = null;
        KGSong result = null;
        try {
            c1 = MediaQueryHelper
                    .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                            where, new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (c1 != null && c1.moveToFirst()) { // if songs existed
                result = getKGSongForCursor(c1, NavPaths.localMusicPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }
        return result;
    }

    /**
     * Sorts in place by the stored pinyin name using MusicUtils.compareNames. Unlike
     * getAudioFromKGSongsSortedByFileName, it does not fill in missing pinyin names.
     */
    public static void sortByPinyinName(ArrayList<KGSong> songs) {
        Collections.sort(songs, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return comparePinyinName((KGSong) object1, (KGSong) object2);
            }

            public int comparePinyinName(KGSong object1, KGSong object2) {
                String s1 = object1.getPinyinName();
                String s2 = object2.getPinyinName();

                return MusicUtils.compareNames(s1, s2);
            }
        });
    }

    /**
     * Sorts in place with larger getSongQuality values first. For example, qualities [1, 3, 2]
     * become [3, 2, 1]. If either element is null the comparator returns 1.
     */
    public static void sortByQuality(ArrayList<KGSong> songs) {
        Collections.sort(songs, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareByQuality((KGSong) object1, (KGSong) object2);
            }

            public int compareByQuality(KGSong object1, KGSong object2) {
                int result = 1;
                if (object1 == null || object2 == null) {
                    return result;
                }

                int quality1 = object1.getSongQuality();
                int quality2 = object2.getSongQuality();
                if (quality1 < quality2) {
                    result = 1;
                } else if (quality1 > quality2) {
                    result = -1;
                } else {
                    result = 0;
                }

                return result;
            }
        });
    }

    /**
     * Builds an array sized to getCount and always closes the cursor. Any exception discards the
     * partly filled array and returns SongConstants.EMPTY_SONGS. A null cursor returns the same
     * empty array without throwing.
     */
    public static KGSong[] getKGSongArrayForCursor(Cursor c, String source) {
        KGSong[] result = SongConstants.EMPTY_SONGS;
        if (c == null) {
            return result;
        }
        try {
            result = new KGSong[c.getCount()];
            int index = 0;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                KGSong song = new KGSong(source);
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                song.setId(id);
                song.setSysid(c.getInt(c.getColumnIndexOrThrow("sid")));
                song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
                song.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
                song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                song.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
                song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                song.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                song.setNetType(c.getInt(c.getColumnIndexOrThrow("netType")));
                song.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
                song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                song.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                // hasMV depends only on mvHashvalue being non-null, so an empty string still
                // counts as having an MV.
                song.setHasMV(song.getMvHashValue() != null);
                song.setMvTracks(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
                song.setExtName(c.getString(c.getColumnIndex("extName")));
                song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                song.setPinyinName(c.getString(c.getColumnIndexOrThrow("file_pinyin_name")));
                song.setPinyinNameSimple(c.getString(c.getColumnIndexOrThrow("file_pinyin_name_simple")));
                song.setDigitName(c.getString(c.getColumnIndexOrThrow("file_digit_name")));
                song.setDigitNameSimple(c.getString(c.getColumnIndexOrThrow("file_digit_name_simple")));
                // m4a_size is optional: it is read only when the column is present. The cast keeps
                // only the low 32 bits of the stored long.
                int m4aSizeIdx = c.getColumnIndex("m4a_size");
                if (m4aSizeIdx != -1) {
                    song.setM4aSize((int) c.getLong(m4aSizeIdx));
                }
                song.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
                song.setHash_320(c.getString(c.getColumnIndexOrThrow("hash_320")));
                song.setSize_320(c.getInt(c.getColumnIndexOrThrow("size_320")));
                song.setSongQuality(c.getInt(c.getColumnIndexOrThrow("quality")));
                song.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
                song.setSqSize(c.getInt(c.getColumnIndexOrThrow("sq_size")));
                song.setAddtime(c.getLong(c.getColumnIndexOrThrow("add_date")));

                result[index++] = song;

                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = SongConstants.EMPTY_SONGS;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Ids of zero or less are rejected before any query. The id is put into the record URI, so no
     * selection string is needed.
     */
    public static KGSong getKGSongById(long id, String source) {
        if (id <= 0) { // if id is error on song, direct return null
            return null;
        }

        KGSong result = null;

        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver().query(
                    ShiquContract.appendRecordPath(ShiquContract.Songs.CONTENT_URI, id), sSongCols, null,
                    null, "sorted_index");
            if (c != null && c.moveToFirst()) { // if songs existed
                result = getKGSongForCursor(c, source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Both hash and extension are required. Rows of any type match, and ordering by type returns a
     * type 0 row before a type 1 row when both exist.
     */
    public static KGSong getKGSongByHashExtName(String hash, String extName) {
        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(extName)) {
            return null;
        }

        KGSong result = null;

        StringBuilder where = new StringBuilder();
        where.append("hashValue = ? COLLATE NOCASE ");

        where.append(" AND ");
        where.append("extName = ? COLLATE NOCASE ");

        Cursor c = null;
        try {
            c = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                    ShiquContract.Songs.TABLE_URI, sSongCols,
                    where.toString(), new String[]{hash, extName}, "type");
            if (c != null && c.moveToFirst()) {
                result = getKGSongForCursor(c, "未知来源");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * The caller's selection string is used as is, with no bound arguments. The first row by
     * sorted_index is returned, or null.
     */
    public static KGSong getKGSongByWhere(String where, String source) {

        KGSong result = null;

        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(ShiquContract.Songs.TABLE_URI, sSongCols, where, null, "sorted_index");
            if (c != null && c.moveToFirst()) {
                result = getKGSongForCursor(c, source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Hard-deletes every row whose stored path equals path exactly and returns the provider's row
     * count.
     */
    public static int removeAudioFromKGSongsByPath(String path) {
        return KGCommonApplication.getAppContext().getContentResolver()
                .delete(ShiquContract.Songs.TABLE_URI, "filePath =?", new String[]{path});
    }

    /**
     * Order of steps: load the row, delete its file, demote the row with localToNetsong (which
     * blanks its filePath), then delete by the path saved earlier. Because the demoted row's path
     * is now "", that delete removes only other rows that still hold the old path.
     */
    public static int deleteAudioFromKGSongsAndFileById(long id, int fileType) {
        int result = 0;

        KGSong kgSong = getKGSongById(id, "未知来源");
        if (kgSong != null) {
            String filePath = kgSong.getFilePath();
            DebugLog.logEqDatetime("deleteAudioFromKGSongsAndFileById : " + filePath);
            FileUtils.deletePathTracked(filePath, fileType);
            localToNetsong(id);
            removeAudioFromKGSongsByPath(kgSong.getFilePath());
            // Returns 1 whenever the row existed. The outcome of the file deletion and of the row
            // deletion is not checked.
            result = 1;
        }

        return result;
    }

    /**
     * Looks up an existing row with this hash and extension (any type, first by sorted_index). It
     * returns only _id, type and the two pinyin columns, which is the shape insertAndGetKGSong
     * expects. Returns null when hash is empty, when nothing matches or when the query fails.
     */
    public static ContentValues getNetAudioInserted(String hash, String extName) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }

        ContentValues result = null;

        StringBuilder where = new StringBuilder();
        where.append("hashValue");
        where.append(" = ");
        where.append("?");
        where.append(" COLLATE NOCASE ");
        where.append(" AND ");
        where.append("extName");
        where.append(" = ?").append(" COLLATE NOCASE");

        Cursor c1 = null;
        try {
            c1 = MediaQueryHelper
                    .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI,
                            new String[]{"_id", "type", "file_pinyin_name", "file_pinyin_name_simple"},
                            where.toString(), new String[]{hash, String.valueOf(extName)}, "sorted_index");

            if (c1 != null && c1.moveToFirst()) {
                result = new ContentValues();
                result.put("_id", c1.getLong(c1.getColumnIndexOrThrow("_id")));
                result.put("type", c1.getInt(c1.getColumnIndexOrThrow("type")));
                result.put("file_pinyin_name", c1.getString(c1.getColumnIndexOrThrow("file_pinyin_name")));
                result.put("file_pinyin_name_simple",
                        c1.getString(c1.getColumnIndexOrThrow("file_pinyin_name_simple")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return result;

    }

    /**
     * Same shape as getNetAudioInserted, but ordered by type, so an existing type 0 row is
     * preferred over a type 1 row.
     */
    public static ContentValues getCloudMusicInserted(String hash, String extName) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }

        ContentValues result = null;

        StringBuilder where = new StringBuilder();
        where.append("hashValue");
        where.append(" = ");
        where.append("?");
        where.append(" COLLATE NOCASE ");
        where.append(" AND ");
        where.append("extName");
        where.append(" = ?").append(" COLLATE NOCASE");

        Cursor c1 = null;
        try {
            c1 = MediaQueryHelper
                    .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI,
                            new String[]{"_id", "type", "file_pinyin_name", "file_pinyin_name_simple"},
                            where.toString(), new String[]{hash, String.valueOf(extName)}, "type asc");
            if (c1 != null && c1.moveToFirst()) {
                result = new ContentValues();
                result.put("_id", c1.getLong(c1.getColumnIndexOrThrow("_id")));
                result.put("type", c1.getInt(c1.getColumnIndexOrThrow("type")));
                result.put("file_pinyin_name", c1.getString(c1.getColumnIndexOrThrow("file_pinyin_name")));
                result.put("file_pinyin_name_simple",
                        c1.getString(c1.getColumnIndexOrThrow("file_pinyin_name_simple")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return result;

    }

    /**
     * Returns the _id of the first match ordered by type, so type 0 comes first, or -1 when hash
     * is empty, nothing matches or the query throws.
     */
    public static long isCloudMusicInserted(String hash, String extName) {
        if (TextUtils.isEmpty(hash)) {
            return -1;
        }

        long result = -1;

        StringBuilder where = new StringBuilder();
        where.append("hashValue");
        where.append(" = ");
        where.append("?");
        where.append(" COLLATE NOCASE ");
        where.append(" AND ");
        where.append("extName");
        where.append(" = ?").append(" COLLATE NOCASE");

        Cursor c1 = null;
        try {
            c1 = MediaQueryHelper
                    .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                            where.toString(), new String[]{hash, String.valueOf(extName)}, "type asc");
            if (c1 != null && c1.moveToFirst()) {
                result = c1.getLong(c1.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return result;
    }

    /**
     * Never writes to the database. It returns either values that describe an existing row (with
     * _id set) or a complete set of values for a new type 1 row that the caller has to insert.
     */
    public static ContentValues insertAndGetKGSong(KGSong song) {
        if (song == null) {
            return null;
        }

        ContentValues result = null;

        String hash = song.getHashValue();
        String extName = song.getExtName();
        int quality = song.getSongQuality();
        long songPoolId = BackgroundServiceUtil.findSongPoolId(hash, extName, quality);
        // A negative pool id means the pool has no entry, so the songs table is searched: cloud
        // songs through getCloudMusicInserted and others through getNetAudioInserted.
        if (songPoolId < 0) {
            if (song.isCloud()) {
                result = getCloudMusicInserted(hash, extName);
            } else {
                result = getNetAudioInserted(hash, extName);
            }
        } else if (songPoolId > 0) {
            boolean isLocal = isLocalMusic(hash, extName);

            result = new ContentValues();
            result.put("_id", songPoolId);
            result.put("type", (isLocal ? 0 : 1));

            // Element 0 of the segments goes to file_pinyin_name and element 1 to
            // file_pinyin_name_simple. Each is then turned into digits by toT9Digits for the two
            // digit-name columns.
            String[] pinyin = ChineseTextUtils.toPinyinSegments(song.getDisplayName());
            result.put("file_pinyin_name", pinyin[0]);
            result.put("file_pinyin_name_simple", pinyin[1]);
            String digit = ChineseTextUtils.toT9Digits(pinyin[0].toCharArray());
            String digitSimple = ChineseTextUtils.toT9Digits(pinyin[1].toCharArray());
            result.put("file_digit_name", digit);
            result.put("file_digit_name_simple", digitSimple);
        }

        // Reached when the lookup found nothing or the pool id was 0. These values carry no _id,
        // and unlike insertKGSong they leave out m4a_hash, hash_320 and size_320.
        if (result == null) {
            ContentValues values = new ContentValues();
            values.put("type", 1);
            values.put("hashValue", hash);
            values.put("size", song.getSize());
            values.put("bitrate", song.getBitrate());
            values.put("extName", extName);
            values.put("duration", song.getDuration());
            values.put("display_name", song.getDisplayName());
            values.put("artistName", song.getArtistName());
            values.put("trackName", song.getTrackName());
            values.put("netType", song.getNetType());
            values.put("mvHashvalue", song.getMvHashValue());
            values.put("mvtrack", song.getMvTracks());
            values.put("mvtype", song.getMvType());

            values.put("error", 0);
            values.put("playCount", 0);

            values.put("filePath", song.getFilePath());
            values.put("quality", song.getSongQuality());

            DebugLog.logDebug("test", "M4A_SIZE=" + song.getM4aSize());
            values.put("m4a_size", song.getM4aSize());

            String[] pinyin = ChineseTextUtils.toPinyinSegments(song.getDisplayName());
            values.put("file_pinyin_name", pinyin[0]);
            values.put("file_pinyin_name_simple", pinyin[1]);
            String digit = ChineseTextUtils.toT9Digits(pinyin[0].toCharArray());
            String digitSimple = ChineseTextUtils.toT9Digits(pinyin[1].toCharArray());
            values.put("file_digit_name", digit);
            values.put("file_digit_name_simple", digitSimple);
            values.put("sq_hash", song.getSqHash());
            values.put("sq_size", song.getSqSize());
            result = values;
        }

        return result;

    }


    /**
     * A type 0 song returns its own id with no database access. Otherwise the result is the
     * existing row id or the id of a newly inserted row, or -1 when the song is null or the insert
     * returns no URI.
     */
    public static long insertKGSong(KGSong song) {
        if (song == null) {
            return -1;
        }

        long result = -1;

        if (song.getType() == 0) {
            result = song.getId();
        } else {
            String hash = song.getHashValue();
            String extName = song.getExtName();
            int quality = song.getSongQuality();
            long songPoolId = BackgroundServiceUtil.findSongPoolId(hash, extName, quality);

            // A negative pool id triggers a search of the songs table. Any other pool id,
            // including 0, is used directly, and a value of 0 then leads to an insert in the next
            // block.
            if (songPoolId < 0) {
                if (song.isCloud() == true) {
                    result = isCloudMusicInserted(hash, extName);
                } else {
                    result = isNetAudioInserted(hash, extName);
                }
            } else {
                result = songPoolId;
            }

            if (result <= 0) {
                ContentValues values = new ContentValues();
                values.put("type", 1);
                values.put("hashValue", hash);
                values.put("size", song.getSize());
                values.put("bitrate", song.getBitrate());
                values.put("extName", extName);
                values.put("duration", song.getDuration());
                values.put("display_name", song.getDisplayName());

                String artistname = song.getArtistName();
                // A non-empty artist matched from the display name replaces the song's own artist
                // name before the insert.
                String tempMatchArtist = ArtistMatcher.getInstance(KGCommonApplication.getAppContext())
                        .matchArtist(song.getDisplayName());
                if (!TextUtils.isEmpty(tempMatchArtist)) {
                    artistname = tempMatchArtist;
                }

                values.put("artistName", artistname);

                values.put("trackName", song.getTrackName());
                values.put("netType", song.getNetType());
                values.put("mvHashvalue", song.getMvHashValue());
                values.put("mvtrack", song.getMvTracks());
                values.put("mvtype", song.getMvType());

                values.put("error", 0);
                values.put("playCount", 0);

                values.put("filePath", song.getFilePath());
                values.put("m4a_size", song.getM4aSize());
                values.put("m4a_hash", song.getM4aHash());
                values.put("hash_320", song.getHash_320());
                values.put("size_320", song.getSize_320());
                values.put("quality", song.getSongQuality());
                values.put("sq_hash", song.getSqHash());
                values.put("sq_size", song.getSqSize());
                Uri uri = KGCommonApplication.getAppContext().getContentResolver()
                        .insert(ShiquContract.Songs.TABLE_URI, values);

                if (uri != null) {
                    // ContentUris.parseId reads the new row id from the last path segment of the
                    // returned URI.
                    result = ContentUris.parseId(uri);
                } else {
                    result = -1;
                }
            }
        }

        return result;

    }

    /**
     * Demotes a row to type 1 with no file: the id and album/artist fields are cleared, both paths
     * are blanked, netType is set to 0 and the row is marked not deleted. The same values go first
     * to playlist-song rows with songid equal to localid, then to the songs row with that _id.
     */
    public static void localToNetsong(long localid) {
        // update local music to online
        // music information
        // reset media ownership,and clear the local file fields
        ContentValues cv = new ContentValues();
        cv.put("sid", 0);
        cv.put("type", 1);
        cv.put("album_id", 0);
        cv.put("albumName", "");
        cv.put("artist_id", 0);
        cv.put("filePath", "");
        cv.put("parentPath", "");
        cv.put("netType", 0);
        // The boolean false is stored as 0, so later checks of is_delete = 0 match this row.
        cv.put("is_delete", false);

        String songs = "_id = " + localid;
        String playlistSongs = "songid = " + localid;
        KGCommonApplication.getAppContext().getContentResolver()
                .update(ShiquContract.PlaylistSongs.TABLE_URI, cv, playlistSongs, null);
        KGCommonApplication.getAppContext().getContentResolver()
                .update(ShiquContract.Songs.TABLE_URI, cv, songs, null);
    }

    /**
     * Targets a different URI from the rest of the class and matches on the song's file id, not on
     * a songs-table _id.
     */
    public static int updateMVHash(LocalMusic song) {
        ContentValues values = new ContentValues();
        values.put("mvHashvalue", song.getMvHashValue());
        values.put("mv_match_time", Long.valueOf(song.getMvMatchTime()));
        return KGCommonApplication.getAppContext().getContentResolver()
                .update(KugouSongsContract.songsPathUri, values, "_id=?",
                        new String[]{String.valueOf(song.getFileId())});
    }

    /*
     * 检查网络歌曲在songs表里是否存在，存在返回songid，否则返回-1
     */
    public static long isNetAudioInserted(String hash, String extName) {
        if (TextUtils.isEmpty(hash)) {
            return -1;
        }

        long result = -1;

        StringBuilder where = new StringBuilder();
        where.append("hashValue");
        where.append(" = ");
        where.append("?");
        where.append(" COLLATE NOCASE ");
        where.append(" AND ");
        where.append("extName");
        where.append(" = ?").append(" COLLATE NOCASE");

        Cursor c1 = null;
        try {
            // Rows of any type match. The first one by sorted_index gives the id, and a failed
            // query returns -1.
            c1 = MediaQueryHelper
                    .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                            where.toString(), new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (c1 != null && c1.moveToFirst()) {
                result = c1.getLong(c1.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }

        return result;

    }

    /*
     * 将下载完成的网络歌曲写为本地歌曲，并同步更新歌单中的对应歌曲
     */
    public static long createKGSongByNet(String hash, String extName, String fileName, String title,
                                         String album, String artist, int duration, int size, int bitrate, String filePath, int quality) {

        // Returns -1 without writing when the file name or path is empty. Any later exception is
        // swallowed, and whatever songId was reached is returned, so a partial update can go
        // unreported.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
            return -1;
        }
        long songId = -1;

        // The existence check accepts rows of any type, but the update branch below only changes
        // type 1 rows. An existing type 0 row therefore gets a positive songId with no update
        // applied.
        songId = isNetAudioInserted(hash, extName);

        try {
            float sortedIndex = 0;
            sortedIndex = getMinSortedIndex();
            ContentValues values = new ContentValues();
            // Splits "artist - title.ext". For "Adele - Hello.mp3", " - " is at index 5 and the
            // last dot at 13, so the title is substring(8, 13) = "Hello" and the artist is
            // substring(0, 5) = "Adele". Without " - ", a bare "-" with length 1 is used, so
            // "Adele-Hello.mp3" gives "Hello" from substring(6, 11).
            int getIndexArtis = fileName.indexOf(" - ");
            int nEnd = fileName.lastIndexOf(".");

            int len = 3;
            if (getIndexArtis == -1) {
                getIndexArtis = fileName.indexOf("-");
                len = 1;
            }

            String tempDisplayName = "";
            // A name with no dot, or whose only dot is at index 0, sets neither display_name nor
            // extName, and the pinyin fields are then computed from "".
            if (nEnd > 0) {
                tempDisplayName = fileName.substring(0, nEnd);
                String tempExtName = fileName.substring(nEnd + 1, fileName.length());
                values.put("display_name", tempDisplayName);
                values.put("extName", tempExtName);
                // ContentValues keeps one value per key, so the integer put under the same key
                // near the end of this block replaces this text value.
                values.put("quality", tempExtName);
            }

            title = StringUtils.normalizeText(title);
            // A title that is empty, invalid or "<unknown>" is taken from the file name. If the
            // name cannot be split, the whole file name, extension included, becomes the title.
            if (TextUtils.isEmpty(title) || StringUtils.isInvalidText(title) || "<unknown>".equals(title)) {
                if (getIndexArtis > 0 && nEnd > getIndexArtis) {
                    // 0~getIndex_artis-1 歌手名
                    // getIndex_artis+3~nEnd-1 歌名
                    title = fileName.substring(getIndexArtis + len, nEnd).trim();
                } else {
                    title = fileName;
                }
            }
            values.put("trackName", title);

            values.put("albumName", album);

            artist = StringUtils.normalizeText(artist);
            if ((TextUtils.isEmpty(artist) || StringUtils.isInvalidText(artist) || "<unknown>"
                    .equals(artist))) {
                if (getIndexArtis > 0 && nEnd > getIndexArtis) {
                    artist = fileName.substring(0, getIndexArtis).trim();
                }
            }

            values.put("artistName", artist);
            values.put("duration", duration);
            // Which size column is written depends on the extName argument, not on the extension
            // parsed from fileName.
            if ("m4a".equalsIgnoreCase(extName)) {
                values.put("m4a_size", size);
            } else {
                values.put("size", size);
            }
            values.put("bitrate", bitrate);
            values.put("filePath", filePath);
            String parentPath = StringUtils.getParentPath(filePath);
            values.put("parentPath", parentPath);
            values.put("mime_type", MimeTypeUtils.getMimeType(filePath));

            values.put("type", 0);

            long addTime = System.currentTimeMillis();
            values.put("add_date", addTime);

            values.put("playCount", 0);

            // The new row gets one less than the current minimum sorted_index of local,
            // not-deleted rows, so it sorts first. For example, a minimum of 0, or an empty table,
            // gives -1.
            sortedIndex--;
            values.put("sorted_index", (int) sortedIndex);

            values.put("netType", 3);

            values.put("hashValue", hash);

            values.put("is_delete", false);
            String[] pinyin = ChineseTextUtils.toPinyinSegments(tempDisplayName);
            values.put("file_pinyin_name", pinyin[0]);
            values.put("file_pinyin_name_simple", pinyin[1]);
            String digit = ChineseTextUtils.toT9Digits(pinyin[0].toCharArray());
            String digitSimple = ChineseTextUtils.toT9Digits(pinyin[1].toCharArray());
            values.put("file_digit_name", digit);
            values.put("file_digit_name_simple", digitSimple);
            values.put("quality", quality);

            // Converts every type 1 row with this hash and extension, ignoring case, in place
            // instead of inserting a second row.
            if (songId > 0) {
                String where = "hashValue = ?  COLLATE NOCASE " + " AND " + "extName" + " =?"
                        + " COLLATE NOCASE " + " AND " + "type" + "=" + 1;
                KGCommonApplication.getAppContext().getContentResolver()
                        .update(ShiquContract.Songs.TABLE_URI, values, where,
                                new String[]{hash, String.valueOf(extName)});
            } else {
                // When the insert returns no URI, songId stays -1, but the playlist updates below
                // still run with that value.
                Uri uri = KGCommonApplication.getAppContext().getContentResolver()
                        .insert(ShiquContract.Songs.TABLE_URI, values);
                if (uri != null) {
                    songId = ContentUris.parseId(uri);
                }
            }

            // The same values are reused for playlist-song rows. sorted_index is not carried over,
            // and songid links each playlist row to the songs row.
            values.remove("sorted_index");
            values.put("songid", songId);
            // Moves hash and size into the columns for this quality. HIGHEST moves the hash to
            // hash_320 and the size to size_320; SUPER moves them to sq_hash and sq_size; LOW
            // keeps only m4a_size; HIGH keeps only size. Any other quality keeps the values as
            // built.
            if (quality == SongQuality.QUALITY_HIGHEST.getValue()) {
                values.remove("hashValue");
                values.put("hash_320", hash);

                values.remove("size");
                values.remove("m4a_size");
                values.put("size_320", size);
            } else if (quality == SongQuality.QUALITY_SUPER.getValue()) {
                values.remove("hashValue");
                values.remove("size");
                values.put("sq_hash", hash);

                values.remove("size");
                values.remove("m4a_size");
                values.put("sq_size", size);
            } else if (quality == SongQuality.QUALITY_LOW.getValue()) {
                values.remove("size");
                values.remove("m4a_size");
                values.put("m4a_size", size);
            } else if (quality == SongQuality.QUALITY_HIGH.getValue()) {
                values.remove("size");
                values.remove("m4a_size");
                values.put("size", size);
            }

            // Updates playlist rows outside playlist 2 that match the hash in any of the three
            // hash columns, provided the row's quality is at most the new one, or the row is type
            // 1, or it has an empty or NULL path.
            String playlistWhere = "quality <= " + quality;
            KGCommonApplication.getAppContext().getContentResolver().update(
                    ShiquContract.PlaylistSongs.TABLE_URI, values,
                    "playlistid <> 2 AND "
                            + "( hashValue=? COLLATE NOCASE "
                            + " OR hash_320=? COLLATE NOCASE "
                            + " OR sq_hash=? COLLATE NOCASE "
                            + ") "
                            + " AND "
                            + " ( " + playlistWhere + " OR type = 1 "
                            + " OR filePath = '' " + " OR filePath IS NULL " + ") ",
                    new String[]{hash, hash, hash});

            // Playlist 2 rows are updated only when their quality exactly equals the downloaded
            // quality, which is bound as a string.
            StringBuilder onlinePlaylistWhere = new StringBuilder();
            onlinePlaylistWhere.append("quality=? COLLATE NOCASE ");
            onlinePlaylistWhere.append(" AND playlistid == 2");

            onlinePlaylistWhere.append(" AND ");

            onlinePlaylistWhere.append(" ( ");
            onlinePlaylistWhere.append("hashValue=? COLLATE NOCASE ");
            onlinePlaylistWhere.append(" OR hash_320=? COLLATE NOCASE ");
            onlinePlaylistWhere.append(" OR sq_hash=? COLLATE NOCASE ");
            onlinePlaylistWhere.append(" ) ");
            KGCommonApplication.getAppContext().getContentResolver().update(
                    ShiquContract.PlaylistSongs.TABLE_URI, values,
                    onlinePlaylistWhere.toString(),
                    new String[]{String.valueOf(quality), hash, hash, hash});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return songId;

    }


    /**
     * select min sorted_index
     *
     * @return float minNumber
     */
    public static float getMinSortedIndex() {
        // Stays 0 when the query fails or returns no row. The whole SELECT statement is passed as
        // the selection to ShiquContract.BASE_URI with a null projection.
        float min = 0;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("MIN(").append("kugou_songs" + ".[")
                .append("sorted_index").append("])");
        sql.append(" FROM ").append("kugou_songs");
        sql.append(" WHERE ");
        sql.append("type" + "=" + 0);
        sql.append(" AND ");
        sql.append("(").append("is_delete" + "=" + 0)
                .append(" OR ").append("is_delete").append(" IS ")
                .append(" NULL ").append(")");


        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(ShiquContract.BASE_URI, null, sql.toString(), null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                min = c.getFloat(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return min;
    }



    /**
     * Like the three-argument overload but ignores quality and is_delete, and it queries through
     * this class's query helper. A first match whose file is missing is demoted and reported as
     * false.
     */
    public static boolean isHasDownloaded(String hash, String extName) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }

        boolean result = false;

        String where = "hashValue = ? COLLATE NOCASE  AND extName = ? COLLATE NOCASE  AND type=0";

        Cursor c = null;
        try {
            c = query(ShiquContract.Songs.TABLE_URI, sSongCols, where,
                    new String[]{hash, String.valueOf(extName)}, "sorted_index");
            if (c != null && c.moveToFirst()) { // if songs existed
                long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                String path = c.getString(c.getColumnIndexOrThrow("filePath"));

                if (!FileUtils.pathExists(path)) {
                    localToNetsong(id);
                    result = false;
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }


    /**
     * Builds, without writing, the values for a local type 0 row describing a scanned file. It
     * queries the minimum sorted_index on every call, so each new row sorts before all existing
     * local rows.
     */
    public static ContentValues assembleKGSongValues(String fileName, String title, String album,
                                                     String artist, int duration, int size, int bitrate, String filePath) {

        float sortedIndex = 0;
        sortedIndex = getMinSortedIndex();
        ContentValues values = new ContentValues();
        int getIndex_artis = fileName.indexOf(" - ");
        int nEnd = fileName.lastIndexOf(".");

        int len = 3;
        if (getIndex_artis == -1) {
            getIndex_artis = fileName.indexOf("-");
            len = 1;
        }

        String tempDisplayName = "";
        if (nEnd > 0) {// if name contains ".", the part before it is the
            // display name and the part after it the extension
            tempDisplayName = fileName.substring(0, nEnd);
            String tempExtName = fileName.substring(nEnd + 1, fileName.length());
            values.put("display_name", tempDisplayName);
            values.put("extName", tempExtName);
            values.put("quality",
                    MusicUtils.getQualityForBitrate(bitrate, tempExtName));
        }

        title = StringUtils.normalizeText(title);

        // Unlike createKGSongByNet, invalid text is not tested here, and an unsplittable name
        // falls back to the name without its extension before falling back to the whole name.
        if (TextUtils.isEmpty(title) || "<unknown>".equals(title)) {
            if (getIndex_artis > 0 && nEnd > getIndex_artis) {
                // 0~getIndex_artis-1 歌手名
                // getIndex_artis+3~nEnd-1 歌名
                title = fileName.substring(getIndex_artis + len, nEnd).trim();
            } else if (nEnd > 0) {
                title = fileName.substring(0, nEnd);
            } else {
                title = fileName;
            }

        }

        values.put("trackName", title);

        values.put("albumName", album);

        artist = StringUtils.normalizeText(artist);
        if ((TextUtils.isEmpty(artist) || "<unknown>".equals(artist))) {
            if (getIndex_artis > 0 && nEnd > getIndex_artis) {
                artist = fileName.substring(0, getIndex_artis).trim();
            }
        }

        values.put("artistName", artist);
        values.put("duration", duration);
        values.put("bitrate", bitrate);
        values.put("filePath", filePath);
        String parentPath = AppInfoUtils.getParentPath(filePath);
        values.put("parentPath", parentPath);
        values.put("mime_type", MimeTypeUtils.getMimeType(filePath));

        values.put("type", 0);

        long addTime = System.currentTimeMillis();
        values.put("add_date", addTime);

        values.put("playCount", 0);

        sortedIndex--;
        values.put("sorted_index", (int) sortedIndex);
        String[] pinyin = ChineseTextUtils.toPinyinSegments(tempDisplayName);
        values.put("file_pinyin_name", pinyin[0]);
        values.put("file_pinyin_name_simple", pinyin[1]);
        String digit = ChineseTextUtils.toT9Digits(pinyin[0].toCharArray());
        String digitSimple = ChineseTextUtils.toT9Digits(pinyin[1].toCharArray());
        values.put("file_digit_name", digit);
        values.put("file_digit_name_simple", digitSimple);
        // The extension test ignores case. Only .m4a files get a hashValue, read from the file's
        // tag, and their size goes to m4a_size; other formats get no hash and store their size in
        // size.
        if (fileName.toLowerCase().endsWith(".m4a")) {
            String hash = FileUtils.readHashTag(filePath);
            values.put("hashValue", hash);
            values.put("m4a_size", size);
        } else {
            values.put("size", size);
        }
        values.put("is_delete", false);
        return values;
    }

    /**
     * update song hash by id
     *
     * @param id
     * @param hash
     * @return
     */
    public static int updateHashvalueFromKGSongs(long id, String hash) {
        int result = 0;

        // An empty hash returns 0 without an update. Otherwise the result is the provider's count
        // of updated rows for this id.
        if (TextUtils.isEmpty(hash)) {
            return result;
        }

        Uri uri = ShiquContract.appendRecordPath(ShiquContract.Songs.CONTENT_URI, id);
        ContentValues cv = new ContentValues();
        cv.put("hashValue", hash);

        result = KGCommonApplication.getAppContext().getContentResolver().update(uri, cv, null, null);

        return result;

    }

    /**
     * Adds one update operation to the caller's list without applying it. The caller has to pass
     * the list to a batch apply. Nothing is added for an empty hash.
     */
    public static void updateHashvalueFromKGSongs(long id, String hash,
                                                  ArrayList<ContentProviderOperation> ops) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        Uri uri = ShiquContract.appendRecordPath(ShiquContract.Songs.CONTENT_URI, id);
        ContentValues cv = new ContentValues();
        cv.put("hashValue", hash);

        ops.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());

    }

    /**
     * Looks for a row whose hashValue equals any of the song's base, m4a, 320 or SQ hashes and
     * that is type 0 or has netType 1, 2 or 5. For a song with hash "A" and SQ hash "S" and no
     * others, the selection is "(hashValue = ? OR hashValue = ?) AND (...)" with arguments ["A",
     * "S"].
     */
    public static long getDownloadedOrCacheSongId(KGSong song) {
        if (song == null) {
            return -1;
        }

        long result = -1;

        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        where.append("(");

        where.append("hashValue = ? COLLATE NOCASE ");
        // The first placeholder is always in the SQL, so a missing base hash is still bound, as an
        // empty string, to keep the argument count equal to the number of placeholders.
        args.add(TextUtils.isEmpty(song.getHashValue()) ? "" : song.getHashValue());
        if (!TextUtils.isEmpty(song.getM4aHash())) {
            where.append(" OR hashValue = ? COLLATE NOCASE ");
            args.add(song.getM4aHash());
        }

        if (!TextUtils.isEmpty(song.getHash_320())) {
            where.append(" OR hashValue = ? COLLATE NOCASE ");
            args.add(song.getHash_320());
        }

        if (!TextUtils.isEmpty(song.getSqHash())) {
            where.append(" OR hashValue = ? COLLATE NOCASE ");
            args.add(song.getSqHash());
        }


        where.append(") ");
        where.append("AND (");
        where.append("type = 0");
        where.append(" OR ");
        where.append("netType = 2");
        where.append(" OR ");
        where.append("netType = 1");
        where.append(" OR ");
        where.append("netType = 5");
        where.append(") ");
        Cursor c = null;
        try {
            c = MediaQueryHelper
                    .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                            where.toString(), args.toArray(new String[args.size()]), "type");
            // Rows are ordered by type, so a type 0 match is looked at first. Only that first row
            // is examined.
            if (c != null && c.moveToFirst()) { // if songs existed
                result = c.getLong(c.getColumnIndexOrThrow("_id"));
                String path = c.getString(c.getColumnIndexOrThrow("filePath"));

                // If the first match's file is missing, the row is demoted and -1 is returned
                // without trying the other matches.
                if (!FileUtils.pathExists(path)) {
                    localToNetsong(result);
                    result = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;

    }

    /**
     * get the local song list ordered by pinyin name
     *
     * @return list song @ ArrayList
     */
    public static ArrayList<KGSong> getAudioFromKGSongs() {
        StringBuilder where = new StringBuilder();
        where.append("type" + "=" + 0);
        where.append(" AND ");
        where.append("(").append("is_delete" + "=" + 0)
                .append(" OR ").append("is_delete").append(" IS ")
                .append(" NULL ").append(")");

        // This query is not wrapped in try/catch, so an exception from the provider reaches the
        // caller. A null cursor still gives the shared empty list.
        Cursor c = KGCommonApplication.getAppContext().getContentResolver()
                .query(ShiquContract.Songs.TABLE_URI, sSongCols, where.toString(), null, "file_pinyin_name");

        return getKGSongListForCursor(c, 0, NavPaths.localMusicPath);
    }

    /**
     * Maps every row and closes the cursor. The pinyin, digit, m4a_size and size_320 columns are
     * optional, so narrower projections work as long as the columns read with
     * getColumnIndexOrThrow are present. Any exception returns the shared empty list.
     */
    public static ArrayList<KGSong> getKGSongListForCursor(Cursor c, int playlistId, String source) {
        ArrayList<KGSong> result = sEmptyKGSongList;
        if (c == null) {
            return result;
        }
        try {
            result = new ArrayList<KGSong>(c.getCount());
            c.moveToFirst();
            while (!c.isAfterLast()) {
                KGSong song = new KGSong(source);
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                song.setId(id);
                song.setSysid(c.getInt(c.getColumnIndexOrThrow("sid")));
                song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
                song.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
                song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                song.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
                song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                int hash320ColumnIndex = c.getColumnIndexOrThrow("hash_320");
                if (hash320ColumnIndex > 0) {
                    song.setHash_320(c.getString(c.getColumnIndexOrThrow("hash_320")));
                }
                song.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                song.setNetType(c.getInt(c.getColumnIndexOrThrow("netType")));
                song.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
                song.setExtName(c.getString(c.getColumnIndex("extName")));
                song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                int m4aSizeIdx = c.getColumnIndex("m4a_size");
                if (m4aSizeIdx != -1) {
                    song.setM4aSize((int) c.getLong(m4aSizeIdx));
                }
                song.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                song.setHasMV(song.getMvHashValue() != null);
                song.setMvTracks(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
                song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                // Each song is stamped with the caller's playlist id: -1 or 0 in the callers in
                // this class.
                song.setPlaylistId(playlistId);
                int pinyinIdx = c.getColumnIndex("file_pinyin_name");
                if (pinyinIdx != -1) {
                    song.setPinyinName(c.getString(pinyinIdx));
                }
                int pinyinSimpleIdx = c.getColumnIndex("file_pinyin_name_simple");
                if (pinyinIdx != -1) {
                    song.setPinyinNameSimple(c.getString(pinyinSimpleIdx));
                }
                int digitIdx = c.getColumnIndex("file_digit_name");
                if (digitIdx != -1) {
                    song.setDigitName(c.getString(digitIdx));
                }
                int digitSimleIdx = c.getColumnIndex("file_digit_name_simple");
                if (digitSimleIdx != -1) {
                    song.setDigitNameSimple(c.getString(digitSimleIdx));
                }
                song.setSqHash(c.getString(c.getColumnIndex("sq_hash")));
                song.setSqSize(c.getInt(c.getColumnIndex("sq_size")));
                song.setSongQuality(c.getInt(c.getColumnIndexOrThrow("quality")));
                int size320ColumnIndex = c.getColumnIndex("size_320");
                if (size320ColumnIndex != -1) {
                    song.setSize_320((int) c.getLong(size320ColumnIndex));
                }
                result.add(song);

                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = sEmptyKGSongList;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Reads only _id, hashValue and extName, which is enough for the duplicate matching in
     * insertKGSongs. It closes the cursor and returns the shared empty list on null input or
     * failure.
     */
    public static ArrayList<KGSong> getSimpleKGSongListForCursor(Cursor c, String source) {
        ArrayList<KGSong> result = sEmptyKGSongList;
        if (c == null) {
            return result;
        }

        try {
            result = new ArrayList<KGSong>(c.getCount());
            c.moveToFirst();
            while (!c.isAfterLast()) {
                KGSong song = new KGSong(source);
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                song.setId(id);
                song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                song.setExtName(c.getString(c.getColumnIndex("extName")));
                result.add(song);

                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = sEmptyKGSongList;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Null or empty input returns the empty array without a query. The result follows pinyin
     * order, not the order of ids, and ids with no row are left out.
     */
    public static KGSong[] queryAudiosFromKGSongByIds(long[] ids, String source) {
        if (ids == null || ids.length <= 0) {
            return SongConstants.EMPTY_SONGS;
        }

        // Builds an IN list: ids {4, 9} give "(4,9," and, after the trailing comma is removed and
        // ")" appended, "(4,9)".
        StringBuilder idWhere = new StringBuilder();
        idWhere.append("(");
        for (int i = 0; i < ids.length; i++) {
            idWhere.append(ids[i]).append(",");
        }
        idWhere.deleteCharAt(idWhere.length() - 1);
        idWhere.append(")");

        String where = "_id" + " in " + idWhere.toString();

        Cursor c = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                ShiquContract.Songs.TABLE_URI, sSongCols, where, null, "file_pinyin_name");
        if (c != null) {
            return getKGSongArrayForCursor(c, source);
        }
        return SongConstants.EMPTY_SONGS;
    }

    /**
     * True when at least one row was updated. The id is concatenated into the selection.
     */
    public static boolean updateKGSongNetType(long id, int netType) {
        String where = "_id" + " =  " + id;
        ContentValues cv = new ContentValues();

        cv.put("netType", netType);
        int row = KGCommonApplication.getAppContext().getContentResolver()
                .update(ShiquContract.Songs.TABLE_URI, cv, where, null);
        return row > 0;
    }

    /**
     * mark the song as deleted in kgsongs
     *
     * @param id
     */
    public static int removeAudioFromKGSongs(long id) {
        // A soft delete: the row stays but is_delete = 1 hides it from the listing filters. The
        // restoreLocalAudioFromRemoved methods set it back to not deleted.
        ContentValues cv = new ContentValues();
        cv.put("is_delete", 1);
        String where = "_id = " + id;

        return KGCommonApplication.getAppContext().getContentResolver()
                .update(ShiquContract.Songs.TABLE_URI, cv, where, null);
    }

    /**
     * mark songs as deleted in kgsongs, 500 per update
     *
     * @param songLists
     */
    public static int batchRemoveAudioFromKGSongs(ArrayList<KGSong> songLists) {
        // Updates in chunks of 500 ids, each chunk an OR of id comparisons, and returns the total
        // number of rows updated. Null or empty input returns 0.
        int deleteCount = 0;

        if (songLists == null || songLists.size() == 0) {
            return deleteCount;
        }

        // Number of chunks, rounded up: 1000 songs give 2 chunks and 1201 give 3 (500, 500 and
        // 201).
        int listSize = songLists.size();
        int loop = 0;
        if (listSize % 500 == 0) {
            loop = listSize / 500;
        } else {
            loop = (listSize / 500) + 1;
        }

        for (int i = 0; i < loop; i++) {
            StringBuffer where = new StringBuffer();
            for (int k = i * 500 + 0; k < (i + 1) * 500; k++) {
                if (k < listSize) {
                    where.append(String.valueOf("_id")).append(" = ")
                            .append(String.valueOf(songLists.get(k).getId())).append(" or ");
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("is_delete", 1);
            // Removes the " or" before the final space. "_id = 7 or " becomes "_id = 7 ", so the
            // trailing space left in the clause does no harm.
            if (where.length() > 4) {
                where.delete(where.length() - 4, where.length() - 1);
            }
            deleteCount += KGCommonApplication.getAppContext().getContentResolver()
                    .update(ShiquContract.Songs.TABLE_URI, cv, where.toString(), null);
        }

        return deleteCount;
    }

    /**
     * restores the local file
     *
     * @param path
     * @return
     */
    public static boolean restoreLocalAudioFromRemoved(String path) {
        // Matches the path ignoring case, only on rows marked deleted ("1" is bound as text).
        // Returns true when any row was restored.
        int result = 0;
        if (!TextUtils.isEmpty(path)) {

            ContentValues values = new ContentValues();
            values.put("is_delete", false);

            String where = "filePath = ? COLLATE NOCASE AND is_delete = ?";
            result = KGCommonApplication.getAppContext().getContentResolver()
                    .update(ShiquContract.Songs.TABLE_URI, values, where, new String[]{path, "1"});
        }

        return result != 0;
    }

    /**
     * Restores only type 0 rows with is_delete = 1 and a matching hash and extension. An empty
     * hash returns false without an update.
     */
    public static boolean restoreLocalAudioFromRemoved(String hash, String extName) {
        int result = 0;
        if (!TextUtils.isEmpty(hash)) {
            ContentValues values = new ContentValues();
            values.put("is_delete", false);

            String where = "hashValue = ? COLLATE NOCASE  AND extName = ? COLLATE NOCASE  AND type=0 AND is_delete=1";
            result = KGCommonApplication.getAppContext().getContentResolver()
                    .update(ShiquContract.Songs.TABLE_URI, values, where,
                            new String[]{hash, String.valueOf(extName)});
        }

        return result != 0;

    }

    /**
     * query local mp3 music matching the bitrate clause by order
     *
     * @param order
     * @return
     */
    public static ArrayList<KGSong> queryLocalAudiosFromKGSongByMp3Quality(String whereClause,
                                                                           int order) {
        // whereClause is appended to the SQL as is. Callers in this class pass fixed bitrate
        // ranges. The extName comparison with 'mp3' uses SQLite's default case-sensitive
        // comparison.
        ArrayList<KGSong> result = sEmptyKGSongList;

        if (whereClause == null || TextUtils.isEmpty(whereClause)) {
            return result;
        }

        String orderStr;
        switch (order) {
            case 0:
                orderStr = "add_date DESC";
                break;
            case 1:
                orderStr = "display_name COLLATE LOCALIZED ASC";
                break;
            case 2:
                orderStr = "playCount DESC";
                break;
            default:
                orderStr = "sorted_index";
                break;
        }

        // Mapped with playlist id -1, and a null cursor gives the shared empty list.
        String where = "type=0 AND extName='mp3' AND " + whereClause;

        Cursor c = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                ShiquContract.Songs.TABLE_URI, sSongCols, where, null,
                orderStr);
        return getKGSongListForCursor(c, -1, NavPaths.localMusicPath);
    }


    /**
     * query local music from current list by order and classification
     *
     * @param columnName
     * @param order
     * @return
     */
    public static ArrayList<KGSong> queryLocalAudiosFromKGSongByClassification(String columnName,
                                                                               String columnValue, int order) {
        // columnName is pasted into the SQL, so it must be a real column name. The callers here
        // pass extName, artistName or parentPath. An empty column name returns the shared empty
        // list.
        ArrayList<KGSong> result = sEmptyKGSongList;

        if (columnName == null || TextUtils.isEmpty(columnName)) {
            return result;
        }

        String orderStr;
        switch (order) {
            case 0:
                orderStr = "add_date DESC";
                break;
            case 1:
                orderStr = "display_name COLLATE LOCALIZED ASC";
                break;
            case 2:
                orderStr = "playCount DESC";
                break;
            default:
                orderStr = "sorted_index";
                break;
        }

        String where = "";
        // Only the name order (order 1) compares the value ignoring case, through LOWER on both
        // sides. The other orders require an exact match.
        if (order == 1) {
            where = "type=0" + " AND LOWER(" + columnName + ")=LOWER(?)" + " AND ( is_delete=0 OR is_delete IS NULL )";
        } else {
            where = "type=0" + " AND " + columnName + "=?" + " AND ( is_delete=0 OR is_delete IS NULL )";
        }

        Cursor c = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                ShiquContract.Songs.TABLE_URI, sSongCols, where, new String[]{columnValue},
                orderStr);
        return getKGSongListForCursor(c, 0, NavPaths.localMusicPath);
    }

    /**
     * Matches display name, duration, type 0 and bitrate, plus the extension when one is given.
     * File size is not part of the filter.
     */
    public static ArrayList<KGSong> queryAudiosByDisplayNameAndSize(String displayName,
                                                                    long duration, String extName, int bitrate) {

        StringBuilder where = new StringBuilder();
        where.append("display_name").append("=?");
        where.append(" AND ").append("duration").append("=?");
        where.append(" AND ").append("type").append("=?");
        where.append(" AND ").append("bitrate").append("=?");
        // The argument array has to follow the order of the placeholders, which is why each branch
        // builds its own array.
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(extName)) {
            where.append(" AND ").append("extName").append("=?");
            selectionArgs = new String[]{displayName, String.valueOf(duration),
                    String.valueOf(0), String.valueOf(bitrate), String.valueOf(extName)};
        } else {
            selectionArgs = new String[]{displayName, String.valueOf(duration),
                    String.valueOf(0), String.valueOf(bitrate)};
        }

        Cursor c = MediaQueryHelper
                .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                        where.toString(), selectionArgs, null);

        return c != null ? getKGSongListForCursor(c, -1, NavPaths.localMusicPath) : sEmptyKGSongList;

    }

    /**
     * Hard-deletes each song's row through its record URI, all in one batch. Null or empty input
     * does nothing.
     */
    public static void batchDeleteAudioFromKGSongs(ArrayList<KGSong> kgsongs) {
        if (kgsongs == null || kgsongs.size() == 0) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < kgsongs.size(); i++) {

            Uri uri = ShiquContract
                    .appendRecordPath(ShiquContract.Songs.CONTENT_URI, kgsongs.get(i).getId());

            ops.add(ContentProviderOperation.newDelete(uri).build());
        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
    }

    /**
     * Soft-deletes rows whose parentPath equals an excluded folder exactly. Songs in subfolders of
     * an excluded folder have a different parentPath and are not matched.
     */
    public static void clearFilterFolderFile() {
        HashSet<String> excludeFileSet = MusicUtils
                .getExcludedPaths(KGCommonApplication.getAppContext());
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        values.put("is_delete", 1);
        for (String excludePath : excludeFileSet) {
            ops.add(ContentProviderOperation.newUpdate(ShiquContract.Songs.TABLE_URI).withValues(values)
                    .withSelection("parentPath" + "=?",
                            new String[]{excludePath}).build());
        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
    }

    /**
     * Hard-deletes rows whose parentPath starts with any of the given paths. For {"/a", "/b"} the
     * selection is "parentPath LIKE ? OR parentPath LIKE ?" with arguments ["/a%", "/b%"]. An
     * empty set builds an empty selection and deletes nothing.
     */
    public static void clearRepeatMountsFile(HashSet<String> repeatMountPaths) {
        StringBuilder sb = new StringBuilder();
        String[] args = new String[repeatMountPaths.size()];
        int i = 0;
        for (String path : repeatMountPaths) {
            // LIKE also treats % and _ inside a path as wildcards, and in SQLite it ignores ASCII
            // case.
            args[i++] = path + "%";
            sb.append("parentPath" + " LIKE ?");
            if (i < repeatMountPaths.size()) {
                sb.append(" OR ");
            }
        }

        if (sb.length() > 0) {
            KGCommonApplication.getAppContext().getContentResolver()
                    .delete(ShiquContract.Songs.TABLE_URI, sb.toString(), args);
        }
    }

    /*
     * 将本地歌曲分为：文件不存在的、已移除的、存在的路径
     */
    public static void getScanFileCache(Set<String> exitFiles, ArrayList<KGSong> nullFiles,
                                        HashMap<Integer, KGSong> removedFiles) {
        // Splits local rows into three output collections: missing files, soft-deleted files that
        // still exist, and lower-cased paths of live files.
        StringBuilder where = new StringBuilder();
        where.append("type" + "=" + 0);

        Cursor c = KGCommonApplication.getAppContext().getContentResolver()
                .query(ShiquContract.Songs.TABLE_URI, sSongCols, where.toString(), null, null);
        try {
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int isDeleted = c.getInt(c.getColumnIndexOrThrow("is_delete"));
                    String path = c.getString(c.getColumnIndexOrThrow("filePath"));
                    // The file check comes first, so a soft-deleted row whose file is missing goes
                    // into nullFiles, not removedFiles.
                    if (!FileUtils.pathExists(path)) {
                        KGSong song = new KGSong(NavPaths.localMusicPath);
                        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                        song.setId(id);
                        song.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
                        song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                        song.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
                        song.setSize(c.getInt(c.getColumnIndexOrThrow("size")));
                        song.setExtName(c.getString(c.getColumnIndexOrThrow("extName")));
                        song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                        nullFiles.add(song);
                    } else if (isDeleted == 1) {
                        KGSong song = new KGSong(NavPaths.localMusicPath);
                        long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                        song.setId(id);
                        song.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
                        song.setFilePath(path);
                        song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                        // Keyed by the path's hashCode, so two paths with the same hash code share
                        // one entry and the later row replaces the earlier.
                        removedFiles.put(path.hashCode(), song);
                    } else {
                        // Paths are lower-cased so that callers can compare scanned paths without
                        // regard to case.
                        exitFiles.add(path.toLowerCase());
                    }

                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Matches is_delete exactly equal to the argument, so rows whose is_delete is NULL are never
     * returned.
     */
    public static ArrayList<KGSong> getAllKGSongsByIsDelete(int type) {
        String where = "is_delete" + " =" + type;

        ArrayList<KGSong> ret = sEmptyKGSongList;

        Cursor c = MediaQueryHelper
                .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                        where, null, "type asc");
        if (c != null) {
            ret = getKGSongListForCursor(c, -1, "");
        }

        return ret;
    }

    public static ArrayList<KGSong> getKGSongByFilePathAndSize(String path, long size) {
        ArrayList<KGSong> ret = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return ret;
        }

        String where = ("size" + " = " + size);
        // The leading % in the LIKE argument makes any stored path ending with path match. Size
        // must be equal and the row must be type 0.
        Cursor c = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                ShiquContract.Songs.TABLE_URI, sSongCols,
                "filePath" + " like ? COLLATE NOCASE  AND "
                        + where + " AND type = 0",
                new String[]{"%" + path}, "type");
        ret = getKGSongListForCursor(c, -1, "本地音乐");

        return ret;
    }

    /**
     * Lists type 0 rows with netType 3 or 5 and is_delete exactly 0. createKGSongByNet writes
     * netType 3, so downloads finished there appear here. An empty order falls back to
     * sorted_index.
     */
    public static ArrayList<KGSong> queryDownloadedAudios(String order, String source) {
        StringBuilder where = new StringBuilder();
        where.append("type");
        where.append(" = ");
        where.append(0);
        where.append(" and (");
        where.append("netType");
        where.append(" = ");
        where.append(3);
        where.append(" or ");
        where.append("netType");
        where.append(" = ");
        where.append(5);
        where.append(" ) ");
        where.append(" and ");
        where.append("is_delete");
        where.append(" = 0");
        Cursor c = MediaQueryHelper
                .query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI, sSongCols,
                        where.toString(), null, (TextUtils.isEmpty(order) ? "sorted_index" : order));

        return getKGSongListForCursor(c, 0, source);
    }

    /**
     * Uses the same filter as queryDownloadedAudios, so the count equals that list's length.
     */
    public static int queryDownloadedAudiosCount() {
        StringBuilder where = new StringBuilder();
        where.append("type");
        where.append(" = ");
        where.append(0);
        where.append(" and (");
        where.append("netType");
        where.append(" = ");
        where.append(3);
        where.append(" or ");
        where.append("netType");
        where.append(" = ");
        where.append(5);
        where.append(" ) ");
        where.append(" and ");
        where.append("is_delete");
        where.append(" = 0");

        return count(ShiquContract.Songs.TABLE_URI, where.toString(), null);
    }

    public static Cursor query(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    /**
     * A limit of 0 or less adds no limit parameter. A positive limit is sent as a "limit" query
     * parameter on the URI. A null resolver, UnsupportedOperationException or
     * IllegalStateException gives null, and other exceptions reach the caller.
     */
    public static Cursor query(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Changes only the extension column of the row with this id.
     */
    public static void updateKGSongsExtName(String extName, long id) {
        Uri uri = ShiquContract.appendRecordPath(ShiquContract.Songs.CONTENT_URI, id);
        ContentValues cv = new ContentValues();
        cv.put("extName", extName);
        KGCommonApplication.getAppContext().getContentResolver().update(uri, cv, null, null);
    }

    /**
     * 统计文件夹的个数
     *
     * @return
     */
    public static int countFolderNum() {
        int folderNum = 0;

        // "distinct parentPath" as the only projected column makes each result row a distinct
        // folder, so the row count is the number of folders holding local, not-deleted songs.
        String[] projection = new String[]{"distinct parentPath"};

        StringBuilder where = new StringBuilder();
        where.append("type = " + 0);
        where.append(" AND ");
        where.append("(is_delete = 0 OR is_delete IS NULL)");

        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver()
                    .query(ShiquContract.Songs.TABLE_URI, projection, where.toString(),
                            null, "sorted_index");
            if (cursor != null) {
                folderNum = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return folderNum;
    }

    /**
     * 批量更新Songs表中的拼音名和数字名
     *
     * @param tempsongs
     */
    public static void updateSongsPinyinNameInSongs(ArrayList<KGSong> tempsongs) {
        // Recomputes both pinyin names and their T9 digit forms from each song's display name and
        // writes them in one batch, one update per song by record URI.
        ContentValues cv = new ContentValues();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < tempsongs.size(); i++) {

            Uri uri = ShiquContract
                    .appendRecordPath(ShiquContract.Songs.CONTENT_URI, tempsongs.get(i).getId());
            String[] pinyin = ChineseTextUtils.toPinyinSegments(tempsongs.get(i).getDisplayName());
            cv.put("file_pinyin_name", pinyin[0]);
            cv.put("file_pinyin_name_simple", pinyin[1]);
            String digit = ChineseTextUtils.toT9Digits(pinyin[0].toCharArray());
            String digitSimple = ChineseTextUtils.toT9Digits(pinyin[1].toCharArray());
            cv.put("file_digit_name", digit);
            cv.put("file_digit_name_simple", digitSimple);
            ops.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());

        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
    }

    /**
     * Changes only the quality column of the row with this id.
     */
    public static void updateKGSongsQuality(int quality, long id) {
        Uri uri = ShiquContract.appendRecordPath(ShiquContract.Songs.CONTENT_URI, id);
        ContentValues cv = new ContentValues();
        cv.put("quality", quality);
        KGCommonApplication.getAppContext().getContentResolver().update(uri, cv, null, null);
    }

    /**
     * 将列表中歌曲的netType重置为0
     *
     * @param songLists
     */
    public static int batchRemoveDownloadedAudioFromKGSongs(ArrayList<KGSong> songLists) {
        // Setting netType to 0 takes the rows out of queryDownloadedAudios (netType 3 or 5), but
        // they stay type 0 and so remain in the local listings. Null or empty input returns 0.
        int deleteCount = 0;

        if (songLists == null || songLists.size() == 0) {
            return deleteCount;
        }

        // For ids 3 and 8 the loop builds "_id in (3,8," and the last comma is then replaced to
        // give "_id in (3,8)".
        StringBuffer where = new StringBuffer();
        where.append(String.valueOf("_id")).append(" in (");
        for (KGSong kgsong : songLists) {
            where.append(String.valueOf(kgsong.getId())).append(",");
        }
        ContentValues cv = new ContentValues();
        cv.put("netType", 0);
        // The trailing comma becomes the closing bracket; here the whole list goes into one
        // clause.
        where.setCharAt(where.length() - 1, ')');
        deleteCount = KGCommonApplication.getAppContext().getContentResolver()
                .update(ShiquContract.Songs.TABLE_URI, cv, where.toString(), null);

        return deleteCount;
    }

    /*
     * 通过歌名查出对应的MV匹配时间和MV hash
     */
    public static KGSong getMVMatchTimeByDisplayName(String displayname) {
        // Returns a KGSong holding only the MV match time, the MV hash and the display name, taken
        // from the first exact display-name match by sorted_index, or null when nothing matches.
        StringBuilder where = new StringBuilder();
        where.append("display_name").append("=?");
        Cursor c = null;
        KGSong kGSong = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver().query(ShiquContract.Songs.TABLE_URI, sSongCols, where.toString(),
                    new String[]{displayname}, "sorted_index");
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                kGSong = new KGSong("未知来源");
                kGSong.setMvMatchTime(c.getLong(c.getColumnIndexOrThrow("mv_match_time")));
                kGSong.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                kGSong.setDisplayName(displayname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return kGSong;
    }

    /**
     * Replaces the artist name of one row and returns the number of rows updated.
     */
    public static int updateKGSongAudioArtistName(long id, String artistName) {
        String selection = "_id" + " = " + id;
        ContentValues values = new ContentValues();
        values.put("artistName", artistName);
        return KGCommonApplication.getAppContext().getContentResolver()
                .update(ShiquContract.Songs.TABLE_URI, values, selection, null);
    }

    /**
     * 批量加入歌曲；已存在相同hash和扩展名的歌曲时沿用其id，否则插入新记录
     *
     * @param songs
     */
    public static void insertKGSongs(Collection<KGSong> songs) {
        DebugLog.logDebug("BLUE", "in insertKGSongs");
        if (songs != null && songs.size() > 0) {
            ContentValues values = new ContentValues();

            // All rows are loaded once with the three simple columns, and each input song is then
            // compared with every one of them, so the work grows with input size times table size.
            ArrayList<KGSong> cursor = getAllKGSongs("网络收藏");
            for (KGSong templayinglistsong : songs) {
                long id = templayinglistsong.getId();
                if (cursor != null && cursor.size() > 0) {
                    for (KGSong tempsong : cursor) {
                        // A song whose hash is the empty string skips matching and keeps its own
                        // id.
                        if ("".equals(templayinglistsong.getHashValue())) {
                            continue;
                        }
                        // Matches use Java equals, so case must agree exactly, unlike the COLLATE
                        // NOCASE lookups elsewhere in this class. The first row with the same hash
                        // and extension supplies the id.
                        if (templayinglistsong.getHashValue().equals(tempsong.getHashValue())) {
                            if (templayinglistsong.getExtName().equals(tempsong.getExtName())) {
                                id = tempsong.getId();
                                break;
                            }
                        }
                    }
                }
                // 如果歌曲Id大于0,则为本地已存在
                if (id > 0) {
                    templayinglistsong.setId(id);
                } else {
                    values.clear();
                    // Any non-zero type is stored as 1, and type 0 stays 0.
                    int dotype = (templayinglistsong.getType() != 0) ? 1 : templayinglistsong
                            .getType();
                    values.put("type", dotype);
                    values.put("hashValue",
                            templayinglistsong.getHashValue());
                    // A null path is stored as "" so the column is never NULL for rows inserted
                    // here.
                    values.put("filePath",
                            (templayinglistsong.getFilePath() == null) ? "" : templayinglistsong
                                    .getFilePath());
                    values.put("size",
                            templayinglistsong.getSize());
                    values.put("bitrate",
                            templayinglistsong.getBitrate());
                    values.put("extName",
                            templayinglistsong.getExtName());
                    values.put("duration",
                            templayinglistsong.getDuration());
                    values.put("display_name",
                            templayinglistsong.getDisplayName());
                    values.put("artistName",
                            templayinglistsong.getArtistName());
                    values.put("trackName",
                            templayinglistsong.getTrackName());
                    values.put("netType",
                            templayinglistsong.getNetType());
                    values.put("mvHashvalue",
                            templayinglistsong.getMvHashValue());
                    values.put("mvtrack",
                            templayinglistsong.getMvTracks());
                    values.put("mvtype",
                            templayinglistsong.getMvType());
                    values.put("error", 0);
                    values.put("playCount", 0);
                    values.put("m4a_size",
                            templayinglistsong.getM4aSize());
                    values.put("quality",
                            templayinglistsong.getSongQuality());
                    values.put("size_320",
                            templayinglistsong.getSize_320());
                    values.put("hash_320",
                            templayinglistsong.getHash_320());

                    values.put("sq_hash",
                            templayinglistsong.getSqHash());
                    values.put("sq_size",
                            templayinglistsong.getSqSize());


                    Uri uri = KGCommonApplication
                            .getAppContext()
                            .getContentResolver()
                            .insert(ShiquContract.Songs.TABLE_URI,
                                    values);
                    id = (uri != null) ? ContentUris.parseId(uri) : -1;
                    if (id > 0) {
                        templayinglistsong.setId(id);
                    }
                }
            }
        }
    }

    /**
     * Sets netType on type 1 rows with this hash, extension and quality. quality is concatenated
     * as SQL text. Returns 0 without an update when hash or extension is empty.
     */
    public static int setNetAudioDownloadState(String hash, String extName, String quality, int state) {
        int rows = 0;
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(extName)) {
            String where = "hashValue = ? COLLATE NOCASE AND extName = ? COLLATE NOCASE AND quality = " + quality
                    + " AND type=1";

            ContentValues cv = new ContentValues(1);
            cv.put("netType", state);
            rows = KGCommonApplication.getAppContext().getContentResolver()
                    .update(ShiquContract.Songs.TABLE_URI, cv, where, new String[]{hash, extName});
        }

        return rows;
    }

    public static void updateKGSong(long size, int bitrate, String hash, String extName, int quality) {
        String where = "hashValue = ? COLLATE NOCASE AND extName = ? COLLATE NOCASE AND quality = " + quality;
        String[] args = {hash, extName};
        ContentValues cv = new ContentValues();
        // As in createKGSongByNet, the extension decides whether the size goes to m4a_size or
        // size. Rows of any type with this hash, extension and quality are updated.
        if ("m4a".equalsIgnoreCase(extName)) {
            cv.put("m4a_size", size);
        } else {
            cv.put("size", size);
        }
        cv.put("bitrate", bitrate);
        KGCommonApplication.getAppContext().getContentResolver().update(ShiquContract.Songs.TABLE_URI, cv, where, args);
    }

    /**
     * Matches exactly, case included, on hash, old extension and old quality, then moves the row
     * to the new extension, quality and path.
     */
    public static void updateKGSongByQualityChanged(String hash, String oldExtName, int oldQuality, String newExtName, int newQuality, String newPath) {
        String where = "hashValue = ? AND extName = ? AND quality = ? ";
        String[] args = {hash, oldExtName, String.valueOf(oldQuality)};
        ContentValues cv = new ContentValues();
        cv.put("extName", newExtName);
        cv.put("quality", newQuality);
        cv.put("filePath", newPath);
        KGCommonApplication.getAppContext().getContentResolver().update(ShiquContract.Songs.TABLE_URI, cv, where, args);
    }

    /**
     * Same match as updateKGSongByQualityChanged, but only the extension and path change. The
     * quality stays as it was.
     */
    public static void updateKGSongByExtNameChanged(String hash, String oldExtName, int oldQuality, String newExtName, String newPath) {
        String where = "hashValue = ? AND extName = ? AND quality = ? ";
        String[] args = {hash, oldExtName, String.valueOf(oldQuality)};
        ContentValues cv = new ContentValues();
        cv.put("extName", newExtName);
        cv.put("filePath", newPath);
        KGCommonApplication.getAppContext().getContentResolver().update(ShiquContract.Songs.TABLE_URI, cv, where, args);
    }


    /**
     * Every row, deleted or not, of any type, with the three simple columns, ordered by type.
     * insertKGSongs uses it for duplicate matching.
     */
    public static ArrayList<KGSong> getAllKGSongs(String source) {
        Cursor c = MediaQueryHelper.query(KGCommonApplication.getAppContext(),
                ShiquContract.Songs.TABLE_URI, simpleSongCols, null, null, "type asc");

        return c != null ? getSimpleKGSongListForCursor(c, source) : sEmptyKGSongList;
    }


    /**
     * True when any row, of any type or deleted state, has this path ignoring case.
     */
    public static boolean isLocalAudioInserted(String path) {
        boolean isInsertedToSongs = false;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Cursor c = null;
        String where = "filePath" + " = ? COLLATE NOCASE";
        try {
            c = MediaQueryHelper.query(KGCommonApplication.getAppContext(), ShiquContract.Songs.TABLE_URI,
                    sSongCols, where, new String[]{path}, "sorted_index");
            if (c != null) {
                isInsertedToSongs = c.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isInsertedToSongs;

    }


    /**
     * 音乐库搜索，目前总是返回空列表
     */
    public static ArrayList<KGSong> searchAudioFromKGSongs(String keyword, long playlistid,
                                                           String includePinYinType, String source) {
        // The arguments are ignored and the shared empty list is returned.
        return sEmptyKGSongList;
    }

    /**
     * The text in qualityDesc is stored in the extName column, together with the numeric quality.
     */
    public static void updateKGSongById(long id, String qualityDesc, int quality) {
        String where = "_id" + " = ? ";
        String[] args = {String.valueOf(id)};
        ContentValues cv = new ContentValues();
        cv.put("extName", qualityDesc);
        cv.put("quality", quality);
        KGCommonApplication.getAppContext().getContentResolver().update(ShiquContract.Songs.TABLE_URI, cv, where, args);
    }

    /**
     * query local music by format: the mp3 quality names select by bitrate,
     * anything else by extension
     *
     * @param mime
     * @param order
     * @return
     */
    public static ArrayList<KGSong> queryLocalAudiosFromKGSongByFileFormat(String mime, int order) {
        // mime is compared with three localized resource strings. Those three select MP3 bitrate
        // bands, and any other value is treated as an extension to match.
        ArrayList<KGSong> result = sEmptyKGSongList;
        if (mime.equals(KGCommonApplication.getAppContext()
                .getResources().getString(AppResources.StringIds.mp3_low_quality))) {
            // The bands do not overlap: above 0 and below 128, 128 to 319, and 320 or more. A
            // bitrate of 192 falls in the middle band, and a bitrate of 0 falls in none.
            String clause = "bitrate>0 AND bitrate<128";
            result = queryLocalAudiosFromKGSongByMp3Quality(clause, order);
        } else if (mime.equals(KGCommonApplication.getAppContext()
                .getResources().getString(AppResources.StringIds.mp3_high_quality))) {
            String clause = "bitrate>=128 AND bitrate<320";
            result = queryLocalAudiosFromKGSongByMp3Quality(clause, order);
        } else if (mime.equals(KGCommonApplication.getAppContext()
                .getResources().getString(AppResources.StringIds.mp3_highest_quality))) {
            String clause = "bitrate>=320";
            result = queryLocalAudiosFromKGSongByMp3Quality(clause, order);
        } else {
            // Matching the extension ignores case only when order is 1, because of how
            // queryLocalAudiosFromKGSongByClassification builds its selection.
            result = queryLocalAudiosFromKGSongByClassification("extName", mime,
                    order);
        }

        return result;
    }

    /**
     * query local music from current list by artist name
     *
     * @param artistName
     * @param order
     * @return
     */
    public static ArrayList<KGSong> queryLocalAudiosFromKGSongByArtist(String artistName, int order) {
        // Lists local, not-deleted songs by one artist name, using the shared classification
        // query.
        return queryLocalAudiosFromKGSongByClassification("artistName",
                artistName, order);
    }

    /**
     * query local music from current list by folder
     *
     * @param folder
     * @param order
     * @return
     */
    public static ArrayList<KGSong> queryLocalAudiosFromKGSongByFolder(String folder, int order) {

        // parentPath must equal the folder exactly, so songs in its subfolders are not included.
        return queryLocalAudiosFromKGSongByClassification("parentPath", folder,
                order);
    }

    /**
     * 根据顺序初始化sort_index
     *
     * @param tempsongs
     */
    private static void updateSortIndexInSongs(ArrayList<KGSong> tempsongs) {
        // One ContentValues object is refilled for each song, and each operation gets the song's
        // position as its sorted_index.
        ContentValues cv = new ContentValues();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int index = 0;
        for (int i = 0; i < tempsongs.size(); i++) {
            Uri uri = ShiquContract
                    .appendRecordPath(ShiquContract.Songs.CONTENT_URI, tempsongs.get(i).getId());

            cv.put("sorted_index", index++);
            ops.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());
        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
    }

    /**
     * Maps the cursor like getKGSongListForCursor and also writes sorted_index for rows whose
     * stored value differs from their position. The cursor must include sorted_index, which
     * sSongCols does.
     */
    private static ArrayList<KGSong> getKGSongListForCursorAndUpdateSortIndex(Cursor c) {
        ArrayList<KGSong> result = sEmptyKGSongList;
        if (c == null) {
            return result;
        }
        try {
            result = new ArrayList<KGSong>(c.getCount());
            ContentValues cv = new ContentValues();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            int count = 0;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                KGSong song = new KGSong(NavPaths.localMusicPath);
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                song.setId(id);
                song.setSysid(c.getInt(c.getColumnIndexOrThrow("sid")));
                song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
                song.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
                song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                song.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
                song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                song.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                song.setNetType(c.getInt(c.getColumnIndexOrThrow("netType")));
                song.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
                song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                song.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
                song.setHasMV(song.getMvHashValue() != null);
                song.setMvTracks(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
                song.setExtName(c.getString(c.getColumnIndex("extName")));
                song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                song.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
                song.setSqSize(c.getInt(c.getColumnIndexOrThrow("sq_size")));
                int pinyinIdx = c.getColumnIndex("file_pinyin_name");
                if (pinyinIdx != -1) {
                    song.setPinyinName(c.getString(pinyinIdx));
                }
                int pinyinSimpleIdx = c.getColumnIndex("file_pinyin_name_simple");
                if (pinyinIdx != -1) {
                    song.setPinyinNameSimple(c.getString(pinyinSimpleIdx));
                }
                int digitIdx = c.getColumnIndex("file_digit_name");
                if (digitIdx != -1) {
                    song.setDigitName(c.getString(digitIdx));
                }
                int digitSimleIdx = c.getColumnIndex("file_digit_name_simple");
                if (digitSimleIdx != -1) {
                    song.setDigitNameSimple(c.getString(digitSimleIdx));
                }

                song.setSongQuality(c.getInt(c.getColumnIndexOrThrow("quality")));
                result.add(song);

                // Example: stored indexes [0, 1, 5, 3] at positions 0–3 lead to one update only,
                // setting the row at position 2 to 2.
                int idx = c.getInt(c.getColumnIndex("sorted_index"));
                // only rows whose stored index differs from their position are rewritten
                if (idx != count) {
                    Uri uri = ShiquContract
                            .appendRecordPath(ShiquContract.Songs.CONTENT_URI, id);

                    cv.put("sorted_index", count);
                    ops.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());
                }
                c.moveToNext();
                count++;
            }
            // The batch is applied before the cursor is closed. An exception while mapping skips
            // it, so no index is rewritten when the shared empty list is returned.
            BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
        } catch (Exception e) {
            e.printStackTrace();
            result = sEmptyKGSongList;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * @return 2 已下载，1 已缓存，-1 都不是
     */
    public static int getDownloadFileCacheType(KGSong song, SongQuality quality) {
        // Each check below may demote a row whose file has gone, so this lookup can change the
        // database.
        if (song == null) {
            return -1;
        }
        int result = -1;
        String hashValue;
        String extName;
        int qualityValue;

        // Chooses the hash column and extension to check for each quality. Any value other than
        // LOW, HIGH or HIGHEST, including null, uses the SQ hash with flac.
        if (quality == SongQuality.QUALITY_LOW) {
            hashValue = song.getHashValue();
            extName = "m4a";
            qualityValue = SongQuality.QUALITY_LOW.getValue();
        } else if (quality == SongQuality.QUALITY_HIGH) {
            hashValue = song.getHashValue();
            extName = "mp3";
            qualityValue = SongQuality.QUALITY_HIGH.getValue();
        } else if (quality == SongQuality.QUALITY_HIGHEST) {
            hashValue = song.getHash_320();
            extName = "mp3";
            qualityValue = SongQuality.QUALITY_HIGHEST.getValue();
        } else {
            hashValue = song.getSqHash();
            extName = "flac";
            qualityValue = SongQuality.QUALITY_SUPER.getValue();
        }

        // Downloaded copies are checked before cached ones. For SUPER, an ape file counts as well
        // as flac.
        if (isHasDownloaded(hashValue, extName, qualityValue)) {
            result = 2;
        } else if (quality == SongQuality.QUALITY_SUPER && isHasDownloaded(hashValue,
                "ape", qualityValue)) {
            result = 2;
        } else if (isHasCached(song.getHashValue(), extName, qualityValue)) {
            // The cache check always uses the song's base hash, not the hash chosen for the
            // quality.
            result = 1;
        } else if (quality == SongQuality.QUALITY_SUPER && isHasCached(song.getHashValue(),
                "ape", qualityValue)) {
            result = 1;
        }
        return result;
    }

    /**
     * 获取本地歌曲列表，按拼音名排序并按首字母分组，非字母开头的歌曲归入"#"
     */
    public static SongIndexCache getAudioFromKGSongsSortedByFileName() {
        // Songs are ordered by pinyin, then a headered copy is built. The letterIndexes map
        // records where each header sits in the mixed list.
        SongIndexCache result = new SongIndexCache();
        // An empty library returns early with the empty list itself, so the clear() further down
        // never runs on the shared empty list.
        ArrayList<KGSong> songList = getAudioFromKGSongs();
        ArrayList<KGSong> normalSection = null;
        ArrayList<KGSong> mixedSection = null;
        HashMap<String, Integer> indexList = new HashMap<String, Integer>();

        if (songList.size() == 0) {
            result.setSongs(songList);
            result.setLetterIndexes(indexList);
            return result;
        }

        // Each song with a missing pinyin name triggers its own one-operation batch write while
        // sorting.
        Collections.sort(songList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return comparePinyinNameFilled((KGSong) object1, (KGSong) object2);
            }

            // a missing pinyin name is computed from the display name and stored before comparing
            public int comparePinyinNameFilled(KGSong object1, KGSong object2) {
                String s1 = object1.getPinyinName();
                String s2 = object2.getPinyinName();
                String displayName;
                if (TextUtils.isEmpty(s1)) {
                    displayName = object1.getDisplayName();
                    if (TextUtils.isEmpty(displayName)) {
                        s1 = "";
                    } else {
                        s1 = ChineseTextUtils.toPinyin(displayName);
                    }
                    object1.setPinyinName(s1);
                    ArrayList<KGSong> updateSongs = new ArrayList<KGSong>(0);
                    updateSongs.add(object1);
                    KGSongDao.updateSongsPinyinNameInSongs(updateSongs);
                }
                if (TextUtils.isEmpty(s2)) {
                    displayName = object2.getDisplayName();
                    if (TextUtils.isEmpty(displayName)) {
                        s2 = "";
                    } else {
                        s2 = ChineseTextUtils.toPinyin(displayName);
                    }
                    object2.setPinyinName(s2);
                    ArrayList<KGSong> updateSongs = new ArrayList<KGSong>(0);
                    updateSongs.add(object2);
                    KGSongDao.updateSongsPinyinNameInSongs(updateSongs);
                }
                return MusicUtils.compareNames(s1, s2);
            }
        });
        // The plain section holds songs only, and the mixed section adds header entries, so the
        // two lists differ in size by the number of headers.
        normalSection = new ArrayList<KGSong>(songList.size());
        mixedSection = new ArrayList<KGSong>(songList.size());
        int lastAlphaLocation = -1;
        int firstAlphaLocation = 0;
        for (int position = 0; position < songList.size(); position++) {
            KGSong song = songList.get(position);
            String displayName = song.getPinyinName();
            String matchLetter = !TextUtils.isEmpty(displayName) ? displayName.substring(0, 1) : "";
            // Only a lowercase a–z first letter starts a letter section. Any other first
            // character, or an empty name, belongs to the "#" group.
            if (matchLetter.matches("[a-z]")) {
                if (indexList.size() == 0) {
                    firstAlphaLocation = position;
                }
                // Example: if the sorted pinyin names are ["1x", "apple", "avocado", "banana"],
                // 'a' starts at position 1 and 'b' at 3. Reaching 'b' copies positions 1–2 into
                // both lists, after header "a" at mixed index 0, and puts header "b" at mixed
                // index 3.
                if (!indexList.containsKey(matchLetter)) {
                    if (lastAlphaLocation != -1) {
                        normalSection.addAll(songList.subList(lastAlphaLocation, position));
                        mixedSection.addAll(songList.subList(lastAlphaLocation, position));
                    }
                    // add title
                    indexList.put(matchLetter, mixedSection.size());
                    KGSong title = new KGSong("未知来源");
                    title.setDisplayName(matchLetter);
                    mixedSection.add(title);
                    lastAlphaLocation = position;
                }
            }
        }

        // Copies the last letter's range. When no letter was found, firstAlphaLocation is set to
        // the full size so that every song goes under "#".
        if (lastAlphaLocation != -1) {
            normalSection.addAll(songList.subList(lastAlphaLocation, songList.size()));
            mixedSection.addAll(songList.subList(lastAlphaLocation, songList.size()));
        } else {
            firstAlphaLocation = songList.size();
        }

        // Continuing the example, the mixed list is [a, apple, avocado, b, banana], so "#" is
        // mapped to index 5 and "1x" follows it.
        indexList.put("#", mixedSection.size());

        // add title
        KGSong title = new KGSong("未知来源");
        title.setDisplayName("#");
        mixedSection.add(title);
        // Songs sorted before the first letter section move to the end, after the "#" header. A
        // non-letter song that sorts between letters stays inside the letter section it falls in.
        normalSection.addAll(songList.subList(0, firstAlphaLocation));
        mixedSection.addAll(songList.subList(0, firstAlphaLocation));

        // The source list is emptied once its songs have been copied into both sections.
        songList.clear();
        songList.trimToSize();

        normalSection.trimToSize();
        mixedSection.trimToSize();
        result.setSongs(normalSection);
        result.setLetterIndexes(indexList);
        result.setMixedSongs(mixedSection);

        return result;

    }


    /**
     * 本地歌曲(不在回收站)中可添加到云盘的歌曲
     *
     * @return
     */
    public static ArrayList<KGSong> queryEnableAddToCloudSongs(String source) {
        // Returns local, not-deleted rows that have a non-empty hash or the audio/mpeg MIME type,
        // ordered by pinyin.
        Cursor c = null;
        ArrayList<KGSong> ret = sEmptyKGSongList;
        // hashValue != '' is not true for a NULL hash, so rows with no hash qualify only through
        // their MIME type.
        String sql = "SELECT s.* FROM "
                + "kugou_songs"
                + " AS s "
                + "WHERE (s.hashValue != '' OR s.mime_type = 'audio/mpeg') AND s.type="
                + 0 + " AND (s.is_delete=0 OR s.is_delete IS NULL) order by s.file_pinyin_name";
        try {
            // A complete SELECT is sent as the selection to BASE_URI. Each row is mapped field by
            // field, and any exception returns the shared empty list.
            c = KGCommonApplication.getAppContext().getContentResolver().query(ShiquContract.BASE_URI, null, sql, null, null);

            if (c != null) {
                int count = c.getCount();
                ret = new ArrayList<KGSong>(count);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    KGSong song = new KGSong(source);
                    int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                    song.setId(id);
                    song.setSysid(c.getInt(c.getColumnIndexOrThrow("sid")));
                    song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                    song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
                    song.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
                    song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
                    song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                    song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                    song.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
                    song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                    song.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
                    song.setExtName(c.getString(c.getColumnIndexOrThrow("extName")));
                    song.setPinyinName(c.getString(c.getColumnIndexOrThrow("file_pinyin_name")));
                    song.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
                    song.setSqSize(c.getInt(c.getColumnIndexOrThrow("sq_size")));
                    ret.add(song);

                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = sEmptyKGSongList;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * 根据拼音名重新计算songs表和歌单歌曲表中的数字名
     *
     * @return 两张表各自更新的行数
     */
    public static int[] updateKGSongDigit(SQLiteDatabase db) {
        // row[0] counts updates in the songs table and row[1] in the playlist-songs table.
        int[] row = new int[2];
        row[0] = 0;
        row[1] = 0;
        String[] columns = {"_id", "file_pinyin_name", "file_pinyin_name_simple"};
        Cursor cursor = null;
        // Tracks whether beginTransaction ran, so endTransaction is called only for a transaction
        // that was actually opened.
        boolean inTransaction = false;
        try {
            // Works on the SQLiteDatabase passed in, not through the content provider, and reads
            // every songs row whatever its type or deleted state.
            cursor = db.query("kugou_songs", columns, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                db.beginTransaction();
                inTransaction = true;
                ContentValues songValues = new ContentValues();
                ContentValues playlistValues = new ContentValues();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String songsWhere = "_id = " + id;
                    String playlistWhere = "songid = " + id;
                    String pinyin = cursor.getString(cursor.getColumnIndexOrThrow("file_pinyin_name"));
                    String pinyinSimple = cursor.getString(cursor.getColumnIndexOrThrow("file_pinyin_name_simple"));
                    // Rows lacking either pinyin form are skipped. The digit names are derived
                    // from the stored pinyin, not from the display name.
                    if (pinyin != null && pinyinSimple != null) {
                        String digit = ChineseTextUtils.toT9Digits(pinyin.toCharArray());
                        String digitSimple = ChineseTextUtils.toT9Digits(pinyinSimple.toCharArray());
                        songValues.put("file_digit_name", digit);
                        songValues.put("file_digit_name_simple", digitSimple);
                        playlistValues.put("file_digit_name", digit);
                        playlistValues.put("file_digit_name_simple", digitSimple);
                        row[0] += db.update("kugou_songs", songValues, songsWhere, null);
                        row[1] += db.update("kugou_playlist_songs", playlistValues, playlistWhere, null);
                    }
                }
                // If an exception happens before this line, endTransaction rolls the changes back,
                // yet the returned counts still include the updates made before the failure.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return row;
    }

    /**
     * 从所有kgsongs中提取本地歌曲
     *
     * @return
     */
    public static KGSong[] getLocalSongFromKGSongs() {
        // Local, not-deleted rows ordered by display name. A failed query leaves the cursor null,
        // and the array mapper then returns the empty array.
        StringBuilder where = new StringBuilder();
        // add type
        where.append("type" + "=" + 0);
        where.append(" AND ");

        // add is_delete
        where.append("(").append("is_delete" + "=" + 0)
                .append(" OR ").append("is_delete").append(" IS ")
                .append(" NULL ").append(")");
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(ShiquContract.Songs.TABLE_URI, sSongCols, where.toString(), null,
                            "display_name");
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            c = null;
        }

        return getKGSongArrayForCursor(c, NavPaths.localMusicPath);
    }

    /**
     * 删除路径重复的本地歌曲，只保留每个路径下id最大的一条
     */
    public static void mergeSongsWithSamePath() {
        // Groups every row, of any type, by path ignoring case, keeps the largest _id of each
        // group, and deletes the other type 0 rows. For rows 3 "/a.mp3" and 7 "/A.MP3", both type
        // 0, row 7 remains. If the largest id belongs to a type 1 row, every type 0 row with that
        // path is deleted.
        String where = "_id" + " not in (select max(" + "_id" + ") from " + "kugou_songs" + " group by " + "filePath" + " COLLATE NOCASE) " + "AND " + "type" + " = 0";
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            if (resolver != null) {
                resolver.delete(ShiquContract.Songs.TABLE_URI, where, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses which stored row to play. First, the row with the same id if it is local and its
     * file exists. Next, rows that KGSong.isTheSong accepts, then rows that only share a hash,
     * each group taken in descending quality order. When no row has a file, the song is inserted
     * as a new row.
     */
    public static KGSong getPlayKgsong(KGSong playSong) {
        KGSong returnSong = null;

        // Finds rows whose _id equals the song's id or whose hashValue equals any of its three
        // hashes.
        ArrayList<KGSong> songIdorhasharr = getKGSongByIdOrHash(playSong.getHashValue(), playSong.getHash_320(), playSong.getSqHash(), playSong.getId());
        ArrayList<KGSong> songHasharr = new ArrayList<KGSong>();
        ArrayList<KGSong> idsongList = new ArrayList<KGSong>();


        if (songIdorhasharr != null && songIdorhasharr.size() > 0) {
            for (KGSong csong : songIdorhasharr) {
                if (csong.getId() == playSong.getId()) {
                    returnSong = csong;
                    // The same-id row is kept as the answer. It is returned at once only when it
                    // is local and its file exists.
                    if (csong.getType() == 0 && FileUtils.pathExists(csong.getFilePath())) {
                        return returnSong;
                    }
                } else {
                    // The other rows are split: those isTheSong accepts go to idsongList and the
                    // rest go to songHasharr.
                    if (KGSong.isTheSong(playSong, csong)) {
                        idsongList.add(csong);
                    } else {
                        songHasharr.add(csong);
                    }
                }
            }
        }

        KGSong fallbackSong = null;
        if (idsongList.size() > 0) {
            sortByQuality(idsongList);
        }

        // A local row with an existing file is returned at once. Other rows with existing files
        // replace returnSong one after another, so the last one in quality order wins.
        for (KGSong in : idsongList) {
            if (in.getType() == 0 && FileUtils.pathExists(in.getFilePath())) {
                return in;
            } else if (!TextUtils.isEmpty(in.getFilePath()) && FileUtils.pathExists(in.getFilePath())) {
                returnSong = in;
            } else if (returnSong == null) {
                // A row without a usable file is remembered as a fallback only while nothing
                // better has been found.
                fallbackSong = in;
            }
        }

        // Rows that only share a hash are considered only when no candidate so far has an existing
        // file.
        if (returnSong == null || TextUtils.isEmpty(returnSong.getFilePath()) || (!FileUtils.pathExists(returnSong.getFilePath()))) {

            if (songHasharr.size() > 0) {
                sortByQuality(songHasharr);
            }

            for (KGSong in : songHasharr) {
                if (in.getType() == 0 && FileUtils.pathExists(in.getFilePath())) {
                    return in;
                } else if (!TextUtils.isEmpty(in.getFilePath()) && FileUtils.pathExists(in.getFilePath())) {
                    returnSong = in;
                }
            }
        }

        DebugLog.logInfoDefault("播放歌曲开始-----returnSong=" + returnSong);

        // A candidate without a file is still returned before the fallback, so the same-id row
        // wins over the fallback even when its file is missing.
        if (returnSong != null) {
            return returnSong;
        } else if (fallbackSong != null) {
            return fallbackSong;
        }

        // The song is inserted through addKGSong and given the new id, which is -1 when the insert
        // fails.
        long id = addKGSong(playSong);
        playSong.setId(id);

        return playSong;
    }

    /**
     * All three hashes are compared with the hashValue column only, and rows are ordered by type
     * so local rows come first. A failed query gives the shared empty list.
     */
    public static ArrayList<KGSong> getKGSongByIdOrHash(String hash, String hash320, String sqhash, long id) {
        ArrayList<KGSong> result;

        StringBuilder where = new StringBuilder();

        where.append("_id =? ");

        // The first argument is always the id, because the "_id =?" placeholder is always in the
        // selection.
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(id));
        if (!TextUtils.isEmpty(hash)) {
            where.append(" OR ");
            where.append("hashValue = ? COLLATE NOCASE ");
            args.add(hash);
        }
        if (!TextUtils.isEmpty(hash320)) {
            where.append(" OR ");
            where.append("hashValue = ? COLLATE NOCASE ");
            args.add(hash320);
        }
        if (!TextUtils.isEmpty(sqhash)) {
            where.append(" OR ");
            where.append("hashValue = ? COLLATE NOCASE ");
            args.add(sqhash);
        }

        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver().query(ShiquContract.Songs.TABLE_URI, sSongCols,
                    where.toString(), args.toArray(new String[args.size()]), "type");
        } catch (Exception e) {
            c = null;
        }
        result = getKGSongListForCursor(c, -1, "未知来源");
        return result;
    }

    /**
     * 根据任意的hash获取积累了各类hash、size等的完整的kgsong
     *
     * @param anyHash
     * @return 若任意hash在数据库中查询不到，或最完整的记录中有效hash与大小少于两项，则返回null
     */
    public static KGSong getKGSongWithMergedInformation(String anyHash) {
        // Fields of the chosen row that are empty or zero are filled from hashes and sizes
        // collected across all matching rows.
        KGSong result = null;
        String hash = null;
        String hash320 = null;
        String hashSq = null;
        long size = 0;
        long size320 = 0;
        long sizeSq = 0;
        long sizeM4a = 0;

        if (TextUtils.isEmpty(anyHash)) {
            return result;
        }

        ArrayList<KGSong> songList;

        StringBuilder where = new StringBuilder();

        where.append("hashValue = ? COLLATE NOCASE ");

        where.append(" OR ");
        where.append("hash_320 = ? COLLATE NOCASE ");

        where.append(" OR ");
        where.append("sq_hash = ? COLLATE NOCASE ");

        Cursor c = null;
        try {
            // Any row whose base, 320 or SQ hash equals anyHash matches, ordered by type.
            c = KGCommonApplication.getAppContext().getContentResolver().query(ShiquContract.Songs.TABLE_URI, sSongCols,
                    where.toString(), new String[]{anyHash, anyHash, anyHash}, "type");
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            c = null;
        }
        songList = getKGSongListForCursor(c, -1, "未知来源");
        if (songList.size() == 0) {
            return result;
        }

        List<Integer> countList = new ArrayList<Integer>();
        for (int i = 0; i < songList.size(); i++) {
            KGSong s = songList.get(i);
            // A type 1 row that already has a 320 or SQ hash is returned as is, as soon as the
            // loop reaches it.
            if (s.getType() == 1 && (!TextUtils.isEmpty(s.getHash_320()) || !TextUtils.isEmpty(s.getSqHash()))) {
                result = s;
                return result;
            }
            // Each row is scored by how much it holds: 1 for a base hash, 1 more when both size
            // and m4a size are non-zero, 1 for a 320 hash and 1 for an SQ hash.
            int count = 0;
            if (!TextUtils.isEmpty(s.getHashValue())) {
                count++;
                if (s.getSize() != 0 && s.getM4aSize() != 0) {
                    count++;
                }
                // The quality derived from the bitrate and extension decides where the base hash
                // and size are recorded: as SQ values, as 320 values, or as the standard hash with
                // its size and m4a size. Later rows replace values recorded from earlier rows.
                int quality = MusicUtils.getQualityForBitrate(s.getBitrate(), s.getExtName());
                if (quality == SongQuality.QUALITY_SUPER.getValue()) {
                    if (!TextUtils.isEmpty(s.getSqHash())) {
                        hashSq = s.getSqHash();
                        if (s.getSqSize() != 0) {
                            sizeSq = s.getSqSize();
                        }
                    } else if (!TextUtils.isEmpty(s.getHashValue())) {
                        hashSq = s.getHashValue();
                        if (s.getSize() != 0) {
                            sizeSq = s.getSize();
                        }
                    }
                } else if (quality == SongQuality.QUALITY_HIGHEST.getValue()) {
                    if (!TextUtils.isEmpty(s.getHash_320())) {
                        hash320 = s.getHash_320();
                        if (s.getSize_320() != 0) {
                            size320 = s.getSize_320();
                        }
                    } else if (!TextUtils.isEmpty(s.getHashValue())) {
                        hash320 = s.getHashValue();
                        if (s.getSize() != 0) {
                            size320 = s.getSize();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(s.getHashValue())) {
                        hash = s.getHashValue();
                    }
                    if (s.getSize() != 0) {
                        size = s.getSize();
                    }
                    if (s.getM4aSize() != 0) {
                        sizeM4a = s.getM4aSize();
                    }
                }
            }
            // An explicit 320 or SQ column replaces anything recorded from the base hash of the
            // same row.
            if (!TextUtils.isEmpty(s.getHash_320())) {
                hash320 = s.getHash_320();
                if (s.getSize_320() != 0) {
                    size320 = s.getSize_320();
                }
                count++;
            }
            if (!TextUtils.isEmpty(s.getSqHash())) {
                hashSq = s.getSqHash();
                if (s.getSqSize() != 0) {
                    sizeSq = s.getSqSize();
                }
                count++;
            }
            countList.add(count);
        }

        // 选择信息项最多的一条记录
        int index = -1;
        // The row with the strictly highest score wins, so on a tie the earliest row is kept.
        // Example: a row with a base hash, size 4000 and m4a size 1000 scores 2 and beats a row
        // that holds only a 320 hash, which scores 1.
        for (int i = 0; i < countList.size(); i++) {
            if (index == -1) {
                index = i;
            } else if (countList.get(i) > countList.get(index)) {
                index = i;
            }
        }
        // A row holding only a base hash scores 1 and is not returned.
        if (countList.get(index) >= 2) {
            result = songList.get(index);
        }

        if (result != null) {
            if (TextUtils.isEmpty(result.getHashValue())) {
                result.setHashValue(hash);
            }
            if (TextUtils.isEmpty(result.getHash_320())) {
                result.setHash_320(hash320);
            }
            if (TextUtils.isEmpty(result.getSqHash())) {
                result.setSqHash(hashSq);
            }
            if (result.getSize() == 0) {
                result.setSize(size);
            }
            if (result.getM4aSize() == 0) {
                result.setM4aSize((int) sizeM4a);
            }
            if (result.getSize_320() == 0) {
                result.setSize_320((int) size320);
            }
            if (result.getSqSize() == 0) {
                result.setSqSize((int) sizeSq);
            }
        }
        return result;

    }

    /**
     * 插入一条新的kgsong
     *
     * @param song
     * @return 添加后该song的id, 添加失败则为-1
     */
    public static long addKGSong(KGSong song) {
        // Always inserts a new type 1 row with no duplicate check. Returns -1 for a null song or
        // when the insert returns no URI.
        long songId = -1;
        if (song == null) {
            return songId;
        }
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("hashValue", song.getHashValue());
        values.put("size", song.getSize());
        values.put("bitrate", song.getBitrate());
        values.put("extName", song.getExtName());
        values.put("duration", song.getDuration());
        values.put("display_name", song.getDisplayName());

        String artistname = song.getArtistName();
        // A non-empty artist matched from the display name replaces the song's own artist, as in
        // insertKGSong.
        String tempMatchArtist = ArtistMatcher.getInstance(KGCommonApplication.getAppContext())
                .matchArtist(song.getDisplayName());
        if (!TextUtils.isEmpty(tempMatchArtist)) {
            artistname = tempMatchArtist;
        }

        values.put("artistName", artistname);

        values.put("trackName", song.getTrackName());
        values.put("netType", song.getNetType());
        values.put("mvHashvalue", song.getMvHashValue());
        values.put("mvtrack", song.getMvTracks());
        values.put("mvtype", song.getMvType());

        values.put("error", 0);
        values.put("playCount", 0);

        values.put("filePath", song.getFilePath());

        values.put("m4a_size", song.getM4aSize());
        values.put("m4a_hash", song.getM4aHash());

        values.put("hash_320", song.getHash_320());
        values.put("size_320", song.getSize_320());

        values.put("quality", song.getSongQuality());

        values.put("sq_hash", song.getSqHash());
        values.put("sq_size", song.getSqSize());

        Uri uri = KGCommonApplication.getAppContext().getContentResolver()
                .insert(ShiquContract.Songs.TABLE_URI, values);
        if (uri != null) {
            songId = ContentUris.parseId(uri);
        }

        return songId;

    }

    /**
     * Exact, case-sensitive match on path among local rows, first by sorted_index. Returns null
     * when there is no match or the query throws.
     */
    public static KGSong getKGSongByPath(String filePath) {
        KGSong result = null;

        StringBuilder where = new StringBuilder();
        where.append("type" + "=" + 0);
        where.append(" AND ");
        where.append("filePath" + "=?");
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(ShiquContract.Songs.TABLE_URI, sSongCols, where.toString(), new String[]{filePath}, "sorted_index");
            if (c != null && c.moveToFirst()) {
                result = getKGSongForCursor(c, NavPaths.localMusicPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Maps the current row without moving or closing the cursor, so the caller has to position it
     * first and close it afterwards. Unlike the list mappers it also reads playCount and mvtype,
     * and it leaves hasMV unset.
     */
    private static KGSong getKGSongForCursor(Cursor c, String source) {
        KGSong song = new KGSong(source);
        song.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        song.setSysid(c.getInt(c.getColumnIndexOrThrow("sid")));
        song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
        song.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
        song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
        song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
        song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
        song.setFilePath(c.getString(c.getColumnIndexOrThrow("filePath")));
        song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
        song.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        song.setNetType(c.getInt(c.getColumnIndexOrThrow("netType")));
        song.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
        song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
        song.setExtName(c.getString(c.getColumnIndexOrThrow("extName")));
        song.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
        song.setMvTracks(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
        song.setMvType(c.getInt(c.getColumnIndexOrThrow("mvtype")));
        song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
        song.setPlayCount(c.getInt(c.getColumnIndexOrThrow("playCount")));

        // m4a_size is read only when the column is present, and the other columns are required.
        int m4aSizeIdx = c.getColumnIndex("m4a_size");
        if (m4aSizeIdx != -1) {
            song.setM4aSize((int) c.getLong(m4aSizeIdx));
        }
        song.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));

        song.setHash_320(c.getString(c.getColumnIndexOrThrow("hash_320")));
        song.setSize_320(c.getInt(c.getColumnIndexOrThrow("size_320")));

        song.setSongQuality(c.getInt(c.getColumnIndexOrThrow("quality")));
        song.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
        song.setSqSize(c.getInt(c.getColumnIndexOrThrow("sq_size")));

        return song;
    }

}
