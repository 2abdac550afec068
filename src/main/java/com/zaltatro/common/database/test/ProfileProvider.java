/*
 * Implements DatabaseProvider for the profile table in DBHelper's database. A static UriMatcher
 * maps the profile path to code 1 (all rows) and profile/# to code 2 (one row by numeric id). Each
 * operation switches on that code and throws IllegalArgumentException for any other Uri.
 * initialize must run first, since it opens the database and stores the context that insert and
 * query use.
 */
package com.zaltatro.common.database.test;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.common.database.DatabaseProvider;

public class ProfileProvider extends DatabaseProvider {	
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static{
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "profile", 1);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "profile/#", 2);
	}
	
	DBHelper dbHelper = null;
	SQLiteDatabase database = null;
	private Context context = null;
	
	@Override
	public boolean initialize(Context context){
		this.context = context;
		dbHelper = new DBHelper(context);
		// getReadableDatabase normally hands back a writable connection, so insert and delete
		// share this one handle.
		database = dbHelper.getReadableDatabase();
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only code 1 is handled, so deletes go by selection over the whole table and an id Uri
		// such as profile/5 throws.
		int count;
		  switch (uriMatcher.match(uri)) {
		  case 1:
			  count = this.database.delete("profile", selection, selectionArgs);
			  break;
		  default:
			  throw new IllegalArgumentException("Unknown URI" + uri);
		  }
		  return count;
	}

	@Override
	public String getType(Uri uri) {
		String s;
		  switch (uriMatcher.match(uri)) {
		  case 1:
			  s = "vnd.android.cursor.dir/profile";
			  break;
		  case 2:
			  s = "vnd.android.cursor.item/profile";
			  break;
		  default:
			  throw new IllegalArgumentException("Unknown URI" + uri);
		  }
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		long rowId = this.database.insert("profile", null, values);
		// SQLiteDatabase.insert returns -1 on failure; a new row 7 instead yields profileClassUri
		// with /7 appended, which observers are told about and the caller receives.
		if (rowId > 0L) {
			Uri noteUri = ContentUris.withAppendedId(
					ProfileContract.profileClassUri, rowId);
			context.getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
		switch (uriMatcher.match(uri)) {
		case 1:
			c = this.database.query("profile",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case 2:
			// The # pattern guarantees a numeric last segment, so profile/5 queries with _id=5 and
			// the caller's selection is not used.
			c = this.database.query("profile",
					projection, "_id=" + uri.getLastPathSegment(), selectionArgs, null, null,
					sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Watching the request Uri lets the cursor learn of changes later notified on it.
		c.setNotificationUri(this.context.getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public SQLiteOpenHelper getDatabaseHelper() {
		return dbHelper;
	}

}
