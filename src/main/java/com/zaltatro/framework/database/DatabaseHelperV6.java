/*
 * Creates and migrates the app's SQLite database at schema version 4. onCreate builds every table,
 * a cascade trigger and the indexes, then seeds three default playlists. onUpgrade chains guarded
 * ALTER TABLE helpers that first ask columnIsExist, so each column is added only if it is absent.
 * upgradeSix applies the same guarded pattern to a wider set of columns.
 */
package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.R;

public class DatabaseHelperV6 extends SQLiteOpenHelper {

    private Context context;

    public DatabaseHelperV6(Context context) {
        // SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
        // below 4. It calls onDowngrade when the stored version is above 4.
        super(context, "kugou_music_phone_v6.db", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The song table already holds every column that the upgrade helpers might add, so they do
        // nothing on a freshly created database. quality defaults to -1 when an insert omits it.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs (_id INTEGER PRIMARY KEY,sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER,m4a_size INTEGER,m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,duration INTEGER,hashValue TEXT,m4aUrl TEXT,mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,mv_match_time INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT,parentPath TEXT,error INTEGER,netType INTEGER,playCount INTEGER,mime_type TEXT,alphabet CHAR(1),is_delete BOOLEAN,add_date INTEGER,modified_date INTEGER,sorted_index FLOAT,file_pinyin_name TEXT,file_pinyin_name_simple TEXT,file_digit_name TEXT,file_digit_name_simple TEXT,quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER,accompaniment_hash TEXT,accompaniment_time INTEGER,author_id INTEGER,flag INTEGER );");
        // The CHECK constraint makes an insert or update fail when name is the empty string.
        // status and list_fav_version default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists (_id INTEGER PRIMARY KEY,name TEXT CHECK( name != '' ),type INTEGER,create_type INTEGER,list_id INTEGER DEFAULT 0,weight INTEGER,version INTEGER,add_date INTEGER,modified_date INTEGER,status INTEGER DEFAULT 0, userAccount TEXT,list_type INTEGER DEFAULT 0,list_create_userid TEXT,list_create_listid TEXT,list_create_username TEXT,list_ico TEXT,list_tags TEXT,list_intro TEXT,list_create_version INTEGER,list_create_source INTEGER DEFAULT 1,list_album_id INTEGER DEFAULT 0,list_create_time INTEGER,list_fav_version INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_channellists (_id INTEGER PRIMARY KEY,fmid INTEGER,fmname TEXT CHECK( fmname != '' ),classid INTEGER,classname TEXT CHECK( classname != '' ),history INTEGER,fmtype INTEGER,isnew TEXT CHECK( isnew != '' ),imageurl TEXT CHECK( imageurl != '' ),bannerurl TEXT ,offset TEXT CHECK( offset != '' ),fmorder INTEGER,hashvalue CHAR(32),m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,m4aurl TEXT,displayname CHAR(256),trackname CHAR(256),artistname CHAR(100),extname CHAR(10),duration INTEGER,bitrate INTEGER,value1 TEXT CHECK( value1 != '' ),value2 TEXT CHECK( value2 != '' ),value3 TEXT CHECK( value3 != '' ),add_date INTEGER,modified_date INTEGER,parentId TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_play_record (_id INTEGER PRIMARY KEY,audioid INTEGER,type INTEGER,position INTEGER,duration INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,add_date INTEGER,modified_date INTEGER);");
        // Playlist rows repeat the song columns and add playlistid, songid, fileid and playorder
        // to link a song into a list. downloadStatus defaults to -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_songs (_id INTEGER PRIMARY KEY,sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER,m4a_size INTEGER,m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,duration INTEGER,hashValue TEXT,m4aUrl TEXT,mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT,parentPath TEXT,error INTEGER,netType INTEGER,playCount INTEGER,mime_type TEXT,alphabet CHAR(1),is_delete BOOLEAN,playlistid INTEGER,songid INTEGER,fileid INTEGER,playorder INTEGER,add_date INTEGER,modified_date INTEGER,file_pinyin_name TEXT,file_pinyin_name_simple TEXT,file_digit_name TEXT,file_digit_name_simple TEXT,downloadStatus INTEGER DEFAULT -1,quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER );");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets (_id INTEGER PRIMARY KEY,path TEXT,offset INTEGER,ext1 TEXT,ext2 TEXT,add_date INTEGER,modified_date INTEGER);");
        // songHashValue and countOff are already present here, so updateDownloadTable and
        // upgradeSix skip this table on new databases.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_download (_id INTEGER PRIMARY KEY,key TEXT,filePath TEXT,songHashValue TEXT,fileName TEXT,fileSize INTEGER,haveRead INTEGER,mimeType TEXT,state INTEGER,classid INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT,add_date INTEGER,modified_date INTEGER,countOff INTEGER DEFAULT 0 );");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (_id INTEGER PRIMARY KEY,fileName TEXT,filePath TEXT,mvHash TEXT,singer TEXT,mvIntro TEXT,mvBitrate INTEGER,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_operate (_id INTEGER PRIMARY KEY,type INTEGER,songId INTEGER,localListId INTEGER,serverListId INTEGER,playlistName TEXT,hashValue TEXT,sqHashValue TEXT,h320HashValue TEXT,duration INTEGER,size INTEGER,weight INTEGER,bitrate INTEGER,displayName TEXT,extname TEXT,fileID INTEGER,listVersion INTEGER,add_date INTEGER,modified_date INTEGER,useraccount TEXT,status INTEGER DEFAULT 0);");
        // is_lazy_alarm is created up front, so updateAlarmdTable only acts on databases that
        // predate it.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_alarms (_id INTEGER PRIMARY KEY,hour INTEGER,minutes INTEGER,days_of_week INTEGER,alarm_time INTEGER,enabled INTEGER,vibrate INTEGER,message TEXT,alert TEXT,times INTEGER,interval INTEGER,add_date INTEGER,is_lazy_alarm INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_artist_follow (_id INTEGER PRIMARY KEY,artist_name TEXT,artist_id INTEGER,artist_img_url TEXT,artist_song_count INTEGER,artist_mv_count INTEGER,artist_album_count INTEGER,add_date INTEGER,modified_date INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS kguou_subscribe (_id INTEGER PRIMARY KEY,depend_id INTEGER,depend_extend_id INTEGER,title TEXT,list_image_url TEXT,detail_image_url TEXT,depend_type INTEGER,add_date INTEGER,modified_date INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_full_screen_avatar (_id INTEGER PRIMARY KEY,artist_name TEXT,author_id INTEGER DEFAULT 0,show_mode INTEGER,last_download_time INTEGER,set_photo_from_user INTEGER,small_avatar_lastDown INTEGER, small_avatar_url TEXT, avatar_down_num INTEGER, set_photo_update_to_720 INTEGER,add_date INTEGER,modified_date INTEGER);");

        // Deleting a playlist row also deletes every kugou_playlist_songs row whose playlistid
        // equals that playlist's _id.
        db.execSQL("CREATE TRIGGER kgplaylist_delete DELETE ON kugou_playlists BEGIN DELETE from kugou_playlist_songs where playlistid=old._id;END;");

        // 第三方通知下载歌曲
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_third_download_song (_id INTEGER PRIMARY KEY,url TEXT,file_name TEXT,have_read INTEGER,total_size INTEGER,etag TEXT,extend1 TEXT,extend2 TEXT,extend3 TEXT);");

        // 统计主动聚焦的时间段
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_application_focus_portion (_id INTEGER PRIMARY KEY,_type INTEGER,visibility INTEGER,play_status INTEGER,_from INTEGER,is_next INTEGER,elapse_time BIGINT,add_date INTEGER,modified_date INTEGER);");
        
        // These composite indexes also serve queries that filter on their leading column alone,
        // for example filePath only.
        db.execSQL("CREATE INDEX idx_kugou_songs_filepath_hashvalue ON kugou_songs ( filePath, hashValue, sorted_index );");
        db.execSQL("CREATE INDEX idx_playlist_songs_filepath_hashvalue ON kugou_playlist_songs ( filePath, hashValue );");
        db.execSQL("CREATE INDEX idx_playlist_songs_songid_playlistid ON kugou_playlist_songs ( songid, playlistid );");
        db.execSQL("CREATE INDEX idx_lyroffset_path ON kugou_lyr_offsets ( path );");

        // Seeds three playlists. Each ContentValues is sized for its five keys. The names come
        // from string resources, so they are fixed in the device language current at creation
        // time.
        ContentValues values[] = new ContentValues[3];
        values[0] = new ContentValues(5);
        values[0].put("name",
                context.getString(R.string.navigation_my_fav));
        values[0].put("type", 1);
        values[0].put("create_type", 1);
        values[0].put("add_date", System.currentTimeMillis());
        values[0].put("modified_date", System.currentTimeMillis());
        values[1] = new ContentValues(5);
        values[1].put("name", context.getString(R.string.menu_recent));
        values[1].put("type", 1);
        values[1].put("create_type", 1);
        values[1].put("add_date", System.currentTimeMillis());
        values[1].put("modified_date", System.currentTimeMillis());
        values[2] = new ContentValues(5);
        values[2].put("name", context.getString(R.string.netlisten_playlist_name));
        values[2].put("type", 1);
        values[2].put("create_type", 1);
        values[2].put("add_date", System.currentTimeMillis());
        values[2].put("modified_date", System.currentTimeMillis());

        // The table is empty at this point, so these three inserts get _id 1, 2 and 3 in this
        // order. "name" is the null-column hack, which only matters if the values are empty.
        db.insert("kugou_playlists", "name", values[0]);
        db.insert("kugou_playlists", "name", values[1]);
        // 网络收听的列表
        db.insert("kugou_playlists", "name", values[2]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases fall through on purpose. oldVersion 1 runs all three updates, 3 runs the alarm
        // and MV updates, and 5 runs only the MV update. Versions 2 and 4 reach default and change
        // nothing.
        switch (oldVersion) {
            case 1:
                updateDownloadTable(db);
            case 3:
                updateAlarmdTable(db);
            case 5:
                updateMVTable(db);
                break;
            default:
                break;
        }
    }

    /**
     * Leaving this empty replaces the default SQLiteOpenHelper behaviour, which throws on a
     * downgrade. The database opens with its existing schema and data untouched.
     */
    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the column names from the cursor of a SELECT * query. The cursor carries its columns
     * even when the table has no rows. Any exception, such as a missing table, is logged and
     * yields false. The table name is concatenated into the SQL, so callers must pass a fixed
     * table name.
     */
    private boolean columnIsExist(SQLiteDatabase db, String table, String columnName) {
        Cursor c = null;
        String query = "SELECT * from " + table;
        boolean isExist = false;
        try {
            c = db.rawQuery(query, null);
            if (c != null) {
                // getColumnIndex returns -1 for an absent column, so any index of 0 or more means
                // the column exists.
                if(c.getColumnIndex(columnName) >= 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the cursor in finally releases it whether the query succeeds or throws.
            if (c != null) {
                c.close();
            }
        }
        return isExist;
    }
    
    /**
     * Guarded by columnIsExist, so calling it again on an already migrated table runs no SQL.
     */
    public void updateDownloadTable(SQLiteDatabase db) {
        String columnHash = "ALTER TABLE kugou_download ADD COLUMN songHashValue TEXT ";
        if (!columnIsExist(db, "kugou_download",
                "songHashValue")) {
            db.execSQL(columnHash);
        }
    }
    
    /**
     * Same guard pattern as the download migration, applied to the alarm table's is_lazy_alarm
     * column.
     */
    public void updateAlarmdTable(SQLiteDatabase db) {
        String columnHash = "ALTER TABLE kugou_alarms ADD COLUMN is_lazy_alarm INTEGER ";
        if (!columnIsExist(db, "kugou_alarms",
                "is_lazy_alarm")) {
            db.execSQL(columnHash);
        }
    }
    
    /**
     * Adds mvIntro only when it is missing. A table created by onCreate or by upgradeSix already
     * has it.
     */
    public void updateMVTable(SQLiteDatabase db) {
        String sql = "ALTER TABLE kugou_mv_download ADD COLUMN mvIntro TEXT ";
        if (!columnIsExist(db, "kugou_mv_download",
                "mvIntro")) {
            db.execSQL(sql);
        }
    }
    
    public void upgradeSix(SQLiteDatabase db) {
        // The table is created only if it is missing, with mvIntro already included, so a later
        // updateMVTable call finds the column and does nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (_id INTEGER PRIMARY KEY,fileName TEXT,filePath TEXT,mvHash TEXT,singer TEXT,mvIntro TEXT,mvBitrate INTEGER,add_date INTEGER,modified_date INTEGER);");
        // SQLite fills existing rows with the constant default, so older downloads get countOff 0
        // instead of NULL.
        String countff = "ALTER TABLE kugou_download ADD COLUMN countOff INTEGER DEFAULT 0";
        if (!columnIsExist(db, "kugou_download",
                "countOff")) {
            db.execSQL(countff);
        }
        String status = "ALTER TABLE kugou_playlists ADD COLUMN status INTEGER DEFAULT 0";
        String userAccount = "ALTER TABLE kugou_playlists ADD COLUMN userAccount TEXT";
        // status and userAccount are checked separately, so a table that already has one of them
        // still gets the other.
        if (!columnIsExist(db, "kugou_playlists",
                "status")) {
            db.execSQL(status);
        }
        if (!columnIsExist(db, "kugou_playlists",
                "userAccount")) {
            db.execSQL(userAccount);
        }
        // Existing playlist songs take downloadStatus -1, which matches the default used by
        // onCreate.
        String downloadStatus = "ALTER TABLE kugou_playlist_songs ADD COLUMN downloadStatus INTEGER DEFAULT -1";
        if (!columnIsExist(db, "kugou_playlist_songs",
                "downloadStatus")) {
            db.execSQL(downloadStatus);
        }
    }
}
