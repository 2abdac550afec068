/*
 * Defines the SQLite schema for file management: the file, file_downloading and file_holder
 * tables, plus playcount, an MV play-count table from MvPlayCountColumns, third_songs and an index
 * on file. onCreate builds everything through the static createFileDBTable, which every statement
 * makes repeatable through IF NOT EXISTS. The three column arrays name columns for queries;
 * FILECOLUMN lists only some of the file table's columns, which also has singer and song name
 * variants, author_id, thumbnail and is_form_yueku.
 */
package com.zaltatro.common.filemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 文件管理数据库，对所有文件的管理
 */
public class FileManagerDBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "filemgrdatabase.db";
    /**
     * 文件表
     */
    public static String[] FILECOLUMN = {"fileid", "fileuserkey", "filehash",
            "filesize", "extname", "filepath", "parentpath",
            "source", "musicname", "musichash",
            "qualitytype", "bitrate", "duration", "singer",
            "albumname", "mimetype", "classid", "downloadurl",
            "file_pinying_name", "file_pinying_name_simple", "file_digit_name",
            "file_digit_name_simple", "alphabet", "addedtime",
            "lastmotifytime"};
    /**
     * 文件下载表
     */
    public static String[] FILEDOWNLODINGCOLUMN = {"_id", "fileid",
            "downloadsize", "downloadstate", "downloadurl",
            "temppath", "filehash", "musichash",
            "filekey", "filesize",
            "addtime"};
    /**
     * 文件持有者表
     */
    public static String[] FILEHOLDERCOLUMN = {"_id", "fileid",
            "holdertype", "holdername"};

    /**
     * The database is opened on the first getWritableDatabase or getReadableDatabase call;
     * SQLiteOpenHelper then compares the version given here with the stored one to choose
     * onCreate, onUpgrade or onDowngrade.
     */
    public FileManagerDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createFileDBTable(db);
    }

    /**
     * Empty, so a higher version number changes no tables; new tables or columns appear only in
     * databases created from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overridden empty so that opening with a lower version does not throw, as the
     * SQLiteOpenHelper default would; the schema stays as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Every statement uses IF NOT EXISTS, so calling this on a database that already has these
     * tables leaves them and their columns unchanged.
     */
    public static void createFileDBTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS file("
                + "fileid integer PRIMARY KEY AUTOINCREMENT,fileuserkey text,"
                + "filehash text COLLATE NOCASE,filesize integer DEFAULT 0,"
                + "extname text,filepath text,parentpath text,source text,"
                + "musicname text COLLATE NOCASE,musichash text COLLATE NOCASE,"
                + "qualitytype integer DEFAULT 0," + "bitrate integer DEFAULT 0,"
                + "duration integer DEFAULT 0," + "singer TEXT, songname TEXT, albumname TEXT,"
                + "mimetype TEXT,classid integer,downloadurl text,"
                + "file_pinying_name text,singer_pinying_name text,"
                + "song_pinying_name text," + "file_pinying_name_simple text,"
                + "singer_pinying_name_simple text,song_pinying_name_simple text,"
                + "file_digit_name text,singer_digit_name text,"
                + "song_digit_name text," + "file_digit_name_simple text,"
                + "singer_digit_name_simple text,song_digit_name_simple text,"
                + "alphabet text,addedtime integer,lastmotifytime integer," + "author_id integer,"
                + "thumbnail text," + "is_form_yueku INTEGER DEFAULT 0" + ")");
        // fileid refers to file.fileid by convention only; no foreign key is declared, so deleting
        // a file row leaves its download rows in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS file_downloading ("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "fileid integer NOT NULL,downloadsize integer DEFAULT 0,"
                + "downloadstate integer DEFAULT 0,"
                + "downloadurl text,temppath text," // 保存文件的临时路径
                + "filehash text," + "musichash text,filekey text,"
                + "filesize integer," + // 文件精确大小
                "addtime integer  DEFAULT 0" + ")");
        // All three holder columns are NOT NULL, so an insert missing the file id, type or name
        // fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS file_holder ("
                + "_id integer PRIMARY KEY AUTOINCREMENT,"
                + "fileid integer NOT NULL,holdertype integer NOT NULL,"
                + "holdername text NOT NULL" + ")");
        // Play counts of files and MVs, and the mapping of third-party song hashes.
        db.execSQL("CREATE TABLE IF NOT EXISTS playcount ("
                + "_id integer PRIMARY KEY AUTOINCREMENT,fileid integer,playcount integer DEFAULT 0)");
        db.execSQL(MvPlayCountColumns.createTableSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS third_songs ("
                + "_id integer PRIMARY KEY AUTOINCREMENT,old_hash text COLLATE NOCASE,"
                + "new_hash text COLLATE NOCASE,is_third integer DEFAULT 0)");
        db.execSQL(CREATE_KUGOU_FILE_INDEX);
    }

    /**
     * The index covers musichash and file_pinying_name; musichash keeps its COLLATE NOCASE in the
     * index, so lookups that ignore case can use it.
     */
    private static final String CREATE_KUGOU_FILE_INDEX = "CREATE INDEX IF NOT EXISTS idx_kugou_file_hashvalue_filepath ON file ( musichash,musichash,file_pinying_name);";


}
