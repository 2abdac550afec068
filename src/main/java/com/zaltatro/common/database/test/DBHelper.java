/*
 * Opens databaseTest.db at version 1 and creates its one profile table, with an auto-incrementing
 * _id key and a required name.
 */
package com.zaltatro.common.database.test;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "databaseTest.db";
	private static final int DATABASE_VERSION = 1;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) throws SQLException {
		String sql = "CREATE TABLE IF NOT EXISTS profile(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"name VARCHAR NOT NULL);";
		db.execSQL(sql);
	}
	

	/**
	 * An empty body replaces SQLiteOpenHelper's default, which throws when the stored version is
	 * higher than this one, and leaves the data untouched.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Any version change upward discards all profile rows, because the table is dropped and then
	 * rebuilt empty by onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {
		String sql = "DROP TABLE IF EXISTS profile;";
		db.execSQL(sql);
		onCreate(db);
	}

}
