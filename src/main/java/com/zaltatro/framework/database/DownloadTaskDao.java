/*
 * Stores and reads music download tasks through the app's ContentResolver, using static methods
 * with no mutable state of their own. Writers turn DownloadTask fields into ContentValues and
 * insert, update or delete rows at DownloadTaskColumns.downloadTaskPathUri. Readers map cursors
 * back into objects through getTaskFromCursor, getLocalMusicFromCursor or
 * getMusicAndFileFromAttachCursor, and each of these closes the cursor it is given. The
 * downloadstate values 1, 2, 5 and 6 are counted and listed as in progress and 3 as finished;
 * updateDownloadTaskState and the finish methods are what move rows between them. Joined reads
 * build a whole SELECT statement and pass it as the selection string, together with the bound
 * arguments.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.statistics.path.NavPaths;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao {
    /**
     * Projection for joins of downloadtask with kugou_songs, used by the LocalMusic and KGMusic
     * lookups. Every name that getLocalMusicFromCursor reads with getColumnIndexOrThrow must
     * appear here. If one is missing, that reader throws on the first row, catches the exception
     * and returns an empty list.
     */
    private static final String SELECTCOLUMN = "downloadtask._id," + "downloadtask.fileid,"
            + "downloadtask.songid," + "kugou_songs.display_name,kugou_songs.trackName,"
            + "kugou_songs.albumName," + "kugou_songs.album_id,"
            + "kugou_songs.album_match_time," + "kugou_songs.track_id,"
            + "kugou_songs.artistName," + "kugou_songs.genre," + "kugou_songs.artist_id,"
            + "kugou_songs.size," + "kugou_songs.hashValue,"
            + "kugou_songs.bitrate," + "kugou_songs.duration," + "kugou_songs.m4a_hash,"
            + "kugou_songs.m4a_size," + "kugou_songs.m4aUrl,"
            + "kugou_songs.hash_320," + "kugou_songs.size_320,"
            + "kugou_songs.sq_hash," + "kugou_songs.sq_size," + "kugou_songs.mvHashvalue,"
            + "kugou_songs.mvtrack," + "kugou_songs.mvtype," + "kugou_songs.mv_match_time,"
            + "kugou_songs.is_server_hash,"
            + "kugou_songs.genre_id," + "kugou_songs.accompaniment_hash,"
            + "kugou_songs.accompaniment_time,"
            + "kugou_songs.charge";
    /**
     * Takes every downloadtask column, so getTaskFromCursor finds all of its base fields. It adds
     * the four kugou_songs columns that getTaskFromCursor reads only when needMVName is true.
     */
    private static final String SELECTCOLUMN_MV_AND_NAME = "downloadtask.*,kugou_songs.mvHashvalue,kugou_songs.trackName,kugou_songs.artistName,kugou_songs.display_name";


    /**
     * SELECTCOLUMN followed by the file table columns, so one row carries the song, the task and
     * the file. getMusicAndFileFromAttachCursor reads the file part into a KGFile. Columns such as
     * fileid, bitrate and duration appear under the same name from more than one table.
     */
    private static final String ATTACHFILESELECTCOLUMN = "downloadtask._id," + "downloadtask.fileid,"
            + "downloadtask.songid," + "kugou_songs.display_name,kugou_songs.trackName,"
            + "kugou_songs.albumName," + "kugou_songs.album_id,"
            + "kugou_songs.album_match_time," + "kugou_songs.track_id,"
            + "kugou_songs.artistName," + "kugou_songs.genre," + "kugou_songs.artist_id,"
            + "kugou_songs.size," + "kugou_songs.hashValue,"
            + "kugou_songs.bitrate," + "kugou_songs.duration," + "kugou_songs.m4a_hash,"
            + "kugou_songs.m4a_size," + "kugou_songs.m4aUrl,"
            + "kugou_songs.hash_320," + "kugou_songs.size_320,"
            + "kugou_songs.sq_hash," + "kugou_songs.sq_size," + "kugou_songs.mvHashvalue,"
            + "kugou_songs.mvtrack," + "kugou_songs.mvtype," + "kugou_songs.mv_match_time,"
            + "kugou_songs.is_server_hash,"
            + "kugou_songs.genre_id," + "kugou_songs.accompaniment_hash,"
            + "kugou_songs.accompaniment_time,"
            + "kugou_songs.charge," + "file.fileid," + "file.fileuserkey," + "file.filehash,"
            + "file.filesize,"
            + "file.extname," + "file.filepath," + "file.parentpath," + "file.source,"
            + "file.mimetype," + "file.musicname," + "file.musichash,"
            + "file.qualitytype," + "file.bitrate,"
            + "file.classid," + "file.duration," + "file.singer," + "file.songname," + "file.albumname,"
            + "file.downloadurl," + "file.file_pinying_name," + "file.file_pinying_name_simple,"
            + "file.file_digit_name,"
            + "file.file_digit_name_simple," + "file.addedtime," + "file.lastmotifytime";

    /**
     * Returns source_hash for the given downloadkey. It returns null for a null or empty key, and
     * "" when no row matches.
     */
    public static String getSourceHashByKey(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        Cursor cursor = null;
        // Starts as "" and is returned unchanged when no row matches or when the query throws
        // before any row is read. The catch block below swallows the exception.
        String hash = "";
        String slectString = "downloadkey =? ";
        try {
            cursor = KGCommonApplication
                    .getAppContext()
                    .getContentResolver()
                    .query(DownloadTaskColumns.downloadTaskPathUri, new String[]{"source_hash"},
                            slectString,
                            new String[]{key}, "_id");
            if (cursor != null) {
                cursor.moveToFirst();
                // Each row overwrites hash, and the rows are ordered by _id, so the row with the
                // highest _id wins. For example, keys stored at _id 4 and _id 9 yield the
                // source_hash of row 9.
                while (!cursor.isAfterLast()) {
                    hash = cursor.getString(cursor.getColumnIndexOrThrow("source_hash"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return hash;
    }

    /**
     * Inserts one task row and returns its new row id. It returns -1 for a null task or when the
     * insert gives back no URI.
     */
    public static long addDownloadTask(DownloadTask task) {
        if (task == null) {
            return -1;
        }
        ContentValues conValues = new ContentValues();
        conValues.put("downloadsize", task.getDownloadedSize());
        conValues.put("filesize", task.getFileSize());
        conValues.put("downloadstate", task.getDownloadState());
        conValues.put("downloadkey", task.getDownloadKey());
        conValues.put("quality", task.getQuality());
        conValues.put("downloadmode", task.getDownloadMode());
        // The stored addtime is always the current clock and never a value carried on the task.
        // getDownloadingMusic sorts by it ascending, and updateDownloadTaskState overwrites it
        // when a download succeeds.
        conValues.put("addtime", System.currentTimeMillis());
        conValues.put("songid", task.getSongId());
        conValues.put("fileid", task.getFileId());
        // The boolean is stored as 1 or 0, and getTaskFromCursor turns it back with == 1.
        conValues.put("iscover", task.getCover() ? 1 : 0);
        conValues.put("module", task.getModule());
        conValues.put("statuscode", task.getStatusCode());
        conValues.put("filetype", task.getFileType());
        conValues.put("fee_album_id", task.getFeeAlbumId());
        conValues.put("source_hash", task.getSourceHash());
        Uri uri = KGCommonApplication.getAppContext().getContentResolver()
                .insert(DownloadTaskColumns.downloadTaskPathUri, conValues);
        // ContentUris.parseId reads the last path segment of the returned URI as a long, so a URI
        // ending in /42 gives 42.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Inserts all non-null tasks in one bulkInsert call. It returns -1 for a null or empty array,
     * 0 when every element is null, and otherwise the count reported by the provider.
     */
    public static int bulkAddDownloadTask(DownloadTask[] taskList) {
        if (taskList == null || taskList.length == 0)
            return -1;
        ArrayList<ContentValues> conValuelist = new ArrayList<ContentValues>();
        for (int i = 0; i < taskList.length; i++) {
            // Null elements are skipped and not counted, so an array of 5 with 2 nulls inserts at
            // most 3 rows.
            if (taskList[i] == null)
                continue;
            ContentValues tmpConValues = new ContentValues();
            tmpConValues.put("downloadsize", taskList[i].getDownloadedSize());
            tmpConValues.put("filesize", taskList[i].getFileSize());
            tmpConValues.put("downloadstate", taskList[i].getDownloadState());
            tmpConValues.put("downloadkey", taskList[i].getDownloadKey());
            tmpConValues.put("quality", taskList[i].getQuality());
            tmpConValues.put("downloadmode", taskList[i].getDownloadMode());
            // Each row reads the clock on its own, so rows from one call can differ by a few
            // milliseconds in addtime.
            tmpConValues.put("addtime", System.currentTimeMillis());
            tmpConValues.put("songid", taskList[i].getSongId());
            tmpConValues.put("fileid", taskList[i].getFileId());
            tmpConValues.put("iscover", taskList[i].getCover() ? 1 : 0);
            tmpConValues.put("module", taskList[i].getModule());
            tmpConValues.put("statuscode", taskList[i].getStatusCode());
            tmpConValues.put("filetype", taskList[i].getFileType());
            tmpConValues.put("fee_album_id", taskList[i].getFeeAlbumId());
            tmpConValues.put("source_hash", taskList[i].getSourceHash());
            conValuelist.add(tmpConValues);
        }
        int affectedCount = 0;
        // Guards the all-null case, in which bulkInsert is never called and the method returns 0
        // rather than -1.
        if (conValuelist.size() > 0) {
            ContentValues[] conValues = conValuelist.toArray(new ContentValues[conValuelist.size()]);
            affectedCount = KGCommonApplication.getAppContext().getContentResolver().bulkInsert(
                    DownloadTaskColumns.downloadTaskPathUri, conValues);
        }
        return affectedCount;
    }

    /**
     * 通过downloadKey删除下载任务
     */
    public static void deleteDownloadByKey(String key) {
        // A null or empty key returns without touching the table. Otherwise every row with that
        // downloadkey is deleted, whatever its quality or state.
        if (TextUtils.isEmpty(key))
            return;
        String slectString = "downloadkey =? ";
        KGCommonApplication.getAppContext().getContentResolver()
                .delete(DownloadTaskColumns.downloadTaskPathUri, slectString, new String[]{key});
    }

    /**
     * Deletes every task of that song and file type, whatever its quality or state. Both numbers
     * are bound as strings.
     */
    public static void deleteDownloadBySongid(long songid, int fileType) {
        String slectString = "songid =? and filetype = ? ";
        KGCommonApplication.getAppContext().getContentResolver()
                .delete(DownloadTaskColumns.downloadTaskPathUri, slectString,
                        new String[]{"" + songid, "" + fileType});
    }

    /**
     * Builds the list of ids into the SQL text itself rather than as bound arguments. For example,
     * {5, 9} gives "fileid in (5,9)". Returns the number of rows deleted, or -1 for a null or
     * empty array.
     */
    public static int deleteDownloadTaskByFileIds(long[] fileIds) {
        if (fileIds == null || fileIds.length == 0)
            return -1;
        StringBuffer slectString = new StringBuffer();
        slectString.append("fileid").append(" in (");
        for (int i = 0; i < fileIds.length; i++) {
            slectString.append(fileIds[i]).append(",");
        }
        // Drops the trailing comma. The loop above has always appended at least one id here,
        // because empty arrays returned earlier.
        slectString.deleteCharAt(slectString.length() - 1);
        slectString.append(")");
        return KGCommonApplication.getAppContext().getContentResolver()
                .delete(DownloadTaskColumns.downloadTaskPathUri, slectString.toString(), null);
    }

    /**
     * Same delete as the array overload, but ids come from LocalMusic entries. Null entries and
     * fileId -1 are left out of the IN list.
     */
    public static int deleteDownloadTaskByFileIds(List<LocalMusic> musicList) {
        if (musicList == null || musicList.size() == 0)
            return -1;
        StringBuffer slectString = new StringBuffer();
        slectString.append("fileid").append(" in (");
        for (int i = 0; i < musicList.size(); i++) {
            // 跳过空项和没有文件的歌曲
            if (musicList.get(i) != null && musicList.get(i).getFileId() != -1) {
                slectString.append(musicList.get(i).getFileId()).append(",");
            }
        }
        // The trim is conditional because skipped entries may leave no comma. For example, [null,
        // fileId 7, fileId -1] gives "fileid in (7)". If no entry qualifies, nothing is appended
        // between the parentheses.
        if (slectString.charAt(slectString.length() - 1) == ',') {
            slectString.deleteCharAt(slectString.length() - 1);
        }
        slectString.append(")");
        return KGCommonApplication.getAppContext().getContentResolver()
                .delete(DownloadTaskColumns.downloadTaskPathUri, slectString.toString(), null);
    }

    /**
     * Deletes only rows matching all three values and returns the provider's count of deleted
     * rows.
     */
    public static int deleteDwonloadBySongFileId(long songid, long fileid, int fileType) {
        String slectString = "songid =? AND fileid=? AND filetype =?";
        return KGCommonApplication.getAppContext().getContentResolver()
                .delete(DownloadTaskColumns.downloadTaskPathUri, slectString,
                        new String[]{"" + songid, "" + fileid, "" + fileType});
    }

    /**
     * 通过歌曲hash获得未下载完成的下载任务
     */
    public static ArrayList<DownloadTask> getDownloadTaskByHash(ArrayList<KGSong> songList) {
        // Returns null for a null or empty list, when no song has a hash, or when the query
        // throws. Otherwise it returns a list, which may be empty, of unfinished tasks whose file
        // has one of the given hashes.
        if (songList == null || songList.size() == 0)
            return null;
        StringBuilder hashGroupBuilder = new StringBuilder();
        for (int i = 0; i < songList.size(); i++) {
            if (TextUtils.isEmpty(songList.get(i).getHashValue()))
                continue;
            // A separator goes before every quoted hash except the first, so hashes A and B become
            // "'A', 'B'". Songs with an empty hash add nothing.
            if (hashGroupBuilder.length() != 0) {
                hashGroupBuilder.append(", ");
            }
            // 单引号转义，避免hash拼进语句后改变语义
            hashGroupBuilder.append("'").append(songList.get(i).getHashValue().replace("'", "''")).append("'");
        }
        String hashGroup = hashGroupBuilder.toString();
        if (TextUtils.isEmpty(hashGroup))
            return null;
        // State 3 is the finished state, so completed tasks are excluded. The WHERE clause tests
        // file.musichash, so any task whose LEFT JOIN found no file row drops out. The whole
        // statement is sent as the selection string, with a null projection, to songsEndPathUri.
        String sql = "select downloadtask.fileid,downloadtask.quality,downloadtask.downloadkey,file.musichash from downloadtask left join file on downloadtask.fileid == file.fileid where downloadtask.downloadstate != 3 and file.musichash in ("
                + hashGroup + ")";
        ArrayList<DownloadTask> list = null;
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                    KugouSongsContract.songsEndPathUri, null, sql, null, null);
            if (cursor != null) {
                ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DownloadTask downloadTask = new DownloadTask();
                    // Columns are looked up with getColumnIndex, and fileid is read as an int even
                    // though elsewhere it is a long. musichash is copied so callers can tell which
                    // input song each task belongs to.
                    downloadTask.setFileId(cursor.getInt(cursor.getColumnIndex("fileid")));
                    downloadTask.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
                    downloadTask.setDownloadKey(cursor.getString(cursor.getColumnIndex("downloadkey")));
                    downloadTask.setMusicHash(cursor.getString(cursor.getColumnIndex("musichash")));
                    downloadTasks.add(downloadTask);
                    cursor.moveToNext();
                }
                list = downloadTasks;
            }
        } catch (Exception e) {
            list = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 通过歌曲hash获得未下载完成的下载任务
     */
    public static DownloadTask getDownloadTaskByHash(String hash) {
        // Single-hash form of the lookup above, with the hash bound as an argument instead of
        // quoted into the SQL. Only the first unfinished match is returned, and its musicHash is
        // not set. It returns null when nothing matches or the query throws.
        if (TextUtils.isEmpty(hash))
            return null;
        String sql = "select downloadtask.fileid,downloadtask.quality,downloadtask.downloadkey from downloadtask left join file on downloadtask.fileid == file.fileid where downloadtask.downloadstate != 3 and file.musichash=?";
        DownloadTask downloadTask = null;
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                    KugouSongsContract.songsEndPathUri, null, sql, new String[]{hash}, null);
            if (cursor != null && cursor.moveToFirst()) {
                downloadTask = new DownloadTask();
                downloadTask.setFileId(cursor.getInt(cursor.getColumnIndex("fileid")));
                downloadTask.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
                downloadTask.setDownloadKey(cursor.getString(cursor.getColumnIndex("downloadkey")));
            }
        } catch (Exception e) {
            downloadTask = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return downloadTask;
    }

    /**
     * 通过downloadKey获得下载任务
     */
    public static DownloadTask getDownloadTaskByKey(String key) {
        // Returns the matching task with the lowest _id, or null for an empty key, no match or a
        // failed query.
        if (TextUtils.isEmpty(key))
            return null;
        Cursor cursor = null;
        String slectString = "downloadkey =? ";
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver()
                    .query(DownloadTaskColumns.downloadTaskPathUri, null, slectString,
                            new String[]{key}, "_id");
        } catch (Exception e) {
            if (0 != 0) {
                cursor.close();
                cursor = null;
            }
        }
        // If the query threw, cursor is still null, getTaskFromCursor returns an empty list, and
        // the method returns null.
        List<DownloadTask> mlist = getTaskFromCursor(cursor);
        if (mlist != null && mlist.size() > 0) {
            return mlist.get(0);
        }
        return null;
    }

    /**
     * Lists tasks whose uploadstate equals the argument, in _id order. The value is written by
     * updateDownloadTaskUploadState. The result is never null, only empty when nothing matches or
     * the query fails.
     */
    public static List<DownloadTask> getDownloadTaskByUploadState(int uploadState) {

        Cursor cursor = null;
        String slectString = "uploadstate =? ";
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver()
                    .query(DownloadTaskColumns.downloadTaskPathUri, null, slectString,
                            new String[]{"" + uploadState}, "_id");
        } catch (Exception e) {
            if (0 != 0) {
                cursor.close();
                cursor = null;
            }
        }
        return getTaskFromCursor(cursor);
    }

    /**
     * 通过songid获得下载任务
     */
    public static List<DownloadTask> getDownloadBySongId(long songid, int fileType) {

        // Returns every task for this song and file type in _id order, across all qualities. The
        // list is empty rather than null when nothing matches or the query fails.
        Cursor cursor = null;
        String slectString = "songid =? AND filetype =? ";
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                    DownloadTaskColumns.downloadTaskPathUri, null, slectString,
                    new String[]{"" + songid, "" + fileType}, "_id");
        } catch (Exception e) {
            if (0 != 0) {
                cursor.close();
                cursor = null;
            }
        }
        return getTaskFromCursor(cursor);
    }

    /**
     * 获取正在下载的歌曲数
     */
    public static int getDownloadingMusicCount() {
        // -1 turns off the file type filter, because getDownloadingMusicCount(int) adds that
        // clause only for values greater than 0.
        return getDownloadingMusicCount(-1);
    }

    /**
     * 获取当前下载的免费歌曲数
     * <p/>
     * 计算方式为 下载中的 && 下载模式为1 && statuscode 为免费状态
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    public static int getFreeDownloadingMusicCount() {
        // The stored vip type must parse as an integer. If it does not, Integer.valueOf throws
        // NumberFormatException out of this method.
        int v = Integer.valueOf(SettingPrefs.getInstance().getLocalVipType());
        int m = SettingPrefs.getInstance().getUserMusicType();
        // Both flags are true only for values 1 through 4, so 0, 5 and above leave the extra
        // status codes out.
        boolean vip = v > 0 && v < 5;
        boolean music = m > 0 && m < 5;
        StringBuilder sb = new StringBuilder();
        // With neither flag set, the finished selection is "(downloadstate in ( 2 , 1 , 5 , 6) and
        // statuscode in ( 1 , 3 , 2 , 0) and downloadmode=1)". The clauses below only add numbers
        // inside the second list.
        sb.append("(").append("downloadstate").append(" in ( ").append(
        /* 状态下载中 */2 + " , "
                + 1 + " , "
                + 5 + " , "
                + 6
        + ")").append(" and ").append("statuscode").append(" in ( ").append(
        /* 免费状态 */ 1 + " , " +
                3 + " , " +
                2 + " , " +
                0
        );
        // 7 is added for the vip flag, 8 for the music flag, and 9 when either is set. With only
        // vip set, the list becomes "1 , 3 , 2 , 0 , 7 , 9".
        if (vip) {
            sb.append(" , ").append(7);
        }
        if (music) {
            sb.append(" , ").append(8);
        }
        if (music || vip) {
            sb.append(" , ").append(9);
        }
        sb.append(")");
        sb
                .append(" and ")
                .append("downloadmode" + "=")
                .append(1 + ")");
        String selectString = sb.toString();
        // All values are inlined into the text, so no selection arguments are passed.
        return getDownloadFileCount(selectString, null);
    }

    /**
     * 获取正在下载的歌曲数
     */
    public static int getDownloadingMusicCount(int fileType) {

        // Builds "(downloadstate in ( 2 , 1 , 5 , 6) and downloadmode=1)". When fileType is 2, for
        // example, it appends " and filetype = 2". Zero or a negative value counts in-progress
        // tasks of every type.
        StringBuilder sb = new StringBuilder();
        sb.append("(").append("downloadstate")
                .append(" in ( ").append(2 + " , "// 下载中
                        + 1 + " , "// 等待中
                        + 5 + " , "// 暂停
                        + 6// 免费用户提专辑下载 等待
                ).append(")");
        sb.append(" and ").append("downloadmode");
        sb.append("=").append(1 + ")");
        if (fileType > 0) {
            sb.append(" and ").append("filetype")
                    .append(" = ")
                    .append(fileType);
        }
        String selectString = sb.toString();
        return getDownloadFileCount(selectString, null);
    }


    /**
     * 删除整首音乐类型的任务
     */
    public static int deleteDownloadingMusic() {
        // Deletes in-progress tasks with downloadmode 1 and filetype 0, and returns how many rows
        // were removed. The states match the counting methods. Here 0 is a literal filter value,
        // whereas in getDownloadingMusicCount(int) it means every type.
        StringBuilder sb = new StringBuilder();
        sb.append("(").append("downloadstate")
                .append(" in ( ").append(2 + " , "// 下载中
                        + 1 + " , "// 等待中
                        + 5 + " , " //暂停
                        + 6// 免费用户提专辑下载 等待
                ).append(")");
        sb.append(" and ").append("downloadmode");
        sb.append("=").append(1 + ")");
        sb.append(" and ").append("filetype")
                .append(" = ")
                .append(0);
        String selectString = sb.toString();
        return KGCommonApplication.getAppContext().getContentResolver()
                .delete(DownloadTaskColumns.downloadTaskPathUri, selectString, null);
    }

    /**
     * Lists in-progress tasks with downloadmode 1 of exactly this file type, oldest addtime first.
     * The filetype clause is always added, so 0 or -1 are matched literally.
     */
    public static List<DownloadTask> getDownloadingMusic(int fileType) {

        StringBuilder sb = new StringBuilder();
        sb.append("(").append("downloadstate")
                .append(" in ( ").append(2 + " , "// 下载中
                        + 1 + " , "// 等待中
                        + 5 + " , " //暂停
                        + 6// 免费用户提专辑下载 等待
                ).append(")");
        sb.append(" and ").append("downloadmode");
        sb.append("=").append(1 + ")");
        sb.append(" and ").append("filetype")
                .append(" = ")
                .append(fileType);
        String selectString = sb.toString();

        Cursor cursor = null;
        try {
            cursor = KGCommonApplication
                    .getAppContext()
                    .getContentResolver()
                    .query(DownloadTaskColumns.downloadTaskPathUri, null, selectString, null,
                            "addtime" + " ");
        } catch (Exception e) {
            if (0 != 0) {
                cursor.close();
                cursor = null;
            }
        }
        return getTaskFromCursor(cursor);
    }


    /**
     * Builds "select downloadtask.*,… from downloadtask left join kugou_songs on
     * downloadtask.songid=kugou_songs._id where (downloadstate in ( 3 ) and downloadmode=1) and
     * filetype = N ORDER BY addtime DESC". This lists finished tasks with song names attached.
     */
    public static List<DownloadTask> getDownloadedMusic(int fileType) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(SELECTCOLUMN_MV_AND_NAME)
                .append(" from ").append("downloadtask")
                .append(" left join ").append("kugou_songs")
                .append(" on ").append("downloadtask").append(".")
                .append("songid").append("=").append("kugou_songs")
                .append(".").append("_id")

                .append(" where (")
                .append("downloadstate")
                .append(" in ( ").append(3)
                .append(" )")
                .append(" and ").append("downloadmode").append("=").append(1 + ")")
                .append(" and ").append("filetype").append(" = ").append(fileType)

        ;

        // Newest first. A successful download gets a fresh addtime in updateDownloadTaskState, so
        // the order follows completion time for rows finished that way.
        sb.append(" ORDER BY ").append("addtime").append(" DESC");
        String selectString = sb.toString();

        Cursor cursor = null;
        List<DownloadTask> mlist = new ArrayList<DownloadTask>();
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                    KugouSongsContract.songsEndPathUri, null, selectString, null, null);
            // needMVName is true because the join supplies trackName, artistName, display_name and
            // mvHashvalue. When no kugou_songs row matched, these come back null. Exceptions
            // raised while mapping are handled inside getTaskFromCursor, so this catch only sees
            // failures of the query itself.
            mlist = getTaskFromCursor(cursor, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return mlist;
    }

    /**
     * 更新下载任务相关信息
     */
    public static void updateDownloadTaskInfo(KGDownloadingInfo info, long songid, int quality, int filetype) {
        if (info == null)
            return;
        ContentValues conValues = new ContentValues();
        conValues.put("filesize", info.getFileSize());
        // Every state falls to default, so filesize and downloadsize are always written. The
        // filesize put before the switch is overwritten with the same value.
        switch (info.getState()) {
            default:
                conValues.put("filesize", info.getFileSize());
                conValues.put("downloadsize", info.getDownloadSize());
                break;
        }
        // Updates every row sharing this song, quality and file type, not just one task.
        String slectString = "songid =?  AND quality=? AND filetype =? ";
        KGCommonApplication
                .getAppContext()
                .getContentResolver()
                .update(DownloadTaskColumns.downloadTaskPathUri, conValues, slectString,
                        new String[]{"" + songid, "" + quality, "" + filetype});
    }

    /**
     * 更新收费状态
     *
     * @param fileID
     * @param statusCode
     */
    public static void updateDownloadTaskPayStatusCode(long fileID, int statusCode) {
        // fileID -1 is skipped. Otherwise statuscode is set on every row with that fileid,
        // whatever its type or quality.
        if (fileID == -1)
            return;
        ContentValues conValues = new ContentValues();
        conValues.put("statuscode", statusCode);
        String slectString = "fileid =? ";
        KGCommonApplication.getAppContext().getContentResolver()
                .update(DownloadTaskColumns.downloadTaskPathUri, conValues,
                        slectString, new String[]{"" + fileID});
    }

    /**
     * 更新下载任务状态
     */
    public static void updateDownloadTaskState(KGDownloadingInfo info, long songid, int quality, int filetype) {
        if (info == null)
            return;
        ContentValues conValues = new ContentValues();
        conValues.put("filesize", info.getFileSize());
        // Any state not named in the switch is stored as 1, which the counting methods treat as in
        // progress.
        int state = 1;
        long time = 0;
        switch (info.getState()) {
            // Maps the downloading info state to stored values: waiting to 6, downloading to 2,
            // stopped to 5 and succeeded to 3. These are the same numbers the in-progress and
            // finished queries filter on.
            case FILE_DOWNLOAD_STATE_WAITING:
                state = 6;
                break;
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                state = 2;
                break;
            case FILE_DOWNLOAD_STATE_STOP:
                state = 5;
                break;
            case FILE_DOWNLOAD_STATE_SUCCEEDED:
                state = 3;
                // Only success refreshes addtime, which moves the row to the top of
                // getDownloadedMusic's descending order.
                time = System.currentTimeMillis();
                break;
            default:
                break;
        }
        conValues.put("downloadstate", state);
        if (time > 0) {
            conValues.put("addtime", time);
        }
        String slectString = "songid =?  AND quality=? AND filetype = ? ";
        // count is the number of rows matched by song, quality and type. It is 0 when none exist,
        // and is only logged.
        int count = KGCommonApplication
                .getAppContext()
                .getContentResolver()
                .update(DownloadTaskColumns.downloadTaskPathUri, conValues, slectString,
                        new String[]{"" + songid, "" + quality, "" + filetype});
        com.zaltatro.common.utils.DebugLog.logDebug("czfdownload", "update downtask:count:" + count + ":id=" + songid + ":quality=" + quality + ":state=" + state);
    }

    /**
     * 同步下载任务状态，列表中的任务都更新为已下载
     */
    public static void finishDownloadTaskState(List<DownloadTask> tasks) {
        if (tasks == null || tasks.size() == 0)
            return;
        // Builds one update operation per task with getfinishDownloadTaskOperation and hands them
        // all to BatchProvider.applyBatch2 in a single call, instead of issuing one update per
        // task.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(
                tasks.size());
        for (DownloadTask downlaodTask : tasks) {
            operationList.add(getfinishDownloadTaskOperation(downlaodTask.getSongId(),
                    downlaodTask.getQuality(), downlaodTask.getFileType()));
        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), operationList);
    }

    /**
     * 获取更新为已下载状态的操作
     *
     * @param songid
     * @param quality
     * @param fileType
     * @return
     */
    public static ContentProviderOperation getfinishDownloadTaskOperation(long songid, int quality, int fileType) {
        // Only builds the operation, which sets downloadstate to 3 for rows matching song, quality
        // and type. Applying it is left to the caller, as finishDownloadTaskState(List) does.
        ContentValues conValues = new ContentValues();
        int state = 3;
        conValues.put("downloadstate", state);
        String slectString = "songid =?  AND quality=? AND filetype = ?";
        return ContentProviderOperation.newUpdate(DownloadTaskColumns.downloadTaskPathUri)
                .withSelection(slectString, new String[]{"" + songid, "" + quality, "" + fileType})
                .withValues(conValues).build();
    }

    public static void finishDownloadTaskState(long songid, int quality, int fileType) {
        // Marks matching rows finished at once. Unlike the success branch of
        // updateDownloadTaskState, it leaves addtime unchanged, so these rows keep their original
        // place in getDownloadedMusic's ordering.
        ContentValues conValues = new ContentValues();
        int state = 3;
        conValues.put("downloadstate", state);
        String slectString = "songid =?  AND quality=? AND filetype = ?";
        KGCommonApplication.getAppContext().getContentResolver()
                .update(DownloadTaskColumns.downloadTaskPathUri, conValues, slectString,
                        new String[]{"" + songid, "" + quality, "" + fileType});
    }

    public static void finishDownloadTaskState(long fileid, int fileType) {
        // Matches on fileid and file type only, so every quality of that file is marked finished.
        // addtime is left unchanged here as well.
        ContentValues conValues = new ContentValues();
        int state = 3;
        conValues.put("downloadstate", state);
        String slectString = "fileid =?  AND filetype = ?";
        KGCommonApplication.getAppContext().getContentResolver()
                .update(DownloadTaskColumns.downloadTaskPathUri, conValues, slectString,
                        new String[]{"" + fileid, "" + fileType});
    }

    public static void updateDownloadTaskUploadState(int uploadstate, long songid, int quality, int fileType) {
        // Sets uploadstate on rows matching song, quality and type. getDownloadTaskByUploadState
        // reads this value back.
        ContentValues conValues = new ContentValues();
        conValues.put("uploadstate", uploadstate);
        String slectString = "songid =?  AND quality=? AND filetype = ?";
        KGCommonApplication.getAppContext().getContentResolver()
                .update(DownloadTaskColumns.downloadTaskPathUri, conValues, slectString,
                        new String[]{"" + songid, "" + quality, "" + fileType});
    }


    /**
     * Maps only the downloadtask columns, for queries that have no kugou_songs join.
     */
    private static List<DownloadTask> getTaskFromCursor(Cursor cursor) {
        return getTaskFromCursor(cursor, false);
    }

    /**
     * Turns every row of the cursor into a DownloadTask, then closes the cursor. The result is
     * never null. It is empty for a null cursor, an empty cursor or a failure on the first row.
     */
    private static List<DownloadTask> getTaskFromCursor(Cursor cursor, boolean needMVName) {
        List<DownloadTask> mlist = new ArrayList<DownloadTask>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                // For an empty cursor isAfterLast is already true, so the loop body never runs.
                while (!cursor.isAfterLast()) {
                    DownloadTask mdownloadTask = new DownloadTask();
                    mdownloadTask.setDownloadedSize(cursor.getLong(cursor
                            .getColumnIndexOrThrow("downloadsize")));
                    mdownloadTask.setFileSize(cursor.getLong(cursor
                            .getColumnIndexOrThrow("filesize")));
                    mdownloadTask.setDownloadState(cursor.getInt(cursor
                            .getColumnIndexOrThrow("downloadstate")));
                    mdownloadTask.setDownloadKey(cursor.getString(cursor
                            .getColumnIndexOrThrow("downloadkey")));
                    mdownloadTask.setQuality(cursor.getInt(cursor
                            .getColumnIndexOrThrow("quality")));
                    mdownloadTask.setDownloadMode(cursor.getInt(cursor
                            .getColumnIndexOrThrow("downloadmode")));
                    mdownloadTask.setAddTime(cursor.getLong(cursor
                            .getColumnIndexOrThrow("addtime")));
                    mdownloadTask.setSongId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("songid")));
                    mdownloadTask.setFileId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("fileid")));
                    // Only the stored value 1 reads as true. addDownloadTask writes 1 or 0.
                    mdownloadTask.setCover(cursor.getInt(cursor
                            .getColumnIndexOrThrow("iscover")) == 1);
                    mdownloadTask.setModule(cursor.getString(cursor
                            .getColumnIndexOrThrow("module")));
                    mdownloadTask.setStatusCode(cursor.getInt(cursor
                            .getColumnIndexOrThrow("statuscode")));
                    mdownloadTask.setFileType(cursor.getInt(cursor
                            .getColumnIndexOrThrow("filetype")));
                    mdownloadTask.setFeeAlbumId(cursor.getString(cursor
                            .getColumnIndexOrThrow("fee_album_id")));
                    mdownloadTask.setSourceHash(cursor.getString(cursor.getColumnIndexOrThrow("source_hash")));

                    // The four names below exist only in joined queries such as
                    // getDownloadedMusic. Asking for them on a plain downloadtask cursor makes
                    // getColumnIndexOrThrow throw, and the catch then returns the rows built so
                    // far.
                    if (needMVName) {
                        mdownloadTask.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                        mdownloadTask.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
                        mdownloadTask.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
                        mdownloadTask.setMvHash(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    }

                    mlist.add(mdownloadTask);
                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
            // Returns the tasks mapped before the failing row rather than null.
            e.printStackTrace();
        } finally {
            // The cursor is always closed here, so callers must not read it after this call.
            if (cursor != null)
                cursor.close();
        }

        return mlist;
    }

    /**
     * Runs count(*) over downloadtask with the given selection and returns it. It returns 0 when
     * the cursor is null, has no row, or the query throws.
     */
    private static int getDownloadFileCount(String selectString, String args[]) {
        int count = 0;
        // The count is the only column, so it is read by index 0 rather than by name.
        String projection[] = {" count(*) "};
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication
                    .getAppContext()
                    .getContentResolver()
                    .query(DownloadTaskColumns.downloadTaskPathUri, projection, selectString, args,
                            "_id");
            if (cursor != null && cursor.moveToFirst())
                count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /*
     * 根据fileid那本地歌曲的信息
	 */
    public static KGMusic getKGMusicFromLocalByFileId(long fileId) {

        // Joins downloadtask to kugou_songs on songid and filters by fileid, binding the id as a
        // string. Tasks with no matching song still return a row, with null song columns, because
        // of the LEFT JOIN.
        String SQL_JOIN = "SELECT " + SELECTCOLUMN + " FROM " + "downloadtask"
                + " left join " + "kugou_songs" + " on "
                + "downloadtask" + "." + "songid" + " = "
                + "kugou_songs" + "." + "_id" + " WHERE "
                + "downloadtask" + "." + "fileid" + " = ?";

        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                    KugouSongsContract.songsEndPathUri, null, SQL_JOIN, new String[]{fileId + ""}, null);
        } catch (Exception e) {
            if (0 != 0) {
                cursor.close();
                cursor = null;
            }
        }
        // Returns the first mapped song, or null when the list is empty or null.
        List<KGMusic> mlist = KGMusicDao.getKGMusicFromCursor(cursor);
        if (mlist != null && mlist.size() > 0) {
            return mlist.get(0);
        }
        return null;
    }


    /**
     * 根据fileid获取本地歌曲信息
     */

    public static LocalMusic getLocalMusicByFileId(long fileId) {

        // The IN subquery keeps only songs referenced by some download task, so rows whose songid
        // has no kugou_songs match are excluded. fileId is concatenated as a number. Results are
        // ordered by display_name, and the first one is returned.
        String SQL_JOIN = "SELECT " + SELECTCOLUMN + " FROM " + "downloadtask"
                + " left join " + "kugou_songs" + " on "
                + "downloadtask" + "." + "songid" + " = "
                + "kugou_songs" + "." + "_id"
                + " WHERE " + "kugou_songs" + "." + "_id" + " in ( "
                + "SELECT DISTINCT "
                + "kugou_songs" + "." + "_id" + " FROM " + "downloadtask"
                + " LEFT JOIN " + "kugou_songs" + " where "
                + "downloadtask" + "." + "songid" + " = " + "kugou_songs" + "." + "_id" + " )"
                + " and " + "downloadtask" + "." + "fileid" + " = " + fileId
                + " order by " + "kugou_songs" + "." + "display_name";

        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                    KugouSongsContract.songsEndPathUri, null, SQL_JOIN, null, null);
        } catch (Exception e) {
            if (0 != 0) {
                cursor.close();
                cursor = null;
            }
        }

        // Maps with full song info and returns the first row in display_name order, or null when
        // there is none.
        List<LocalMusic> mlist = getLocalMusicFromCursor(cursor, true);
        if (mlist != null && mlist.size() > 0) {
            return mlist.get(0);
        }
        return null;
    }



    /*
     * 根据那本地歌曲的信息
     */
    public static LocalMusic getLocalMisicByIds(long songid, long fileId) {

        try {
            // Same join as getKGMusicFromLocalByFileId, but it requires both songid and fileid and
            // sends the query to downloadTaskRootPathUri with bound arguments.
            String SQL_JOIN = "SELECT " + SELECTCOLUMN + " FROM " + "downloadtask"
                    + " LEFT JOIN " + "kugou_songs" + " ON "
                    + "kugou_songs" + "." + "_id" + " = "
                    + "downloadtask" + "."
                    + "songid"

                    + " WHERE " + "downloadtask" + "."
                    + "songid" + "=? AND " + "downloadtask"
                    + "." + "fileid" + "=?";

            Cursor cursor = null;
            try {
                cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                        DownloadTaskColumns.downloadTaskRootPathUri, null, SQL_JOIN,
                        new String[]{songid + "", fileId + ""}, null);
            } catch (Exception e) {
                if (0 != 0) {
                    cursor.close();
                    cursor = null;
                }
            }
            List<LocalMusic> mlist = getLocalMusicFromCursor(cursor, true);
            if (mlist != null && mlist.size() > 0) {
                return mlist.get(0);
            }
        } catch (Exception e) {
            // Any failure is printed only when debug logging is on, and the method then returns
            // null.
            if (DebugLog.isDebugEnabled()) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 一个标记 withMusicInfo 是否创建完整的音乐 LocalMusic
     */
    private static ArrayList<LocalMusic> getLocalMusicFromCursor(Cursor cursor, boolean withMusicInfo) {
        // Maps each row to a LocalMusic and closes the cursor. It returns an empty list for a null
        // cursor.
        ArrayList<LocalMusic> mlist = new ArrayList<LocalMusic>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LocalMusic mfile = new LocalMusic(NavPaths.localMusicPath);

                    mfile.setId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("_id")));
                    mfile.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    mfile.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
                    // When withMusicInfo is false, only _id, fileid and songid are set. This lets
                    // cursors without the kugou_songs columns be mapped without throwing.
                    if (withMusicInfo) {


                        mfile.setDisplayName(cursor.getString(cursor
                                .getColumnIndexOrThrow("display_name")));
                        mfile.setTrackName(cursor.getString(cursor
                                .getColumnIndexOrThrow("trackName")));
                        mfile.setAlbumName(cursor.getString(cursor
                                .getColumnIndexOrThrow("albumName")));
                        mfile.setAlbumId(cursor.getLong(cursor
                                .getColumnIndexOrThrow("album_id")));
                        mfile.setTrackId(cursor.getLong(cursor
                                .getColumnIndexOrThrow("track_id")));
                        mfile.setArtistName(cursor.getString(cursor
                                .getColumnIndexOrThrow("artistName")));
                        mfile.setGenre(cursor.getString(cursor
                                .getColumnIndexOrThrow("genre")));
                        mfile.setArtistId(cursor.getLong(cursor
                                .getColumnIndexOrThrow("artist_id")));// 歌手Ｉｄ
                        mfile.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));// 歌曲大小
                        mfile.setHashValue(cursor.getString(cursor
                                .getColumnIndexOrThrow("hashValue")));// 歌曲Ｈａｓｈ值
                        mfile.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));// 歌曲比特率
                        mfile.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));// 时长
                        mfile.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
                        mfile.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
                        mfile.setM4aUrl(cursor.getString(cursor.getColumnIndexOrThrow("m4aUrl")));
                        mfile.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                        mfile.setSize320(cursor.getLong(cursor.getColumnIndexOrThrow("size_320")));
                        mfile.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                        mfile.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
                        mfile.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                        mfile.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                        mfile.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
                        mfile.setMvMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time")));
                        mfile.setIsServerHash(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
                        mfile.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
                        mfile.setAccompanimentTime(cursor
                                .getLong(cursor
                                        .getColumnIndexOrThrow("accompaniment_time")));
                        mfile.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("charge")));
                    }
                    mlist.add(mfile);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // The return inside catch still runs the finally block, so the cursor is closed and
            // the songs mapped so far are returned.
            return mlist;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mlist;
    }


    /**
     * Finds every downloaded copy of a song by its kugou_songs hash, with each copy's file row
     * attached, ordered by quality.
     */
    public static ArrayList<LocalMusic> getSameMusicList(String musicHash) {

        // An empty or null hash returns an empty list, not null, so callers can iterate without a
        // null check.
        if (TextUtils.isEmpty(musicHash))
            return new ArrayList<LocalMusic>(0);
        DebugLog.logError("DownloadTaskDao", "hash == " + musicHash);
        StringBuilder sb = new StringBuilder();
        // Builds "SELECT … FROM downloadtask LEFT JOIN kugou_songs ON kugou_songs._id =
        // downloadtask.songid LEFT JOIN file ON file.fileid=downloadtask.fileid WHERE
        // kugou_songs.hashValue=?". Tasks with no song row never match the hash.
        sb.append("SELECT ").append(ATTACHFILESELECTCOLUMN).append(" FROM ").append("downloadtask")
                .append(" LEFT JOIN ").append("kugou_songs").append(" ON ")
                .append("kugou_songs").append(".").append("_id")
                .append(" = ").append("downloadtask").append(".").append("songid")
                .append(" LEFT JOIN ").append("file").append(" ON ")
                .append("file").append(".").append("fileid")
                .append("=").append("downloadtask").append(".").append("fileid")
                .append(" WHERE ").append("kugou_songs").append(".").append("hashValue")
                .append("=?");
        String selectString = sb.toString();

        String args[] = new String[]{musicHash};

        Cursor cursor = null;
        try {
            cursor = KGCommonApplication
                    .getAppContext()
                    .getContentResolver()
                    .query(LocalMusicContract.contentUri, null, selectString, args,
                            "file.qualitytype" + " ASC");
        } catch (Exception e) {
            if (0 != 0) {
                cursor.close();
                cursor = null;
            }
        }

        return getMusicAndFileFromAttachCursor(cursor);
    }

    /**
     * Builds a LocalMusic with its KGFile for each row of the three-table join, then closes the
     * cursor. On a failure it returns the entries mapped so far.
     */
    private static ArrayList<LocalMusic> getMusicAndFileFromAttachCursor(Cursor cursor) {
        ArrayList<LocalMusic> mlist = new ArrayList<LocalMusic>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor != null && !cursor.isAfterLast()) {
                    LocalMusic mfile = new LocalMusic(NavPaths.localMusicPath);
                    mfile.setId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("_id")));
                    mfile.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    mfile.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));


                    mfile.setDisplayName(cursor.getString(cursor
                            .getColumnIndexOrThrow("display_name")));
                    mfile.setTrackName(cursor.getString(cursor
                            .getColumnIndexOrThrow("trackName")));
                    mfile.setAlbumName(cursor.getString(cursor
                            .getColumnIndexOrThrow("albumName")));
                    mfile.setAlbumId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("album_id")));
                    mfile.setTrackId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("track_id")));
                    mfile.setArtistName(cursor.getString(cursor
                            .getColumnIndexOrThrow("artistName")));
                    mfile.setGenre(cursor.getString(cursor
                            .getColumnIndexOrThrow("genre")));
                    mfile.setArtistId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("artist_id")));// 歌手Ｉｄ
                    mfile.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));// 歌曲大小
                    mfile.setHashValue(cursor.getString(cursor
                            .getColumnIndexOrThrow("hashValue")));// 歌曲Ｈａｓｈ值
                    mfile.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));// 歌曲比特率
                    mfile.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));// 时长
                    mfile.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
                    mfile.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
                    mfile.setM4aUrl(cursor.getString(cursor.getColumnIndexOrThrow("m4aUrl")));
                    mfile.setHash320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                    mfile.setSize320(cursor.getLong(cursor.getColumnIndexOrThrow("size_320")));
                    mfile.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                    mfile.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
                    mfile.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    mfile.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                    mfile.setMvType(cursor.getInt(cursor.getColumnIndexOrThrow("mvtype")));
                    mfile.setMvMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time")));
                    mfile.setIsServerHash(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
                    mfile.setAlbumMatchTime(cursor.getLong(cursor.getColumnIndexOrThrow("album_match_time")));
                    mfile.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
                    mfile.setAccompanimentTime(cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("accompaniment_time")));
                    mfile.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("charge")));

                    // Fields shared by name with the song part, such as fileid, bitrate and
                    // duration, resolve to a single column index each. The LocalMusic and KGFile
                    // setters therefore receive the same value for those names.
                    KGFile kgFile = new KGFile();
                    kgFile.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    kgFile.setFileUserKey(cursor.getString(cursor
                            .getColumnIndexOrThrow("fileuserkey")));
                    kgFile.setFileHash(cursor.getString(cursor
                            .getColumnIndexOrThrow("filehash")));
                    kgFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
                    kgFile.setExtName(cursor.getString(cursor
                            .getColumnIndexOrThrow("extname")));
                    String filePath = cursor.getString(cursor
                            .getColumnIndexOrThrow("filepath"));
                    kgFile.setFilePath(filePath);
                    kgFile.setParentPath(cursor.getString(cursor
                            .getColumnIndexOrThrow("parentpath")));
                    kgFile.setSource(cursor.getString(cursor
                            .getColumnIndexOrThrow("source")));
                    kgFile.setMusicName(cursor.getString(cursor
                            .getColumnIndexOrThrow("musicname")));
                    kgFile.setMusicHash(cursor.getString(cursor
                            .getColumnIndexOrThrow("musichash")));
                    kgFile.setQualityType(cursor
                            .getInt(cursor.getColumnIndexOrThrow("qualitytype")));
                    kgFile.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                    kgFile.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    kgFile.setSinger(cursor.getString(cursor
                            .getColumnIndexOrThrow("singer")));
                    kgFile.setSongName(cursor.getString(cursor
                            .getColumnIndexOrThrow("songname")));
                    kgFile.setAlbumName(cursor.getString(cursor
                            .getColumnIndexOrThrow("albumname")));
                    kgFile.setDownloadUrl(cursor.getString(cursor
                            .getColumnIndexOrThrow("downloadurl")));
                    kgFile.setPinyinName(cursor.getString(cursor
                            .getColumnIndexOrThrow("file_pinying_name")));
                    kgFile.setPinyinNameSimple(cursor.getString(cursor
                            .getColumnIndexOrThrow("file_pinying_name_simple")));
                    kgFile.setDigitName(cursor.getString(cursor
                            .getColumnIndexOrThrow("file_digit_name")));
                    kgFile.setDigitNameSimple(cursor.getString(cursor
                            .getColumnIndexOrThrow("file_digit_name_simple")));


                    kgFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                    kgFile.setAddedTime(cursor.getString(cursor
                            .getColumnIndexOrThrow("addedtime")));

                    // The KGFile is attached before the entry is added, so every returned
                    // LocalMusic carries its file, even when the LEFT JOIN found no file row and
                    // the file fields are empty.
                    mfile.setFile(kgFile);
                    mlist.add(mfile);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Prints the error and falls through to return the entries mapped before the failing
            // row.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mlist;
    }

}
