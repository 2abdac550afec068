/*
 * Abstract base for table-specific handlers that mirror content-provider operations keyed by Uri,
 * plus raw SQL access through the subclass's SQLiteOpenHelper. A subclass must make initialize run
 * before the other methods. getDatabaseHelper must return a non-null helper for rawQuery to work.
 */
package com.zaltatro.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class DatabaseProvider {
	
	public abstract boolean initialize(Context context);
	
	public abstract int delete(Uri uri, String where, String[] whereArgs) ; 
	
	public abstract String getType(Uri uri) ;
	
	public abstract Uri insert(Uri uri, ContentValues values) ;
	
	public abstract Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) ;
		
	public abstract int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs); 


	/**
	 * Runs the SQL text as given on the helper's readable database, binding selectionArgs to its ?
	 * placeholders in order.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs){
		SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
		return database.rawQuery(sql, selectionArgs);
	}

	public Cursor rawQueryAttach(String sql, String[] selectionArgs){
		//wait for override
		return null;
	}
	
    public  void upgradeDatabase(){ }
	
	public abstract  SQLiteOpenHelper getDatabaseHelper();

	
	
}
