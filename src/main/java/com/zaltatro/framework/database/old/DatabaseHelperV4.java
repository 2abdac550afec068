/*
 * Builds and migrates the SQLite database behind the app's song library, playlists, radio
 * channels, play records, lyric offsets and downloads, through Android's SQLiteOpenHelper. A fresh
 * file goes through onCreate, which lays out the version-5 schema in full and seeds three
 * playlists. A file with a lower stored version goes through onUpgrade instead, which adds missing
 * columns block by block and calls the backfills in KGSongDao and PlaylistSongSizeSync. Every
 * column-adding step checks columnIsExist first, so a column that onCreate or an earlier run
 * already made is left alone, and a downgrade opens the file unchanged.
 */
package com.zaltatro.framework.database.old;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.AppResources;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.database.PlaylistSongSizeSync;

public class DatabaseHelperV4 extends SQLiteOpenHelper {

    /**
     * Kept only so onCreate can read the localized names of the seeded playlists from string
     * resources.
     */
    private Context context;

    /**
     * Passes a null cursor factory, so default cursors are used. The version 5 here is what
     * onUpgrade compares oldVersion against, so raising it needs a matching block there.
     */
    public DatabaseHelperV4(Context context) {
        super(context, "ShoujiKugouMusic.db", null, 5);
        this.context = context;
    }

    /**
     * Runs only when the file has no schema yet, inside the helper's transaction. The tables use
     * IF NOT EXISTS but the triggers and indexes do not, so running these statements twice on one
     * file would throw. The two triggers keep kugou_playlist_songs consistent: deleting a song
     * removes every playlist entry whose songid equals its _id, and deleting a playlist removes
     * every entry whose playlistid equals its _id. The columns declared here already include every
     * column that the upgrade methods add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs ("
                + "_id INTEGER PRIMARY KEY,sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER,"
                + "m4a_size INTEGER,m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,duration INTEGER,hashValue TEXT,m4aUrl TEXT,"
                + "mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,mv_match_time INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT,parentPath TEXT,error INTEGER,netType INTEGER,"
                + "playCount INTEGER,mime_type TEXT,alphabet CHAR(1),is_delete BOOLEAN,add_date INTEGER,modified_date INTEGER,sorted_index FLOAT,"
                + "file_pinyin_name TEXT,file_pinyin_name_simple TEXT,file_digit_name TEXT,file_digit_name_simple TEXT,"
                + "quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER,accompaniment_hash TEXT,accompaniment_time INTEGER,"
                + "author_id INTEGER,flag INTEGER );");
        // 创建歌单表
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists (" + "_id INTEGER PRIMARY KEY,"
                + "name TEXT CHECK( name != '' ),type INTEGER,create_type INTEGER,list_id INTEGER DEFAULT 0,weight INTEGER," +
                "version INTEGER,"
                + "add_date INTEGER,modified_date INTEGER,status INTEGER DEFAULT 0," +
                " userAccount TEXT,list_type INTEGER DEFAULT 0,"
                + "list_create_userid TEXT,list_create_listid TEXT,list_create_username TEXT,"
                + "list_ico TEXT,list_tags TEXT,list_intro TEXT,list_create_version INTEGER,"
                + "list_create_source INTEGER DEFAULT 1,"
                + "list_album_id INTEGER DEFAULT 0,"
                + "list_create_time INTEGER,"
                + "list_fav_version INTEGER DEFAULT 0"
                + ");");
        // 创建电台表
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_channellists (" + "_id INTEGER PRIMARY KEY," +
                "fmid INTEGER,fmname TEXT CHECK( fmname != '' ),classid INTEGER,classname TEXT CHECK( classname != '' ),"
                + "history INTEGER,fmtype INTEGER,isnew TEXT CHECK( isnew != '' ),imageurl TEXT CHECK( imageurl != '' ),"
                + "bannerurl TEXT ,offset TEXT CHECK( offset != '' ),fmorder INTEGER,hashvalue CHAR(32),"
                + "m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,"
                + "m4aurl TEXT,displayname CHAR(256),trackname CHAR(256),artistname CHAR(100),"
                + "extname CHAR(10),duration INTEGER,bitrate INTEGER,value1 TEXT CHECK( value1 != '' ),"
                + "value2 TEXT CHECK( value2 != '' ),value3 TEXT CHECK( value3 != '' ),add_date INTEGER,"
                + "modified_date INTEGER,parentId TEXT);");
        // 创建播放记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_play_record (" + "_id INTEGER PRIMARY KEY,"
                + "audioid INTEGER,type INTEGER,position INTEGER,duration INTEGER,"
                + "ext1 TEXT,ext2 TEXT,ext3 TEXT," + "add_date INTEGER,modified_date INTEGER" + ");");

        // 创建 kugou_playlist_songs
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_songs (_id INTEGER PRIMARY KEY," +
                "sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER," +
                "track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER," +
                "m4a_size INTEGER," +
                "m4a_hash TEXT," +
                "size_320 INTEGER,hash_320 TEXT," +
                "duration INTEGER,hashValue TEXT,m4aUrl TEXT," +
                "mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT," +
                "parentPath TEXT,error INTEGER,netType INTEGER,playCount INTEGER,mime_type TEXT," +
                "alphabet CHAR(1),is_delete BOOLEAN,playlistid INTEGER,songid INTEGER,fileid INTEGER,playorder INTEGER,"
                + "add_date INTEGER,modified_date INTEGER,file_pinyin_name TEXT,file_pinyin_name_simple TEXT," +
                "file_digit_name TEXT,file_digit_name_simple TEXT,downloadStatus INTEGER DEFAULT -1,"
                + "quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER" +
                " );");

        // 创建歌词偏移量表，存储歌词的偏移量
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets (" + "_id INTEGER PRIMARY KEY,"
                + "path TEXT," + "offset INTEGER," + "ext1 TEXT," + "ext2 TEXT," + "add_date INTEGER,"
                + "modified_date INTEGER" + ");");
        // 下载
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_download (" + "_id INTEGER PRIMARY KEY,"
                + "key TEXT," + "filePath TEXT," + "songHashValue TEXT," + "fileName TEXT,"
                + "fileSize INTEGER," + "haveRead INTEGER," + "mimeType TEXT," + "state INTEGER,"
                + "classid INTEGER," + "ext1 TEXT," + "ext2 TEXT," + "ext3 TEXT," + "ext4 TEXT,"
                + "ext5 TEXT," + "add_date INTEGER," + "modified_date INTEGER," + "countOff INTEGER DEFAULT 0 " + ");");
        // MV下载
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (" + "_id INTEGER PRIMARY KEY,"
                + "fileName TEXT," + "filePath TEXT," + "mvHash TEXT," + "singer TEXT,"
                + "mvIntro TEXT," + "mvBitrate INTEGER," + "add_date INTEGER,"
                + "modified_date INTEGER" + ");");

        // 创建触发器，在Songs表删除的时候，PlaylistSongs表也删除该歌曲
        db.execSQL("CREATE TRIGGER kgsong_delete " + "DELETE ON kugou_songs BEGIN "
                + "DELETE from kugou_playlist_songs where songid=old._id;" + "END;");
        // 创建触发器，在Playlists表删除的时候，PlaylistSongs表也删除该Playlist所有歌曲
        db.execSQL("CREATE TRIGGER kgplaylist_delete " + "DELETE ON kugou_playlists BEGIN "
                + "DELETE from kugou_playlist_songs where playlistid=old._id;" + "END;");
        // 创建索引，加快查询
        db.execSQL("CREATE INDEX idx_kugou_songs_filepath_hashvalue ON kugou_songs ( filePath, hashValue, sorted_index );");
        // SQLite uses a composite index only when a query constrains its leading column. These two
        // serve lookups by filePath (optionally with hashValue) and by songid (optionally with
        // playlistid); the songs index likewise leads with filePath.
        db.execSQL("CREATE INDEX idx_playlist_songs_filepath_hashvalue ON kugou_playlist_songs ( filePath, hashValue );");
        db.execSQL("CREATE INDEX idx_playlist_songs_songid_playlistid ON kugou_playlist_songs ( songid, playlistid );");
        db.execSQL("CREATE INDEX idx_lyroffset_path ON kugou_lyr_offsets ( path );");
        // 插入默认值
        ContentValues[] values = new ContentValues[3];
        // Capacity 5 matches the five fields put into each seeded row. Columns such as list_id,
        // status, list_type and list_create_source take their DEFAULT values, and the name
        // column's CHECK rejects an empty name.
        values[0] = new ContentValues(5);
        values[0].put("name",
                context.getString(AppResources.StringIds.navigation_my_fav));
        values[0].put("type", 1);
        values[0].put("create_type", 1);
        // currentTimeMillis is read separately for each field, so add_date and modified_date of
        // one row can differ by a millisecond.
        values[0].put("add_date", System.currentTimeMillis());
        values[0].put("modified_date", System.currentTimeMillis());
        values[1] = new ContentValues(5);
        values[1].put("name", context.getString(AppResources.StringIds.menu_recent));
        values[1].put("type", 1);
        values[1].put("create_type", 1);
        values[1].put("add_date", System.currentTimeMillis());
        values[1].put("modified_date", System.currentTimeMillis());
        values[2] = new ContentValues(5);
        values[2].put("name", context.getString(AppResources.StringIds.netlisten_playlist_name));
        values[2].put("type", 1);
        values[2].put("create_type", 1);
        values[2].put("add_date", System.currentTimeMillis());
        values[2].put("modified_date", System.currentTimeMillis());
        // The second argument is the null-column hack, used only when a row has no values. On an
        // empty table the INTEGER PRIMARY KEY gives the rows _id 1, 2 and 3 in this insertion
        // order, so the favourites row gets 1. insert returns -1 rather than throwing when a row
        // is rejected, so onCreate still finishes, and any later row then takes the next free _id.
        db.insert("kugou_playlists", "name", values[0]);
        db.insert("kugou_playlists", "name", values[1]);
        db.insert("kugou_playlists", "name", values[2]);
    }

    /**
     * The three blocks are not exclusive and are tested in order, so each old version runs every
     * block from its own onward. Version 1 or 2 runs all three, version 3 runs the last two, and
     * version 4 runs only the last. In each block the columns are added before the backfill call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (oldVersion == 1 || oldVersion == 2) {
                upgradeSql(db);
                addColumnM4asizeToKugouPlaylistSongs(db);
                PlaylistSongSizeSync.updatePlaylistSongSizes(db);
            }
            if (oldVersion < 4) {
                addColumnSongsDigit(db);
                KGSongDao.updateKGSongDigit(db);
            }
            if (oldVersion < 5) {
                addColumnToKugouSongs(db);
            }

        } catch (Exception e) {
            // An exception skips the rest of the blocks, but onUpgrade still returns normally. The
            // helper therefore commits whatever already ran and records version 5, so the skipped
            // steps are not run again on a later open.
            e.printStackTrace();
        }
    }

    /**
     * The base SQLiteOpenHelper throws when the stored version is higher than the requested one.
     * This empty override lets such a file open with its schema untouched.
     */
    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the two digit-name columns to both kugou_songs and kugou_playlist_songs, and is reached
     * for any version below 4. Each ALTER runs only if its column is missing, and existing rows
     * hold NULL in a newly added column.
     */
    private void addColumnSongsDigit(SQLiteDatabase db) {
        if (!columnIsExist(db, "kugou_songs", "file_digit_name")) {
            String alterSql = "ALTER TABLE kugou_songs ADD file_digit_name TEXT";
            db.execSQL(alterSql);
        }
        if (!columnIsExist(db, "kugou_songs", "file_digit_name_simple")) {
            String alterSql = "ALTER TABLE kugou_songs ADD file_digit_name_simple TEXT";
            db.execSQL(alterSql);
        }
        if (!columnIsExist(db, "kugou_playlist_songs", "file_digit_name")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD file_digit_name TEXT";
            db.execSQL(alterSql);
        }
        if (!columnIsExist(db, "kugou_playlist_songs", "file_digit_name_simple")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD file_digit_name_simple TEXT";
            db.execSQL(alterSql);
        }
    }

    /**
     * Adds the two pinyin-name columns to both song tables and is reached only from versions 1 and
     * 2. It uses the same guard as the other steps; SQLite accepts ADD without the COLUMN keyword.
     */
    private void upgradeSql(SQLiteDatabase db) {
        // kugou_songs 增加拼音列
        if (!columnIsExist(db, "kugou_songs", "file_pinyin_name")) {
            String alterSql = "ALTER TABLE kugou_songs ADD file_pinyin_name TEXT";
            db.execSQL(alterSql);
        }
        if (!columnIsExist(db, "kugou_songs", "file_pinyin_name_simple")) {
            String alterSql = "ALTER TABLE kugou_songs ADD file_pinyin_name_simple TEXT";
            db.execSQL(alterSql);
        }
        // kugou_playlist_songs 增加拼音列
        if (!columnIsExist(db, "kugou_playlist_songs", "file_pinyin_name")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD file_pinyin_name TEXT";
            db.execSQL(alterSql);
        }
        if (!columnIsExist(db, "kugou_playlist_songs", "file_pinyin_name_simple")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD file_pinyin_name_simple TEXT";
            db.execSQL(alterSql);
        }
    }

    /**
     * Adds m4a_size to kugou_playlist_songs only. It runs before
     * PlaylistSongSizeSync.updatePlaylistSongSizes in the same upgrade block.
     */
    private void addColumnM4asizeToKugouPlaylistSongs(SQLiteDatabase db) {
        //判断 kugou_playlist_songs 表是否增加 m4a_size 列
        if (!columnIsExist(db, "kugou_playlist_songs", "m4a_size")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD m4a_size INTEGER";
            db.execSQL(alterSql);
        }
    }


    /**
     * Adds the version-5 columns: mv_match_time plus the m4a hash and 320 hash and size columns on
     * kugou_songs, and the same hash and size columns on kugou_playlist_songs and
     * kugou_channellists. Each column is checked on its own, so a file that already has some of
     * them gets only the ones it lacks.
     */
    private void addColumnToKugouSongs(SQLiteDatabase db) {
        //判断 kugou_songs 表是否增加 mv_match_time 列
        if (!columnIsExist(db, "kugou_songs", "mv_match_time")) {
            String alterSql = "ALTER TABLE kugou_songs ADD mv_match_time INTEGER";
            db.execSQL(alterSql);
        }
        //判断 kugou_songs 表是否增加 m4a_hash 列
        if (!columnIsExist(db, "kugou_songs", "m4a_hash")) {
            String alterSql = "ALTER TABLE kugou_songs ADD m4a_hash TEXT";
            db.execSQL(alterSql);
        }
        //判断 kugou_songs 表是否增加 hash_320 列
        if (!columnIsExist(db, "kugou_songs", "hash_320")) {
            String alterSql = "ALTER TABLE kugou_songs ADD hash_320 TEXT";
            db.execSQL(alterSql);
        }
        //判断 kugou_songs 表是否增加 size_320 列
        if (!columnIsExist(db, "kugou_songs", "size_320")) {
            String alterSql = "ALTER TABLE kugou_songs ADD size_320 INTEGER";
            db.execSQL(alterSql);
        }

        //判断 kugou_playlist_songs 表是否增加 m4a_hash 列
        if (!columnIsExist(db, "kugou_playlist_songs", "m4a_hash")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD m4a_hash TEXT";
            db.execSQL(alterSql);
        }
        //判断 kugou_playlist_songs 表是否增加 hash_320 列
        if (!columnIsExist(db, "kugou_playlist_songs", "hash_320")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD hash_320 TEXT";
            db.execSQL(alterSql);
        }
        //判断 kugou_playlist_songs 表是否增加 size_320 列
        if (!columnIsExist(db, "kugou_playlist_songs", "size_320")) {
            String alterSql = "ALTER TABLE kugou_playlist_songs ADD size_320 INTEGER";
            db.execSQL(alterSql);
        }

        //判断 kugou_channellists 表是否增加 m4a_hash 列
        if (!columnIsExist(db, "kugou_channellists", "m4a_hash")) {
            String alterSql = "ALTER TABLE kugou_channellists ADD m4a_hash TEXT";
            db.execSQL(alterSql);
        }
        //判断 kugou_channellists 表是否增加 hash_320 列
        if (!columnIsExist(db, "kugou_channellists", "hash_320")) {
            String alterSql = "ALTER TABLE kugou_channellists ADD hash_320 TEXT";
            db.execSQL(alterSql);
        }
        //判断 kugou_channellists 表是否增加 size_320 列
        if (!columnIsExist(db, "kugou_channellists", "size_320")) {
            String alterSql = "ALTER TABLE kugou_channellists ADD size_320 INTEGER";
            db.execSQL(alterSql);
        }
    }

    /**
     * Reports whether a table has a column by running SELECT * and asking the cursor for that
     * column's index. The cursor is never moved, and only its column names are read. Any
     * exception, such as a missing table, is printed and yields false, so the caller then attempts
     * the ALTER. Example: for a kugou_songs without m4a_hash, getColumnIndex gives -1 and false
     * comes back.
     */
    private static boolean columnIsExist(SQLiteDatabase dbInstance, String tablename, String columnname) {
        // The table name is concatenated straight into the SQL, so callers must pass a plain table
        // name; every caller in this class passes a string constant.
        String error_sql = "SELECT * from " + tablename;
        Cursor c = null;
        try {
            c = dbInstance.rawQuery(error_sql, null);
            if (c != null) {
                int columnIndex = c.getColumnIndex(columnname);
                if (columnIndex >= 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including the early return of
            // true and the exception path.
            if (c != null) c.close();
        }

        return false;
    }
}
