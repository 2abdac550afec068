/*
 * Keeps one shared SQLite helper for the fxdatabase.db file, whose only table is fxmsg. The table
 * is created on first open, and again when a file stamped with a newer schema version is opened at
 * version 1. Both database getters first try the standard helper open. If that throws, they open
 * the file directly at the app context's database path, read-write or read-only to match the call,
 * and skip every version step.
 */
package com.zaltatro.fanxing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;

public class FxDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "fxdatabase.db";
    // 单例对象
    private static FxDatabaseHelper mFxDatabaseHelper = null;

    /**
     * 获取DatabaseHelper单例对象
     *
     * @param context 上下文
     * @return DatabaseHelper单例对象
     */
    public synchronized static FxDatabaseHelper getHelper(Context context) {

        // The method is synchronized, so threads racing on first use still build one instance.
        // Only the context passed on that first call is used; later contexts are ignored.
        if (mFxDatabaseHelper == null) {
            mFxDatabaseHelper = new FxDatabaseHelper(context);
        }

        return mFxDatabaseHelper;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private FxDatabaseHelper(Context context) {
        // A null cursor factory selects the default cursors. SQLiteOpenHelper compares version 1
        // with the version stored in the file to choose onCreate, onUpgrade or onDowngrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Because msgid is UNIQUE, a second row with the same msgid hits a constraint conflict.
        // AUTOINCREMENT keeps _id values from being reused after rows are deleted.
        String sql = "CREATE TABLE IF NOT EXISTS fxmsg "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "tag TEXT NOT NULL ,msgid INTEGER NOT NULL ,message TEXT NOT NULL,addtime INTEGER NOT NULL,UNIQUE(msgid));";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SQLiteDatabase getWritableDatabase(){
        SQLiteDatabase database = null;
        try {
            database = super.getWritableDatabase();
        } catch (Exception e){
            // 打开失败时按数据库文件路径直接打开
            Context ct = KGCommonApplication.getAppContext();
            File file = ct.getDatabasePath(DATABASE_NAME);
            // The direct open takes its path from the application context, not the helper's
            // context. It runs neither onCreate nor any version step, so a file without fxmsg
            // stays without it.
            database = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase(){
        SQLiteDatabase database = null;
        try {
            database =  super.getReadableDatabase();
        } catch (Exception e){
            // 打开失败时按数据库文件路径直接打开
            Context ct = KGCommonApplication.getAppContext();
            File file = ct.getDatabasePath(DATABASE_NAME);
            // Same fallback as the writable getter, but the file is opened OPEN_READONLY, so
            // writes through this handle fail.
            database = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        return  database;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs only for a file stamped with a version above 1 that is opened at version 1. IF
        // NOT EXISTS leaves an existing fxmsg table and its rows as they are.
        if (oldVersion > DATABASE_VERSION) {
            switch (newVersion) {
                case DATABASE_VERSION:

                    String sql = "CREATE TABLE IF NOT EXISTS fxmsg "
                            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "tag TEXT NOT NULL ,msgid INTEGER NOT NULL ,message TEXT NOT NULL,addtime INTEGER NOT NULL,UNIQUE(msgid));";
                    db.execSQL(sql);

                    break;
            }
        }
    }
}
