/*
 * Opens the app's single SQLite database file and creates its tables there, with one shared helper
 * held in a static field. getHelper creates that helper on first use, newHepler replaces it and
 * release closes and clears it. getWritableDatabase and getReadableDatabase first ask the parent
 * helper and, if that throws, open the same file directly by path. Only the writable fallback
 * handle is kept in a field, and close() shuts it before the parent. onCreate builds every table
 * with CREATE TABLE IF NOT EXISTS and then adds the parent's file tables, while onUpgrade and
 * onDowngrade only log, so the schema stays at version 1.
 */
package com.zaltatro.framework.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileManagerDBHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PathFile;

/**
  * 数据库封装的基本类，数据库的初始化、升级等操作。
  */
public class DatabaseHelperV7 extends FileManagerDBHelper {
	/** The log tag. */
	public static final String LOG_TAG = DatabaseHelperV7.class.getSimpleName();
	/**
	 * Shared helper: set by getHelper or newHepler and cleared by release, all under the class
	 * lock.
	 */
	private static DatabaseHelperV7 instance = null;
	private static boolean isCalledFixQualityType = false;
    /**
     * Kept only to resolve the database file path when the parent helper fails to open it.
     */
    private Context context;
    /**
     * Writable handle opened directly by path after the parent fails; reused while open, closed
     * and nulled in close().
     */
    private SQLiteDatabase mFallbackWritableDb = null;
	protected DatabaseHelperV7(Context context) {
		// The file name and version 1 go to the parent; the fallbacks and isDatabaseFileExist
		// build their paths from the same name, so all of them must change together.
		super(context, "kugou_shiqu_phone_v1.db", null, 1);
        this.context = context;
    }
	
	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored while an
	 * instance exists.
	 */
	public static synchronized DatabaseHelperV7 getHelper(Context context) {
		if(instance == null) {
			DebugLog.logError(LOG_TAG, "created one new DatabaseHelperV7: one database connection");
			instance = new DatabaseHelperV7(context);
		}
		return instance;
	}



    @Override
    public SQLiteDatabase getWritableDatabase() {
       SQLiteDatabase db =null;
       try {
           db = super.getWritableDatabase();
           return db;
       } catch (Exception e) {
           // Locking the helper means callers that fail at the same time share one fallback handle
           // instead of each opening their own.
           synchronized (this) {
               if (mFallbackWritableDb == null || !mFallbackWritableDb.isOpen()) {
                   // OPEN_READWRITE without CREATE_IF_NECESSARY never creates the file, so if it
                   // is missing openDatabase throws out of this method; NO_LOCALIZED_COLLATORS
                   // skips setting up the locale collator.
                   mFallbackWritableDb = SQLiteDatabase.openDatabase(context.getDatabasePath("kugou_shiqu_phone_v1.db").getPath(),null, SQLiteDatabase.OPEN_READWRITE| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
               }
               return mFallbackWritableDb;
           }
       }
    }

    @Override
    public synchronized void close() {
        // The fallback handle is closed before the parent's, and nulled so the next failure opens
        // a fresh one.
        if (mFallbackWritableDb != null) {
            mFallbackWritableDb.close();
            mFallbackWritableDb = null;
        }
        super.close();
    }

    /**
     * Falls back like getWritableDatabase, but read-only, and each failing call opens a new handle
     * that is neither kept nor closed by close().
     */
    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        SQLiteDatabase db =null;
        try {
            db = super.getReadableDatabase();
            return db;
        } catch (Exception e) {
            return SQLiteDatabase.openDatabase(context.getDatabasePath("kugou_shiqu_phone_v1.db").getPath(),null, SQLiteDatabase.OPEN_READONLY| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }
	
	/**
	 * Always builds a new helper and makes it the shared one, even when one exists; code still
	 * holding the old helper keeps using it.
	 */
	public static synchronized DatabaseHelperV7 newHepler(Context context) {
		instance = new DatabaseHelperV7(context);
		return instance;
	}
	
	/**
	 * Closing also shuts the fallback handle; the next getHelper call then builds a new helper.
	 * Does nothing when no helper exists.
	 */
	public static synchronized void release() {
		if(instance != null) {
			instance.close();
			instance = null;
			DebugLog.logError(LOG_TAG, "release");
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.logError(LOG_TAG, "DatabaseHelperV7 onCreate");
		// hashValue is UNIQUE under NOCASE, so inserting a row whose hash differs from an existing
		// one only in letter case fails the constraint.
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "sid INTEGER,"
						+ "display_name TEXT," 
						+ "trackName TEXT," 
						+ "albumName TEXT," 
						+ "album_id INTEGER DEFAULT 0," 
						+ "track_id INTEGER," 
						+ "artistName TEXT," 
						+ "genre TEXT,"
						+ "artist_id INTEGER,"
						+ "add_date INTEGER," 
						+ "modified_date INTEGER," 
						+ "sorted_index FLOAT,"
						+ "size INTEGER,"
						+ "hashValue TEXT COLLATE NOCASE UNIQUE,"
						+ "bitrate INTEGER,"
						+ "duration INTEGER,"
						+ "m4a_size INTEGER,"
						+ "m4a_hash TEXT COLLATE NOCASE,"
						+ "m4aUrl TEXT,"
						+ "size_320 INTEGER,"
						+ "hash_320 TEXT COLLATE NOCASE,"
						+ "sq_hash TEXT COLLATE NOCASE,"
						+ "sq_size INTEGER, "
						+ "mvHashvalue TEXT COLLATE NOCASE,"
						+ "mvtrack INTEGER,"
						+ "mvtype INTEGER,"
						+ "mv_match_time INTEGER, "
						+ "genre_id INTEGER default -1, "
						+ "album_match_time INTEGER, "
						+ "is_server_hash BOOLEAN, "
						+ "accompaniment_hash TEXT, "
						+ "originalFileName TEXT, "
						+ "accompaniment_time INTEGER," 
						+ "charge INTEGER,"
						+ "flag INTEGER default 0,"
						+ "author_id INTEGER default 0);");
		// Carries the song table's columns plus record fields, but hashValue is not unique here,
		// so the same hash can be stored many times.
		db.execSQL("CREATE TABLE IF NOT EXISTS music_hunter_record ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "sid INTEGER,"
				+ "display_name TEXT," 
				+ "trackName TEXT," 
				+ "topic TEXT," 
				+ "albumName TEXT," 
				+ "album_id INTEGER," 
				+ "track_id INTEGER," 
				+ "artistName TEXT," 
				+ "genre TEXT,"
				+ "artist_id INTEGER,"
				+ "add_date INTEGER," 
				+ "modified_date INTEGER," 
				+ "sorted_index FLOAT,"
				+ "size INTEGER,"
				+ "hashValue TEXT COLLATE NOCASE ,"
				+ "bitrate INTEGER,"
				+ "duration INTEGER,"
				+ "m4a_size INTEGER,"
				+ "m4a_hash TEXT COLLATE NOCASE,"
				+ "m4aUrl TEXT,"
				+ "size_320 INTEGER,"
				+ "hash_320 TEXT COLLATE NOCASE,"
				+ "sq_hash TEXT COLLATE NOCASE,"
				+ "sq_size INTEGER, "
				+ "mvHashvalue TEXT COLLATE NOCASE,"
				+ "mvtrack INTEGER,"
				+ "mvtype INTEGER,"
				+ "mv_match_time INTEGER, "
				+ "save_date_time TEXT, "
				+ "result_type INTEGER, "
				+ "save_path TEXT, "
				+ "result_type_count INTEGER, "
				+ "record_type INTEGER default 0, "
				+ "finish_time REAL,"
				+ "songType TEXT,"
				+ "is_server_hash BOOLEAN);");
		// LONG contains no INT, so SQLite gives modified_time NUMERIC affinity; whole numbers are
		// still stored as integers.
		db.execSQL("CREATE TABLE IF NOT EXISTS authorid ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "fileName TEXT,"
				+ "hash TEXT,"
				+ "authorId INTEGER,"
				+ "modified_time LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS author_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "authorId INTEGER,"
                + "author_name TEXT)");
		// The tables of local music, playlists, offline playlist operations, download tasks,
		// lyrics and albums that the DAOs read and write through ShiquContentProvider.
		db.execSQL("CREATE TABLE IF NOT EXISTS localmusic ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,fileid INTEGER,musictype INTEGER,"
				+ "is_delete INTEGER DEFAULT 0,is_user_add INTEGER DEFAULT 0,fee_album_id TEXT,"
				+ "is_need_correct_song INTEGER DEFAULT 0,is_finish_correct_song INTEGER DEFAULT 0,"
				+ "weight INTEGER DEFAULT 0,addedtime INTEGER,lastmotifytime INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,type INTEGER,create_type INTEGER,"
				+ "list_id INTEGER DEFAULT 0,weight INTEGER,version INTEGER,status INTEGER DEFAULT 0,"
				+ "userAccount TEXT,list_type INTEGER DEFAULT 0,list_create_userid INTEGER,"
				+ "list_create_listid INTEGER,list_create_username TEXT,list_ico TEXT,list_tags TEXT,"
				+ "list_intro TEXT,list_create_version INTEGER,list_create_source INTEGER DEFAULT 1,"
				+ "list_album_id INTEGER DEFAULT 0,list_create_time INTEGER,list_fav_version INTEGER DEFAULT 0,"
				+ "list_sort INTEGER DEFAULT 0,list_sync_user_ids TEXT,download_song_num INTEGER DEFAULT 0,"
				+ "add_date INTEGER,modified_date INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS playlistsong ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,plistid INTEGER,songid INTEGER,cloudfid INTEGER,"
				+ "cloudfileorderweight INTEGER,islocalmusic INTEGER DEFAULT 0,fee_album_id TEXT,"
				+ "song_sync_user_ids TEXT,song_pinyin_name TEXT,song_pinyin_name_simple TEXT,"
				+ "song_digit_name TEXT,song_digit_name_simple TEXT,singer_pinyin_name TEXT,"
				+ "singer_pinyin_name_simple TEXT,singer_digit_name TEXT,singer_digit_name_simple TEXT,"
				+ "addtime INTEGER,updatetime INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_operate ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,musicId INTEGER,localListId INTEGER,"
				+ "serverListId INTEGER,playlistName TEXT,listVersion INTEGER,hashValue TEXT,"
				+ "sqHashValue TEXT,h320HashValue TEXT,duration INTEGER,size INTEGER,weight INTEGER,"
				+ "bitrate INTEGER,displayName TEXT,extname TEXT,fileID INTEGER,fee_album_id TEXT,"
				+ "useraccount TEXT,status INTEGER DEFAULT 0,addtime INTEGER,updatetime INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadtask ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,fileid INTEGER,downloadkey TEXT,"
				+ "downloadmode INTEGER,downloadsize INTEGER,downloadstate INTEGER,fee_album_id TEXT,"
				+ "filesize INTEGER,filetype INTEGER,iscover INTEGER,module TEXT,quality INTEGER,"
				+ "source_hash TEXT,statuscode INTEGER,uploadstate INTEGER,addtime INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS lyriclist ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,lyric_id INTEGER,lyric_file_name TEXT,"
				+ "default_offset INTEGER,last_download_time INTEGER,is_user_set INTEGER,"
				+ "is_user_closed INTEGER,recommend_heat INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS localalbum ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,albumid INTEGER,albumname TEXT,albumartist TEXT,"
				+ "albumicon TEXT,publishtime TEXT,tracknumber INTEGER,type INTEGER,oid INTEGER,orid INTEGER,"
				+ "album_pinying TEXT,album_pinying_simple TEXT,album_digit TEXT,album_digit_simple TEXT,"
				+ "lastmotifytime INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS album_avatar ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id INTEGER,album_down_time INTEGER,"
				+ "avatar_num INTEGER)");

		// The parent's file tables are created in the same call, so a new database has every table
		// once onCreate returns.
		FileManagerDBHelper.createFileDBTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration runs; databases that already exist keep the tables they were first created
		// with.
		DebugLog.logError(LOG_TAG, "DatabaseHelperV7 onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
		DebugLog.logInfo(LOG_TAG, "DatabaseHelperV7 onUpgrade over");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this replaces the parent's downgrade handling with a single log line.
		DebugLog.logInfo(LOG_TAG, "DatabaseHelperV7 onDowngrade over");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static ContentValues[] readFromCursor(Cursor c) {
		if (c == null || c.getCount() == 0)
			return null;

		ContentValues[] cvs =  new ContentValues[c.getCount()];
		int totalColumns = c.getColumnCount();
		int i = 0;
		int j;

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			cvs[i] = new ContentValues();
			for (j = 0; j < totalColumns; j++) { 
				switch (c.getType(j)) {
				case Cursor.FIELD_TYPE_INTEGER:
					cvs[i].put(c.getColumnName(j), c.getLong(j));
					break;
				case Cursor.FIELD_TYPE_STRING:
					cvs[i].put(c.getColumnName(j), c.getString(j));
					break;
				default:
					break;
				}
			}
			i++;
		}

		return cvs;
	}

	/**
	 * 增加字段
	 */
	private void addTableColumn(SQLiteDatabase db, String tableName, String columnName) {
		// The new column is always typed text. After adding it, every row is set to "" so existing
		// rows read "" instead of null; a failed update is only printed and the column stays.
		String addColumn = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + "text ";
		if (!columnIsExist(db, tableName, columnName)) {
			db.execSQL(addColumn);
			try {
				ContentValues cv = new ContentValues();
				cv.put(columnName, "");
				db.update(tableName, cv, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts row by row with no enclosing transaction; returns silently for a null database, an
	 * empty table name or no rows.
	 */
	private static void bulkInsert(SQLiteDatabase db, String tablename, ContentValues[] infos) {
		if (db == null || TextUtils.isEmpty(tablename) || infos == null || infos.length == 0)
			return;

		for (int i = 0; i < infos.length; i++) {
			db.insert(tablename, null, infos[i]);
		}
	}

	public static boolean isDatabaseFileExist() {
		// Checks the app's database location; the database is not opened.
		PathFile dbFile = new PathFile(KGCommonApplication.getAppContext().getDatabasePath("kugou_shiqu_phone_v1.db").getPath());
		return dbFile.exists();
	}
	

	/**
	 * Selects all rows only to read the result's column names; getColumnIndex gives -1 when the
	 * column is absent. Any error, such as a missing table, returns false, and the cursor is
	 * closed on every path.
	 */
	private boolean columnIsExist(SQLiteDatabase db, String tableName, String columnName) {
		String sql = "SELECT * from " + tableName;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				if (c.getColumnIndex(columnName) >= 0)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	public void addFileTable() {
	}
	
	/**
	 * Counts sqlite_master entries of type table with the trimmed name, so " album_avatar " finds
	 * album_avatar. A null name or a failed query gives false.
	 */
	public boolean tabIsExist(SQLiteDatabase db, String tabName) {

		boolean result = false;
		if (null == tabName) {
			return false;
		}
		Cursor cursor = null;
		try
		{
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}

			}

		} catch (Exception e) {
			DebugLog.logError("zlx_db", "not contain this table: " + tabName);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
		
	/**
	 * Writes at info level only while logcat output is enabled.
	 */
	private void log(String tag, String msg) {
		if(DebugLog.isLogcatEnabled())
			DebugLog.logInfo(tag, msg);
	}
}
