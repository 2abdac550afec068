/*
 * Builds and migrates the app's local SQLite schema for songs, playlists and their songs, channel
 * lists, play records, lyric offsets, song and MV downloads, playlist operations, alarms, followed
 * artists, subscriptions and full-screen avatars. SQLiteOpenHelper calls onCreate on a fresh file,
 * which creates every table, one delete trigger and four indexes, then seeds three playlists named
 * from the stored Context's string resources. On a file at version 1 or 2 it calls onUpgrade,
 * which adds missing columns for version 1 through upgradeTwo and columnIsExist, then runs a
 * shared block that adds later tables, renames playlist 1 and drops an old trigger.
 */
package com.zaltatro.framework.database.old;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.AppResources;

public class DatabaseHelperV5 extends SQLiteOpenHelper {
	
	/**
	 * Kept because onCreate and onUpgrade, which the framework calls later on first open rather
	 * than here, both need it to look up string resources.
	 */
	private Context context;

    public DatabaseHelperV5(Context context) {
        // Schema version 3: a file stored at version 1 makes the framework call onUpgrade(db, 1,
        // 3), while a file already at 3 gets neither onCreate nor onUpgrade.
        super(context, "kugou_music_phone.db", null , 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts without _id get increasing
        // ids; quality defaults to -1, matching the column upgradeTwo adds to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs (" +
    	    "_id INTEGER PRIMARY KEY," + 
    	    "sid INTEGER," + 
    	    "type INTEGER," + 
    	    "display_name TEXT," + 
    	    "trackName TEXT," + 
    	    "albumName TEXT," + 
    	    "album_id INTEGER," + 
    	    "track_id INTEGER," + 
    	    "artistName TEXT," + 
    	    "genre TEXT," + 
    	    "artist_id INTEGER," + 
    	    "size INTEGER," + 
    	    "m4a_size INTEGER," + 
    	    "m4a_hash TEXT," + 
    	    "size_320 INTEGER," + 
    	    "hash_320 TEXT," + 
    	    "duration INTEGER," + 
    	    "hashValue TEXT," + 
    	    "m4aUrl TEXT," + 
    	    "mvHashvalue TEXT," + 
    	    "mvtrack INTEGER," + 
    	    "mvtype INTEGER," + 
    	    "mv_match_time INTEGER," +
    	    "bitrate INTEGER," + 
    	    "extName TEXT," + 
    	    "filePath TEXT," + 
    	    "parentPath TEXT," + 
    	    "error INTEGER," + 
    	    "netType INTEGER," + 
    	    "playCount INTEGER," +
    	    "mime_type TEXT," + 
    	    "alphabet CHAR(1)," + 
    	    "is_delete BOOLEAN," + 
    	    "add_date INTEGER," + 
    	    "modified_date INTEGER," +
    	    "sorted_index FLOAT," +
    	    "file_pinyin_name TEXT," + 
    	    "file_pinyin_name_simple TEXT," + 
    	    "file_digit_name TEXT," + 
    	    "file_digit_name_simple TEXT," +
    	    "quality INTEGER DEFAULT -1," + 
    	    "sq_hash TEXT," +
    	    "sq_size INTEGER," +
    	    "accompaniment_hash TEXT," + 
    	    "accompaniment_time INTEGER," +
    	    "author_id INTEGER," + 
    	    "flag INTEGER" +
    	    " );"
        );
        
        // CHECK( name != '' ) makes SQLite reject a row whose name is an empty string; a NULL name
        // still passes because a CHECK fails only when it evaluates to false.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists (" +
    		"_id INTEGER PRIMARY KEY," + 
    		"name TEXT CHECK( name != '' )," + 
    		"type INTEGER," + 
    		"create_type INTEGER," +
    		"list_id INTEGER DEFAULT 0," + 
    		"weight INTEGER," + 
    		"version INTEGER," +
    		"add_date INTEGER," + 
    		"modified_date INTEGER," +
    		"status INTEGER DEFAULT 0," +
    		" userAccount TEXT," +
    		"list_type INTEGER DEFAULT 0," +
    		"list_create_userid TEXT," +
    		"list_create_listid TEXT," +
    		"list_create_username TEXT," +
    		"list_ico TEXT," +
    		"list_tags TEXT," +
    		"list_intro TEXT," +
    		"list_create_version INTEGER," +
    		"list_create_source INTEGER DEFAULT 1," +
    		"list_album_id INTEGER DEFAULT 0," +
    		"list_create_time INTEGER," +
    		"list_fav_version INTEGER DEFAULT 0" + 
    		");"
		);
        
        // Reused below for each statement from the alarms table onward.
        String sql = "";
        
        // Several text columns carry the same non-empty CHECK, so an insert that sets any of them
        // to '' is rejected.
        db.execSQL(
    		"CREATE TABLE IF NOT EXISTS kugou_channellists (" +
    		"_id INTEGER PRIMARY KEY," +
    		"fmid INTEGER," + 
    		"fmname TEXT CHECK( fmname != '' )," + 
    		"classid INTEGER," +
    		"classname TEXT CHECK( classname != '' )," +
    		"history INTEGER," +
    		"fmtype INTEGER," +
    		"isnew TEXT CHECK( isnew != '' )," +
    		"imageurl TEXT CHECK( imageurl != '' )," +
    		"bannerurl TEXT ," +
    		"offset TEXT CHECK( offset != '' )," +
    		"fmorder INTEGER," +    		
    		"hashvalue CHAR(32)," +
    		"m4a_hash TEXT," + 
    	    "size_320 INTEGER," + 
    	    "hash_320 TEXT," +
    		"m4aurl TEXT," +  
    		"displayname CHAR(256)," +
    		"trackname CHAR(256)," +    		
    		"artistname CHAR(100)," +    		
    		"extname CHAR(10)," +
			"duration INTEGER," +
			"bitrate INTEGER," +
    		"value1 TEXT CHECK( value1 != '' )," +
    		"value2 TEXT CHECK( value2 != '' )," +
			"value3 TEXT CHECK( value3 != '' )," +
			"add_date INTEGER," +
			"modified_date INTEGER," +
			"parentId TEXT" +
    	");" 
        );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_play_record (" +
            "_id INTEGER PRIMARY KEY," +
            "audioid INTEGER," +
            "type INTEGER," +
            "position INTEGER," +
            "duration INTEGER," +
            "ext1 TEXT," +
            "ext2 TEXT," +
            "ext3 TEXT," +
            "add_date INTEGER," +
            "modified_date INTEGER" +
            ");");
        
        // Rows belong to a playlist through playlistid, which the delete trigger and the
        // songid/playlistid index both key on.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_songs (" +
    		"_id INTEGER PRIMARY KEY," +
    		"sid INTEGER," + 
    		"type INTEGER," + 
    		"display_name TEXT," + 
    		"trackName TEXT," + 
    		"albumName TEXT," + 
    		"album_id INTEGER," + 
    		"track_id INTEGER," + 
    		"artistName TEXT," + 
    		"genre TEXT," + 
    		"artist_id INTEGER," + 
    		"size INTEGER," + 
    		"m4a_size INTEGER," + 
    	    "m4a_hash TEXT," + 
    	    "size_320 INTEGER," + 
    	    "hash_320 TEXT," +
    		"duration INTEGER," + 
    		"hashValue TEXT," + 
    		"m4aUrl TEXT," + 
    		"mvHashvalue TEXT," + 
    		"mvtrack INTEGER," + 
    		"mvtype INTEGER," + 
    		"bitrate INTEGER," + 
    		"extName TEXT," + 
    		"filePath TEXT," + 
    		"parentPath TEXT," + 
    		"error INTEGER," + 
    		"netType INTEGER," + 
    		"playCount INTEGER," +
    		"mime_type TEXT," + 
    		"alphabet CHAR(1)," + 
    		"is_delete BOOLEAN," + 
    		"playlistid INTEGER," +
    		"songid INTEGER," + 
    	    "fileid INTEGER," +		
    		"playorder INTEGER," + 
    		"add_date INTEGER," + 
    		"modified_date INTEGER," +
    		"file_pinyin_name TEXT," + 
    		"file_pinyin_name_simple TEXT," + 
    		"file_digit_name TEXT," + 
    		"file_digit_name_simple TEXT," +
    		"downloadStatus INTEGER DEFAULT -1," +
    		"quality INTEGER DEFAULT -1," +
    		"sq_hash TEXT," +
    		"sq_size INTEGER" +
    		" );"
		);
    	
    	db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets (" + 
    		"_id INTEGER PRIMARY KEY," +
    		"path TEXT," + 
    		"offset INTEGER," + 
    		"ext1 TEXT," + 
    		"ext2 TEXT," + 
    		"add_date INTEGER," + 
    		"modified_date INTEGER" +
    		");"
		);
    	
    	//下载信息表
    	db.execSQL("CREATE TABLE IF NOT EXISTS kugou_download (" + 
    		"_id INTEGER PRIMARY KEY," +
    		"key TEXT," + 
    		"filePath TEXT," + 
    		"songHashValue TEXT," +
    		"fileName TEXT," +
    		"fileSize INTEGER," +
    		"haveRead INTEGER," +
    		"mimeType TEXT," +
    		"state INTEGER," +	
    		"classid INTEGER," +
    		"ext1 TEXT," + 
    		"ext2 TEXT," + 
    		"ext3 TEXT," + 
    		"ext4 TEXT," +
    		"ext5 TEXT," +
    		"add_date INTEGER," + 
    		"modified_date INTEGER," +
    		"countOff INTEGER DEFAULT 0 " +
    		");"
		);
    	
    	db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (" + 
        		"_id INTEGER PRIMARY KEY," +
        		"fileName TEXT," + 
        		"filePath TEXT," + 
        		"mvHash TEXT," +
        		"singer TEXT," +
        		"mvIntro TEXT," +
        		"mvBitrate INTEGER," +
        		"add_date INTEGER," + 
        		"modified_date INTEGER" +
        		");"
    		);
        
        /**
         * 操作排序的表
         */
        db.execSQL(
    		"CREATE TABLE IF NOT EXISTS kugou_playlist_operate (" +
    		"_id INTEGER PRIMARY KEY," +
    		"type INTEGER," +
    		"songId INTEGER," +
    		"localListId INTEGER," +
    		"serverListId INTEGER," +
    		"playlistName TEXT," +
    		"hashValue TEXT," +
    		"sqHashValue TEXT," +
    		"h320HashValue TEXT," +
    		"duration INTEGER," +
    		"size INTEGER," +
    		"weight INTEGER," +
    		"bitrate INTEGER," + 
    		"displayName TEXT," +
    		"extname TEXT," + 
    		"fileID INTEGER," + 
    		"listVersion INTEGER," + 
    		"add_date INTEGER," +
    		"modified_date INTEGER," +
    		"useraccount TEXT," +    		
    		"status INTEGER DEFAULT 0" +
    		");"
		);
        
    	// 添加闹钟的数据表
        sql = "CREATE TABLE IF NOT EXISTS kugou_alarms (_id INTEGER PRIMARY KEY," +
                "hour INTEGER,minutes INTEGER,days_of_week INTEGER,alarm_time INTEGER,"
                + "enabled INTEGER,vibrate INTEGER,message TEXT,alert TEXT," + "times INTEGER,interval INTEGER," +
                "add_date INTEGER," + "is_lazy_alarm INTEGER," + "modified_date INTEGER);";
        db.execSQL(sql);
        
        // 添加关注某歌手的数据表
        sql = "CREATE TABLE IF NOT EXISTS kugou_artist_follow (_id INTEGER PRIMARY KEY," 
                + "artist_name TEXT,artist_id INTEGER,artist_img_url TEXT,artist_song_count INTEGER,artist_mv_count INTEGER,artist_album_count INTEGER,"
                + "add_date INTEGER," + "modified_date INTEGER);";
        db.execSQL(sql);
        
        // 添加订阅的表
        sql = "CREATE TABLE IF NOT EXISTS kguou_subscribe (_id INTEGER PRIMARY KEY," 
                + "depend_id INTEGER," + "depend_extend_id INTEGER,"
                + "title TEXT,list_image_url TEXT,detail_image_url TEXT,"
                + "depend_type INTEGER,add_date INTEGER," + "modified_date INTEGER);";
        db.execSQL(sql);
        
        /***
         * 添加手机屏幕全屏显示界面头像的数据表
         */
        sql = "CREATE TABLE IF NOT EXISTS kugou_full_screen_avatar (_id INTEGER PRIMARY KEY," 
                + "artist_name TEXT,author_id INTEGER DEFAULT 0,show_mode INTEGER,last_download_time INTEGER,set_photo_from_user INTEGER,"
                + "small_avatar_lastDown INTEGER, small_avatar_url TEXT, avatar_down_num INTEGER, set_photo_update_to_720 INTEGER,"
                + "add_date INTEGER," + "modified_date INTEGER);";
        db.execSQL(sql);
        
        // Deleting a playlist row also deletes every playlist song whose playlistid equals the
        // deleted _id; with no IF NOT EXISTS this only works because onCreate runs once, on a
        // fresh file.
        db.execSQL("CREATE TRIGGER kgplaylist_delete DELETE ON kugou_playlists " +
    		"BEGIN " +
    		"DELETE from kugou_playlist_songs where playlistid=old._id;" +
    		"END;"
		);

    	//index
        db.execSQL("CREATE INDEX idx_kugou_songs_filepath_hashvalue ON " +
    		"kugou_songs ( filePath, hashValue, sorted_index );"
		);
	    // Same leading columns as the songs index, but without sorted_index.
	    db.execSQL("CREATE INDEX idx_playlist_songs_filepath_hashvalue ON " +
    		"kugou_playlist_songs ( filePath, hashValue );"
		);
    	
    	// With songid leading, this index serves lookups on songid alone as well as on songid plus
    	// playlistid, but not on playlistid alone.
    	db.execSQL("CREATE INDEX idx_playlist_songs_songid_playlistid ON " +
    		"kugou_playlist_songs ( songid, playlistid );"
		);
    	
    	db.execSQL("CREATE INDEX idx_lyroffset_path ON kugou_lyr_offsets ( path );");

		/*
		 * the three default playlists, inserted in this order
		 */
		ContentValues[] values = new ContentValues[3];
		// Capacity 5 matches the five values put into each row.
		values[0] = new ContentValues(5);
		values[0].put("name", context.getString(AppResources.StringIds.navigation_my_fav));
		values[0].put("type", 1);
		values[0].put("create_type", 1);
		// Two separate clock reads, so add_date and modified_date can differ by a millisecond.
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

		// Insert order fixes the ids: on the empty table SQLite assigns rowids 1, 2 and 3, so the
		// favorites list gets _id 1, which onUpgrade's rename relies on; insert returns -1 instead
		// of throwing if a row is rejected, for example by the name CHECK.
		db.insert("kugou_playlists", "name", values[0]);
		db.insert("kugou_playlists", "name", values[1]);
    	db.insert("kugou_playlists", "name", values[2]);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Trace: oldVersion 1 runs upgradeTwo and then the shared block below; 2 runs only the
		// shared block; any other value returns with no change.
		switch (oldVersion) {
			case 1:
				try {
					upgradeTwo(db);
				} catch (Exception e) {
					e.printStackTrace();
					// The exception is swallowed, so onUpgrade returns normally and the helper
					// still stamps the file with the new version; the shared block is skipped and
					// is not retried on a later open.
					return;
				}
				break;
			case 2:
				break;
			default:
				return;
		}
		try {
			// Same definition as in onCreate; IF NOT EXISTS makes the statement a no-op when the
			// table is already there.
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS kugou_playlist_operate (" +
				"_id INTEGER PRIMARY KEY," +
				"type INTEGER," +
				"songId INTEGER," +
				"localListId INTEGER," +
				"serverListId INTEGER," +
				"playlistName TEXT," +
				"hashValue TEXT," +
				"sqHashValue TEXT," +
				"h320HashValue TEXT," +
				"duration INTEGER," +
				"size INTEGER," +
				"weight INTEGER," +
				"bitrate INTEGER," + 
				"displayName TEXT," +
				"extname TEXT," + 
				"fileID INTEGER," + 
				"listVersion INTEGER," + 
				"add_date INTEGER," +
				"modified_date INTEGER," +
				"useraccount TEXT," +
				"status INTEGER DEFAULT 0" +
				");"
			);
			
			// The name is passed as a bind argument; _id 1 is the first playlist seeded by
			// onCreate.
			db.execSQL("update kugou_playlists set name=? where _id = 1",
					new Object[] { context.getString(AppResources.StringIds.navigation_my_fav) });
			
			// Columns match the kugou_alarms definition in onCreate, so upgraded and fresh files
			// end up with the same table.
			db.execSQL("CREATE TABLE IF NOT EXISTS kugou_alarms (" + 
					"_id INTEGER PRIMARY KEY," +
					"hour INTEGER," +
					"minutes INTEGER," +
					"days_of_week INTEGER," +
					"alarm_time INTEGER," + 
					"enabled INTEGER," +
					"vibrate INTEGER," +
					"message TEXT," +
					"alert TEXT," +
					"times INTEGER," +
					"interval INTEGER," + 
					"add_date INTEGER," +
					"is_lazy_alarm INTEGER," +
					"modified_date INTEGER" +
					");");
			
			// Columns match the kugou_artist_follow definition in onCreate.
			db.execSQL("CREATE TABLE IF NOT EXISTS kugou_artist_follow (" + 
					"_id INTEGER PRIMARY KEY," +
					"artist_name TEXT," +
					"artist_id INTEGER," +
					"artist_img_url TEXT," +
					"artist_song_count INTEGER," +
					"artist_mv_count INTEGER," + 
					"artist_album_count INTEGER," +
					"add_date INTEGER," +
					"modified_date INTEGER" +
					");");
			
			//删触发
			db.execSQL("DROP TRIGGER kgsong_delete;");
		}
		catch (Exception e) {
			// The block runs statement by statement without a transaction of its own, so a failure
			// keeps the steps before it; the final DROP TRIGGER has no IF EXISTS and throws here
			// if kgsong_delete is absent, after all other steps have applied.
			e.printStackTrace();
		}
	}
	
	/**
	 * The empty body replaces the base class behaviour of throwing on a downgrade, so a file
	 * stamped with a higher version opens with its schema unchanged.
	 */
	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Each ALTER is guarded by a column check, so running it against a file that already has the
	 * column does not fail with a duplicate-column error; any other exception propagates to
	 * onUpgrade.
	 */
	private void upgradeTwo(SQLiteDatabase db){
		String sql;
    	
		sql = "ALTER TABLE kugou_songs ADD COLUMN quality INTEGER DEFAULT -1";
		if(!columnIsExist(db, "kugou_songs", "quality"))
			db.execSQL(sql);
		sql = "ALTER TABLE kugou_playlist_songs ADD COLUMN quality INTEGER DEFAULT -1";
		if(!columnIsExist(db, "kugou_playlist_songs", "quality"))
			db.execSQL(sql);
		// Unlike the two quality columns, mvBitrate is added with default 0, so existing MV rows
		// read 0.
		if(!columnIsExist(db, "kugou_mv_download", "mvBitrate")){
    		sql = "ALTER TABLE kugou_mv_download ADD COLUMN mvBitrate INTEGER DEFAULT 0";
    		db.execSQL(sql);
    	}
	}	
    
    // true if the table has the given column; false also when the query fails
    private boolean columnIsExist(SQLiteDatabase db, String table, String column){
		// Stays null if rawQuery throws, which the finally block checks before closing.
		Cursor cursor = null;
		// The table name is concatenated straight into the SQL; the callers here pass only fixed
		// table names.
		String tableString = "SELECT * from " + table;
		try{
			// Column names come from the compiled statement, so an empty table still reports its
			// columns without any row being read.
			cursor = db.rawQuery(tableString,null);   
			if(cursor!=null){			
				// getColumnIndex returns -1 when the result has no column with that name, so only
				// 0 or above counts as present.
				int columnsIndex=cursor.getColumnIndex(column);			
			    if (columnsIndex>=0){				  
			    	return true;
			    }		 
			}
		}
		catch (Exception e){
			// A missing table makes rawQuery throw and lands here, so the method returns false and
			// upgradeTwo's ALTER on that table then fails.
			e.printStackTrace();
		}
		finally{
			// Runs on the true return path too, so the cursor is closed on every exit.
			if(cursor!=null) cursor.close();
		}
        return false;
	}    
}
