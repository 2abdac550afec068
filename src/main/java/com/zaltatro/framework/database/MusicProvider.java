/*
 * Serves music, playlist, download, alarm and related records from one SQLite database through
 * content-provider style query, insert, update, delete and getType calls, and on first start
 * copies rows into that database from an older database file. initialize must run first: it stores
 * the Context and creates the DatabaseHelperV6 that every other method opens connections from.
 * Only when the v6 file is missing does it migrate, from kugou_music_phone.db or
 * ShoujiKugouMusic.db, by attaching the new file and running one INSERT…SELECT per table. The
 * static uriMatcher turns each request URI into an integer code, and each CRUD method switches on
 * that code to pick a table, adding an _id filter for "/#" item URIs. Writes stamp add_date and
 * modified_date and then notify the ContentResolver, so cursors returned by query, which register
 * their URI, can refresh.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.database.DatabaseProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.contract.ShiquContract;
import com.zaltatro.framework.database.old.DatabaseHelperV4;
import com.zaltatro.framework.database.old.DatabaseHelperV5;

import java.io.File;

/**
 * 音乐数据库
 */
public class MusicProvider extends DatabaseProvider {

    /**
     * Set only by initialize. Every CRUD method reaches the ContentResolver through it, so both
     * this and dbHelper are null, and those methods fail with a NullPointerException, until
     * initialize has run.
     */
    private Context context;
    /**
     * Source of every connection used below and the object returned by getDatabaseHelper. It is
     * created once in initialize and never replaced, and it is visible to subclasses.
     */
    protected DatabaseHelperV6 dbHelper;

    /**
     * Returns the Context saved by initialize, or null before that call. All resolver and
     * database-path lookups in this class go through it.
     */
    private Context getContext() {
        return context;
    }

    /**
     * Saves the context and builds the v6 helper, then migrates only when kugou_music_phone_v6.db
     * is absent. The existence test runs before anything opens the helper, because
     * getWritableDatabase creates the v6 file. Once that file exists, later calls skip straight to
     * the return. Exceptions from the migration are logged in the catch, and the legacy connection
     * is closed in finally.
     */
    @Override
    public boolean initialize(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelperV6(getContext());
        SQLiteDatabase db = null;
        try {

            // Only the v6 file's absence triggers migration. When it is present, neither legacy
            // file is looked at, even if one still exists.
            File mNewDbFile = new PathFile(getContext().getDatabasePath("kugou_music_phone_v6.db").getPath());
            if (!mNewDbFile.exists()) {
                File oldFile = new PathFile(getContext().getDatabasePath("ShoujiKugouMusic.db").getPath());
                File middleFile = new PathFile(getContext().getDatabasePath("kugou_music_phone.db").getPath());
                // The middle file is tested first. When both legacy files exist, only
                // kugou_music_phone.db is copied and ShoujiKugouMusic.db is left untouched.
                if (middleFile.exists()) {
                    // Let the V5 helper bring the old database up to date before copying
                    DatabaseHelperV5 helper = new DatabaseHelperV5(getContext());
                    // The handle is closed at once, so the same file can be opened again below
                    // through openOrCreateDatabase as the main schema of a separate connection.
                    SQLiteDatabase oldDb = helper.getWritableDatabase();
                    oldDb.close();
                    // Getting the writable database creates the v6 file through the helper. Each
                    // target table is then emptied, so the copy starts from no rows and copied _id
                    // values cannot clash with rows already there.
                    SQLiteDatabase newdb = dbHelper.getWritableDatabase();
                    newdb.delete("kugou_songs", null, null);
                    newdb.delete("kugou_playlists", null, null);
                    newdb.delete("kugou_channellists", null, null);
                    newdb.delete("kugou_play_record", null, null);
                    newdb.delete("kugou_playlist_songs", null, null);
                    newdb.delete("kugou_lyr_offsets", null, null);
                    newdb.delete("kugou_download", null, null);
                    newdb.delete("kugou_mv_download", null, null);
                    newdb.delete("kugou_playlist_operate", null, null);
                    newdb.delete("kugou_alarms", null, null);
                    newdb.delete("kugou_artist_follow", null, null);
                    // The helper's connection is closed before the attach, so the v6 file is
                    // written only through the ATTACH connection during the copy.
                    newdb.close();

                    // The legacy file becomes the main schema of this connection. Unqualified
                    // table names in copyTable's SELECT therefore read from it, while the INSERT
                    // target is qualified with newdb.
                    db = getContext().openOrCreateDatabase("kugou_music_phone.db", Context.MODE_PRIVATE, null);
                    // ATTACH mounts the v6 file under the schema name newdb, which copyTable
                    // hard-codes. The attachment lasts until db is closed in the finally block.
                    db.execSQL("attach database '" + getContext().getDatabasePath("kugou_music_phone_v6.db") + "' as newdb");

                    // 1.Songs
                    String KGSONGS[] = { "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "mv_match_time", "bitrate", "extName",
                            "filePath", "parentPath", "error", "netType", "playCount", "mime_type",
                            "alphabet", "is_delete", "add_date", "modified_date", "sorted_index",
                            "file_pinyin_name", "file_pinyin_name_simple", "file_digit_name",
                            "file_digit_name_simple", "quality" };
                    // 2.Playlists
                    String PLAYLISTS[] = { "_id", "name", "name", "type", "create_type", "list_id", "weight",
                            "version", "add_date", "modified_date", "status", "userAccount" };

                    // 3.ChannelLists
                    String CHANNELLISTS[] = { "_id", "fmid", "fmname", "fmname", "classid", "classname",
                            "classname", "history", "fmtype", "isnew", "isnew", "imageurl", "imageurl",
                            "offset", "offset", "fmorder", "hashvalue", "m4a_hash", "size_320", "hash_320",
                            "m4aurl", "displayname", "trackname", "artistname", "extname", "duration",
                            "bitrate", "value1", "value1", "value2", "value2", "value3", "value3",
                            "add_date", "modified_date" };

                    // 4.PlayRecord
                    String PLAYRECORDS[] = { "_id", "audioid", "type", "position", "duration", "ext1", "ext2",
                            "ext3", "add_date", "modified_date" };
                    // 5. PlaylistsSong
                    String PLAYLISTSONG[] = { "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "bitrate", "extName", "filePath",
                            "parentPath", "error", "netType", "playCount", "mime_type", "alphabet",
                            "is_delete", "playlistid", "songid", "fileid", "playorder", "add_date",
                            "modified_date", "file_pinyin_name", "file_pinyin_name_simple", "file_digit_name",
                            "file_digit_name_simple", "downloadStatus", "quality" };

                    // 6.LyricOffset
                    String LYROFFSET[] = { "_id", "path", "offset", "ext1", "ext2", "add_date", "modified_date" };
                    // 7.Download
                    String DOWNLOAD[] = { "_id", "key", "filePath", "fileName", "fileSize", "haveRead",
                            "mimeType", "state", "classid", "ext1", "ext2", "ext3", "ext4", "ext5",
                            "add_date", "modified_date", "countOff" };

                    // 8.mvDownload
                    String MVDOWNLOAD[] = { "_id", "fileName", "filePath", "mvHash", "singer", "add_date",
                            "modified_date", "mvBitrate" };

                    // 9.playlistoperate 返回全部列
                    String PLAYLISTOPERATES[] = { "_id", "type", "songId", "localListId", "serverListId",
                            "playlistName", "hashValue", "duration", "size", "weight", "bitrate", "displayName",
                            "extname", "fileID", "listVersion", "add_date", "modified_date", "useraccount",
                            "status" };

                    // 10. 闹钟数据库
                    String ALARM[] = { "_id", "hour", "minutes", "days_of_week", "alarm_time", "enabled",
                            "vibrate", "message", "alert", "times", "interval", "add_date", "modified_date" };

                    // 11. 歌手关注信息
                    String ARTISTFOLLOW[] = { "_id", "artist_name", "artist_id", "artist_img_url",
                            "artist_song_count", "artist_mv_count", "artist_album_count", "add_date",
                            "modified_date" };

                    // ApplicationFocus
                    String APPLICATIONFOCUS[] = { "_id", "_type", "visibility", "play_status", "_from",
                            "is_next", "elapse_time", "add_date", "modified_date" };

                    // Each array names columns that are read from the legacy table and written to
                    // the same-named newdb table in the same order, so every name must exist in
                    // both schemas. Each call runs its own transaction. Tables copied before a
                    // failing call stay copied, and the failure skips the remaining calls and
                    // lands in the catch.
                    copyTable(db, "kugou_songs", KGSONGS);
                    copyTable(db, "kugou_playlists", PLAYLISTS);
                    copyTable(db, "kugou_channellists", CHANNELLISTS);
                    copyTable(db, "kugou_play_record", PLAYRECORDS);
                    copyTable(db, "kugou_playlist_songs", PLAYLISTSONG);
                    copyTable(db, "kugou_lyr_offsets", LYROFFSET);
                    copyTable(db, "kugou_download", DOWNLOAD);
                    copyTable(db, "kugou_mv_download", MVDOWNLOAD);
                    copyTable(db, "kugou_playlist_operate", PLAYLISTOPERATES);
                    copyTable(db, "kugou_alarms", ALARM);
                    copyTable(db, "kugou_artist_follow", ARTISTFOLLOW);
                    copyTable(db, "kugou_application_focus_portion", APPLICATIONFOCUS);

                } else if (oldFile.exists()) {
                    // Let the V4 helper bring the old database up to date before copying
                    DatabaseHelperV4 helper = new DatabaseHelperV4(getContext());
                    // Same open-and-close step as the other branch, here on the oldest file
                    // through the V4 helper.
                    SQLiteDatabase oldDb = helper.getWritableDatabase();
                    oldDb.close();
                    // Only eight target tables are emptied on this path, matching the smaller set
                    // of tables copied from the oldest file.
                    SQLiteDatabase newdb = dbHelper.getWritableDatabase();
                    newdb.delete("kugou_songs", null, null);
                    newdb.delete("kugou_playlists", null, null);
                    newdb.delete("kugou_channellists", null, null);
                    newdb.delete("kugou_play_record", null, null);
                    newdb.delete("kugou_playlist_songs", null, null);
                    newdb.delete("kugou_lyr_offsets", null, null);
                    newdb.delete("kugou_download", null, null);
                    newdb.delete("kugou_mv_download", null, null);
                    newdb.close();

                    // The oldest file is opened by name as the main schema, so the SELECTs in
                    // copyTable read from it.
                    db = getContext().openOrCreateDatabase("ShoujiKugouMusic.db", Context.MODE_PRIVATE, null);
                    // The v6 helper's upgradeSix step is run on the legacy connection before the
                    // attach. The column lists below are read from this file as it stands after
                    // that step.
                    dbHelper.upgradeSix(db);
                    db.execSQL("attach database '" + getContext().getDatabasePath("kugou_music_phone_v6.db") + "' as newdb");
                    // 1.Songs
                    String KGSONGS[] = { "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "mv_match_time", "bitrate", "extName",
                            "filePath", "parentPath", "error", "netType", "playCount", "mime_type",
                            "alphabet", "is_delete", "add_date", "modified_date", "sorted_index",
                            "file_pinyin_name", "file_pinyin_name_simple", "file_digit_name",
                            "file_digit_name_simple", };
                    // 2.Playlists
                    String PLAYLISTS[] = { "_id", "name", "name", "type", "create_type", "list_id", "weight",
                            "version", "add_date", "modified_date", "status", "userAccount" };

                    // 3.ChannelLists
                    String CHANNELLISTS[] = { "_id", "fmid", "fmname", "fmname", "classid", "classname",
                            "classname", "history", "fmtype", "isnew", "isnew", "imageurl", "imageurl",
                            "offset", "offset", "fmorder", "hashvalue", "m4a_hash", "size_320", "hash_320",
                            "m4aurl", "displayname", "trackname", "artistname", "extname", "duration",
                            "bitrate", "value1", "value1", "value2", "value2", "value3", "value3",
                            "add_date", "modified_date" };

                    // 4.PlayRecord
                    String PLAYRECORDS[] = { "_id", "audioid", "type", "position", "duration", "ext1", "ext2",
                            "ext3", "add_date", "modified_date" };
                    // 5. PlaylistsSong
                    String PLAYLISTSONG[] = { "_id", "sid", "type", "display_name", "trackName", "albumName",
                            "album_id", "track_id", "artistName", "genre", "artist_id", "size", "m4a_size",
                            "m4a_hash", "size_320", "hash_320", "duration", "hashValue", "m4aUrl",
                            "mvHashvalue", "mvtrack", "mvtype", "bitrate", "extName", "filePath",
                            "parentPath", "error", "netType", "playCount", "mime_type", "alphabet",
                            "is_delete", "playlistid", "songid", "fileid", "playorder", "add_date",
                            "modified_date", "file_pinyin_name", "file_pinyin_name_simple", "file_digit_name",
                            "file_digit_name_simple", "downloadStatus" };

                    // 6.LyricOffset
                    String LYROFFSET[] = { "_id", "path", "offset", "ext1", "ext2", "add_date", "modified_date" };
                    // 7.Download
                    String DOWNLOAD[] = { "_id", "key", "filePath", "fileName", "fileSize", "haveRead",
                            "mimeType", "state", "classid", "ext1", "ext2", "ext3", "ext4", "ext5",
                            "add_date", "modified_date", "countOff" };

                    // 8.mvDownload
                    String MVDOWNLOAD[] = { "_id", "fileName", "filePath", "mvHash", "singer", "add_date",
                            "modified_date" };

                    // ApplicationFocus
                    String APPLICATIONFOCUS[] = { "_id", "_type", "visibility", "play_status", "_from",
                            "is_next", "elapse_time", "add_date", "modified_date" };

                    // This path copies nine tables, and its lists differ from the other branch.
                    // Songs and playlist songs have no quality column, mv downloads have no
                    // mvBitrate, and playlist operations, alarms and artist follows are not copied
                    // at all.
                    copyTable(db, "kugou_songs", KGSONGS);
                    copyTable(db, "kugou_playlists", PLAYLISTS);
                    copyTable(db, "kugou_channellists", CHANNELLISTS);
                    copyTable(db, "kugou_play_record", PLAYRECORDS);
                    copyTable(db, "kugou_playlist_songs", PLAYLISTSONG);
                    copyTable(db, "kugou_lyr_offsets", LYROFFSET);
                    copyTable(db, "kugou_download", DOWNLOAD);
                    copyTable(db, "kugou_mv_download", MVDOWNLOAD);
                    copyTable(db, "kugou_application_focus_portion", APPLICATIONFOCUS);

                }
            }
        } catch (Exception e) {
            // Any exception from either branch is logged here and swallowed, so initialize still
            // returns normally. Rows already committed by earlier copyTable calls stay in the v6
            // file.
            DebugLog.logErrorDefault("数据库数据恢复异常----" + e.getMessage());
            e.printStackTrace();
        } finally {
            // db is non-null only when a branch reached openOrCreateDatabase. Closing it also
            // drops the newdb attachment.
            if (db != null) {
                db.close();
            }
        }
        // dbHelper is assigned before the try block, so the result is true whenever initialize
        // returns, whether or not a migration ran or succeeded.
        return dbHelper != null;
    }

    /**
     * Copies the given columns of a table into the attached "newdb" database.
     */
    private static void copyTable(SQLiteDatabase db, String table, String fields[]) {
        // Joins the names with commas and no trailing comma. For example, {"_id","sid","type"}
        // becomes "_id,sid,type". An empty array yields an empty column list, which SQLite rejects
        // as a syntax error.
        StringBuffer fieldSBF = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i == fields.length - 1) {
                fieldSBF.append(fields[i]);
            } else {
                fieldSBF.append(fields[i]).append(",");
            }
        }

        // The same column string serves as both the INSERT target list and the SELECT list, so the
        // nth legacy column fills the nth newdb column. Names are inserted unquoted and must be
        // plain identifiers. If the INSERT throws, the commit is skipped and the exception
        // propagates to initialize.
        db.execSQL("begin transaction");
        // Example: for table "kugou_lyr_offsets" with {"_id","path"}, the statement is "insert
        // into newdb.kugou_lyr_offsets(_id,path)  select _id,path from kugou_lyr_offsets", copying
        // every row, including its _id.
        db.execSQL("insert into newdb." + table + "(" + fieldSBF.toString() + ")  select "
                + fieldSBF.toString() + " from " + table);
        db.execSQL("commit transaction");
    }

    /**
     * Shared by all instances and filled once in the static block. Plain paths give collection
     * codes and "/#" paths give item codes whose last segment is the row _id. Each CRUD method and
     * getType handles its own subset of these codes and throws or fails for the rest.
     */
    public static final UriMatcher uriMatcher;

    static {
        // -1 is the code for the bare authority URI, and match also returns -1 for any path no
        // pattern covers, which sends such URIs to the default branches.
        uriMatcher = new UriMatcher(-1);
        // Matching is per path segment, and "#" accepts only digits. For example, "playlists/12"
        // gives 2, while "playlists/abc" and "playlists/12/x" give -1.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlists", 1);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlists/#", 2);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "songs", 15);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "songs/#", 16);
        // batchsongs and batchplaylistsongs (23 and 24) write to the same tables as songs and
        // playlistsongs. Only insert handles them, and it sends no change notification for them.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "batchsongs", 23);
        // localsongs codes 5 and 6 have MIME types in getType, but query, update and delete have
        // no case for them and throw.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "localsongs", 5);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "localsongs/#", 6);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlistsongs", 7);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "batchplaylistsongs", 24);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlistsongs/#", 8);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playrecords", 17);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playrecords/#", 18);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "channellists", 19);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "channellists/#", 20);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "lyroffsets", 9);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "lyroffsets/#", 10);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "downloads", 21);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "downloads/#", 22);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_downloads", 25);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_downloads/#", 26);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlist_operate", 28);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlist_operate/#", 29);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "alarms", 30);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "alarms/#", 31);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "artist_follow", 32);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "artist_follow/#", 33);
        // The subscribe codes 34 and 35 map to the table kguou_subscribe in every CRUD method,
        // spelled exactly that way.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "subscribe", 34);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "subscribe/#", 35);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "full_screen_avatar", 36);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "full_screen_avatar/#", 37);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "thirddownloadsongs", 38);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "thirddownloadsongs/#", 39);
        // applicationfocus is the last pattern. Its codes 42 and 43 map to
        // kugou_application_focus_portion, which initialize also fills during migration.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "applicationfocus", 42);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "applicationfocus/#", 43);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/kugoumedia.playlist";
            case 2:
                return "vnd.android.cursor.item/kugoumedia.playlist";
            case 15:
                return "vnd.android.cursor.dir/kugoumedia.song";
            case 16:
                return "vnd.android.cursor.item/kugoumedia.song";
            case 5:
                return "vnd.android.cursor.dir/kugoumedia.localsong";
            case 6:
                return "vnd.android.cursor.item/kugoumedia.localsong";
            case 7:
                return "vnd.android.cursor.dir/kugoumedia.playlistsong";
            case 8:
                return "vnd.android.cursor.item/kugoumedia.playlistsong";
            case 17:
                return "vnd.android.cursor.dir/kugoustatistical.playrecord";
            case 18:
                return "vnd.android.cursor.item/kugoustatistical.playrecord";
            case 19:
                return "vnd.android.cursor.dir/kugoumedia.channellist";
            case 20:
                return "vnd.android.cursor.item/kugoumedia.channellist";
            case 9:
                return "vnd.android.cursor.dir/kugoumedia.lyroffset";
            case 10:
                return "vnd.android.cursor.item/kugoumedia.lyroffset";
            case 21:
                return "vnd.android.cursor.dir/kugoumedia.download";
            case 22:
                return "vnd.android.cursor.item/kugoumedia.download";
            case 25:
                return "vnd.android.cursor.dir/kugoumedia.mv_download";
            case 26:
                return "vnd.android.cursor.item/kugoumedia.mv_download";
            case 28:
                return "vnd.android.cursor.dir/kugoumedia.playlist_operate";
            case 29:
                return "vnd.android.cursor.item/kugoumedia.playlist_operate";
            case 30:
                return "vnd.android.cursor.dir/kugoumedia.alarms";
            case 31:
                return "vnd.android.cursor.item/kugoumedia.alarms";
            case 32:
                return "vnd.android.cursor.dir/kugoumedia.artist_follow";
            case 33:
                return "vnd.android.cursor.item/kugoumedia.artist_follow";
            case 34:
                return "vnd.android.cursor.dir/kugoumedia.subscribe";
            case 35:
                return "vnd.android.cursor.item/kugoumedia.subscribe";
            case 36:
                return "vnd.android.cursor.dir/kugoumedia.full_screen_avatar";
            case 37:
                return "vnd.android.cursor.item/kugoumedia.full_screen_avatar";
            case 38:
                return "vnd.android.cursor.dir/kugoumedia.thirddownloadsongs";
            case 39:
                return "vnd.android.cursor.item/kugoumedia.thirddownloadsongs";
            case 42:
                return "vnd.android.cursor.dir/kugoustatistical.applicationfocus";
            case 43:
                return "vnd.android.cursor.item/kugoustatistical.applicationfocus";
            default:
                // Reached for -1 and also for the batch codes 23 and 24, which have no MIME type
                // here.
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for playlist songs (codes 7 and 8), which never assign it. For those codes
        // the caller's sortOrder is not passed on and SQLite returns rows in no defined order.
        String orderBy = null;

        // The code decides both the table and the default sort. Item codes also narrow the
        // selection before the shared query at the end.
        int matcher = uriMatcher.match(uri);
        String table;
        switch (matcher) {
            case 1:
                // An empty or null sortOrder falls back to _id. Otherwise the caller's text is
                // passed through as the ORDER BY clause.
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_playlists";
                break;
            case 2:
                // The item id is appended after the caller's filter. For example, …/playlists/12
                // with selection "status=1" becomes "status=1 AND _id=12", and with no selection
                // it becomes "_id=12". The "#" pattern guarantees parseId reads a number.
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_playlists";
                break;
            case 15:
                table = "kugou_songs";
                // Songs sort by sorted_index by default rather than _id, for both the collection
                // and the item code.
                orderBy = TextUtils.isEmpty(sortOrder) ? "sorted_index" : sortOrder;

                break;
            case 16:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "sorted_index" : sortOrder;
                table = "kugou_songs";
                break;
            case 7:
                table = "kugou_playlist_songs";
                break;
            case 8:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                table = "kugou_playlist_songs";
                break;
            case 17:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_play_record";
                break;
            case 18:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_play_record";
                break;
            case 19:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_channellists";
                break;
            case 20:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_channellists";
                break;
            case 9:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_lyr_offsets";
                break;
            case 10:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_lyr_offsets";
                break;
            case 21:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_download";
                break;
            case 22:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_download";
                break;
            case 25:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_mv_download";
                break;
            case 26:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_mv_download";
                break;
            case 28:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_playlist_operate";
                break;
            case 29:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_playlist_operate";
                break;

            case 30:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_alarms";
                break;
            case 31:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                table = "kugou_alarms";
                break;
            case 32:
                // From artist follows onward, codes 32 to 43 default to add_date, so the oldest
                // additions come first.
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_artist_follow";
                break;
            case 33:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_artist_follow";
                break;
            case 34:
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                // The table name is spelled kguou_subscribe, the same spelling insert, update and
                // delete use, so all four reach one table.
                table = "kguou_subscribe";
                break;
            case 35:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kguou_subscribe";
                break;
            case 36:
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_full_screen_avatar";
                break;
            case 37:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_full_screen_avatar";
                break;
            case 38:
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_third_download_song";
                break;
            case 39:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_third_download_song";
                break;
            case 42:
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_application_focus_portion";
                break;
            case 43:
                selection = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri)
                        : selection + " AND _id=" + ContentUris.parseId(uri);
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                table = "kugou_application_focus_portion";
                break;
            default:
                // Unlike the other methods, this message appends the match code, for example
                // "matcher-1" for an unregistered path.
                throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + matcher);
        }
        // Reads use a readable connection from the shared helper. The caller's projection and
        // selectionArgs pass through unchanged, with no GROUP BY or HAVING.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(table, projection, selection, selectionArgs, null, null, orderBy);
        // The cursor watches the request URI and its descendants, so a notifyChange on …/songs/5
        // from a write also reaches a cursor opened on …/songs.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }


    @Override
    public Uri insert(Uri uri, ContentValues v) {

        int matcher = uriMatcher.match(uri);
        // Codes outside this list are rejected before anything is written. Passing the check is
        // not enough to insert: only codes that also have a case in the switch below add a row,
        // and the others reach the default branch and the failure handling at the end.
        if (matcher != 1 && matcher != 3 && matcher != 5 && matcher != 7 && matcher != 15 && matcher != 17
                && matcher != 19 && matcher != 9 && matcher != 21 && matcher != 23 && matcher != 24 && matcher != 25
                && matcher != 28 && matcher != 29 && matcher != 30 && matcher != 31 && matcher != 34 && matcher != 35
                && matcher != 32 && matcher != 33 && matcher != 36 && matcher != 37 && matcher != 38 && matcher != 39
                && matcher != 42 && matcher != 43) {
            throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + matcher);
        }
        ContentValues values;
        // The caller's ContentValues is copied, so the dates added below never appear in the
        // caller's object. A null argument becomes an empty set, which still receives both dates.
        if (v != null) {
            values = new ContentValues(v);
        } else {
            values = new ContentValues();
        }

        // One timestamp in epoch milliseconds feeds both columns. A new row's add_date and
        // modified_date are therefore equal unless the caller supplied either value, and a
        // caller-supplied value is always kept.
        long now = System.currentTimeMillis();

        if (!values.containsKey("add_date")) {
            values.put("add_date", now);
        }

        if (!values.containsKey("modified_date")) {
            values.put("modified_date", now);
        }
        long rowId;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (matcher) {
            case 1:
                String tableName = "kugou_playlists";
                // New playlists get create_type 2 unless the caller set a value.
                if (!values.containsKey("create_type"))
                    values.put("create_type", 2);

                // "name" is passed as SQLite's null-column hack, which only matters for an empty
                // value set. The date stamping above means values is never empty here.
                rowId = db.insert(tableName, "name", values);
                // SQLiteDatabase.insert returns -1 on failure, so a row id above zero is the
                // success test. The notification goes to the new row's contract URI, not to the
                // request URI.
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.Playlists.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 7:
                tableName = "kugou_playlist_songs";
                // No defaults are added for playlist songs beyond the two dates, so any required
                // column must come from the caller.
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.PlaylistSongs.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 15:
                tableName = "kugou_songs";

                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.Songs.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 17:
                tableName = "kugou_play_record";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.PlayRecords.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 19:
                tableName = "kugou_channellists";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.ChannelLists.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 9:
                tableName = "kugou_lyr_offsets";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.LyricOffsets.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 21:
                tableName = "kugou_download";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.Downloads.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 23:
                // Batch inserts write to the same table as code 15 but return without
                // notifyChange, so observers of the songs URI learn of these rows only from a
                // separate notification.
                tableName = "kugou_songs";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    return ContentUris.withAppendedId(ShiquContract.Songs.CONTENT_URI, rowId);
                }
                break;
            case 24:
                // Same as the songs batch case: the row goes to kugou_playlist_songs and no change
                // notification is sent.
                tableName = "kugou_playlist_songs";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    return ContentUris.withAppendedId(ShiquContract.PlaylistSongs.CONTENT_URI, rowId);
                }
                break;
            case 25:
                tableName = "kugou_mv_download";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.MvDownloads.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 28:
                tableName = "kugou_playlist_operate";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    // On success the operation row's contract URI is notified and returned, as in
                    // the other single-row cases.
                    Uri operateUri = ContentUris.withAppendedId(ShiquContract.PlaylistOperate.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(operateUri, null);
                    return operateUri;
                }
                break;
            case 30:
                tableName = "kugou_alarms";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.Alarms.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 32:
                tableName = "kugou_artist_follow";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.ArtistFollow.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 34:
                tableName = "kguou_subscribe";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.Subscribe.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 36:
                tableName = "kugou_full_screen_avatar";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.FullScreenAvatar.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 38:
                tableName = "kugou_third_download_song";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.ThirdDownloadSongs.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            case 42:
                tableName = "kugou_application_focus_portion";
                rowId = db.insert(tableName, null, values);
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(ShiquContract.ApplicationFocus.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
                break;
            default:
                break;

        }
        // Reached when insert returned -1 or the code had no case above. With debug logging
        // enabled this throws. Otherwise Uri.EMPTY is returned, so callers detect failure by that
        // value, not by null.
        if (DebugLog.isDebugEnabled()) {
            throw new IllegalArgumentException("Failed to insert row into " + uri);
        }
        return Uri.EMPTY;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteCount;
        int matcher = uriMatcher.match(uri);
        // With a null selection on a collection code, SQLiteDatabase.delete removes every row in
        // that table and returns how many it removed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (matcher) {
            case 1:
                deleteCount = db.delete("kugou_playlists", selection, selectionArgs);
                break;
            case 2:
                // Here the _id test comes first. For example, …/playlists/4 with "name=?" deletes
                // where "_id=4 AND name=?", and with no selection only row 4 is removed.
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));

                deleteCount = db.delete("kugou_playlists", selection, selectionArgs);
                break;
            case 15:
                deleteCount = db.delete("kugou_songs", selection, selectionArgs);
                break;
            case 16:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_songs", selection, selectionArgs);
                break;
            case 7:
                deleteCount = db.delete("kugou_playlist_songs", selection, selectionArgs);
                break;
            case 8:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_playlist_songs", selection, selectionArgs);
                break;
            case 17:
                deleteCount = db.delete("kugou_play_record", selection, selectionArgs);
                break;
            case 18:
                // Codes 18 and 43 wrap the caller's filter in parentheses, giving "_id=3 AND
                // (type=?)". The other item codes append it bare.
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
                deleteCount = db.delete("kugou_play_record", selection, selectionArgs);
                break;
            case 19:
                deleteCount = db.delete("kugou_channellists", selection, selectionArgs);
                break;
            case 20:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_channellists", selection, selectionArgs);
                break;
            case 9:
                deleteCount = db.delete("kugou_lyr_offsets", selection, selectionArgs);
                break;
            case 10:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_lyr_offsets", selection, selectionArgs);
                break;
            case 21:
                deleteCount = db.delete("kugou_download", selection, selectionArgs);
                break;
            case 22:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_download", selection, selectionArgs);
                break;
            case 25:
                deleteCount = db.delete("kugou_mv_download", selection, selectionArgs);
                break;
            case 26:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_mv_download", selection, selectionArgs);
                break;
            case 28:
                deleteCount = db.delete("kugou_playlist_operate", selection, selectionArgs);
                break;
            case 29:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_playlist_operate", selection, selectionArgs);
                break;
            case 30:
                deleteCount = db.delete("kugou_alarms", selection, selectionArgs);
                break;
            case 31:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_alarms", selection, selectionArgs);
                break;
            case 32:
                deleteCount = db.delete("kugou_artist_follow", selection, selectionArgs);
                break;
            case 33:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_artist_follow", selection, selectionArgs);
                break;
            case 34:
                deleteCount = db.delete("kguou_subscribe", selection, selectionArgs);
                break;
            case 35:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kguou_subscribe", selection, selectionArgs);
                break;
            case 36:
                deleteCount = db.delete("kugou_full_screen_avatar", selection, selectionArgs);
                break;
            case 37:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_full_screen_avatar", selection, selectionArgs);
                break;
            case 38:
                deleteCount = db.delete("kugou_third_download_song", selection, selectionArgs);
                break;
            case 39:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                deleteCount = db.delete("kugou_third_download_song", selection, selectionArgs);
                break;
            case 42:
                deleteCount = db.delete("kugou_application_focus_portion", selection, selectionArgs);
                break;
            case 43:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ")"));
                deleteCount = db.delete("kugou_application_focus_portion", selection, selectionArgs);
                break;

            default:
                // Includes the batch codes 23 and 24, which are insert-only.
                throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + matcher);
        }
        // Sent after every handled delete, even when deleteCount is 0, so observers of this URI
        // and its descendants requery anyway.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues v, String selection, String[] selectionArgs) {
        int updateCount;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values;
        if (v == null) {
            values = new ContentValues();
        } else {
            // The caller's object is copied so the stamped date stays out of it. A null argument
            // becomes an empty set holding only modified_date, so the update still touches the
            // matched rows' modified_date.
            values = new ContentValues(v);
        }
        long now = System.currentTimeMillis();
        // Only modified_date is stamped here and add_date is left as stored. For example, a row
        // added at 1000 and updated at 5000 keeps add_date 1000 and gets modified_date 5000,
        // unless the caller passed its own modified_date.
        if (!values.containsKey("modified_date")) {
            values.put("modified_date", now);
        }
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection on a collection code updates every row of the table.
                updateCount = db.update("kugou_playlists", values, selection, selectionArgs);
                break;
            case 2:
                // pid is the numeric last segment. For example, …/playlists/4 with "name=?"
                // updates where "_id=4 AND name=?". selectionArgs still bind only the caller's
                // placeholders, since the id is written into the text.
                long pid = ContentUris.parseId(uri);
                selection = "_id=" + pid + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));


                updateCount = db.update("kugou_playlists", values, selection, selectionArgs);
                break;
            case 15:
                updateCount = db.update("kugou_songs", values, selection, selectionArgs);
                break;
            case 16:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));

                updateCount = db.update("kugou_songs", values, selection, selectionArgs);
                break;
            case 7:
                updateCount = db.update("kugou_playlist_songs", values, selection, selectionArgs);
                break;
            case 8:
                // The item filter is built inline here rather than assigned to selection first.
                // The resulting WHERE text has the same "_id=<id> AND <selection>" form as case 2.
                updateCount = db.update("kugou_playlist_songs", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 17:
                updateCount = db.update("kugou_play_record", values, selection, selectionArgs);
                break;
            case 18:
                updateCount = db.update("kugou_play_record", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 19:
                updateCount = db.update("kugou_channellists", values, selection, selectionArgs);
                break;
            case 20:
                long channelpid = ContentUris.parseId(uri);
                selection = "_id=" + channelpid + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));

                updateCount = db.update("kugou_channellists", values, selection, selectionArgs);
                break;
            case 9:
                updateCount = db.update("kugou_lyr_offsets", values, selection, selectionArgs);
                break;
            case 10:
                updateCount = db.update("kugou_lyr_offsets", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 21:
                updateCount = db.update("kugou_download", values, selection, selectionArgs);
                break;
            case 22:
                updateCount = db.update("kugou_download", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 25:
                updateCount = db.update("kugou_mv_download", values, selection, selectionArgs);
                break;
            case 26:
                updateCount = db.update("kugou_mv_download", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 28:
                updateCount = db.update("kugou_playlist_operate", values, selection, selectionArgs);
                break;
            case 29:
                updateCount = db.update("kugou_playlist_operate", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 30:
                updateCount = db.update("kugou_alarms", values, selection, selectionArgs);
                break;
            case 31:
                updateCount = db.update("kugou_alarms", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 32:
                updateCount = db.update("kugou_artist_follow", values, selection, selectionArgs);
                break;
            case 33:
                updateCount = db.update("kugou_artist_follow", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 34:
                updateCount = db.update("kguou_subscribe", values, selection, selectionArgs);
                break;
            case 35:
                updateCount = db.update("kguou_subscribe", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 36:
                updateCount = db.update("kugou_full_screen_avatar", values, selection, selectionArgs);
                break;
            case 37:
                updateCount = db.update("kugou_full_screen_avatar", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 38:
                updateCount = db.update("kugou_third_download_song", values, selection, selectionArgs);
                break;
            case 39:
                updateCount = db.update("kugou_third_download_song", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            case 42:
                updateCount = db.update("kugou_application_focus_portion", values, selection, selectionArgs);
                break;
            case 43:
                updateCount = db.update("kugou_application_focus_portion", values, "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection)), selectionArgs);
                break;
            default:
                // Unregistered paths and the batch codes 23 and 24 are rejected here, after the
                // writable connection has already been opened.
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // Sent after every handled update, even when no row matched, with the request URI rather
        // than per-row URIs.
        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        return dbHelper;
    }
}
