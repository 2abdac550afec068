/*
 * Content provider over the apm_info table of the shared DatabaseHelperV7 database. query, insert
 * and delete ignore the URI and always act on apm_info. The URI matcher, registered for
 * "fxmessage" paths, is consulted only by getType, and update changes nothing and returns 0. Each
 * operation catches its own exceptions and signals failure with a null cursor, a null URI or a
 * count of 0.
 */
package com.zaltatro.common.apm.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.common.database.DatabaseProvider;
import com.zaltatro.framework.database.DatabaseHelperV7;

public class ApmProvider extends DatabaseProvider {

    private DatabaseHelperV7 dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    String tableName = "apm_info";

    static {
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "fxmessage", 0);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "fxmessage/#", 1);
    }

    /**
     * Reports false when no helper is returned; the other methods depend on dbHelper being set
     * here.
     */
    @Override
    public boolean initialize(Context context) {
        dbHelper = DatabaseHelperV7.getHelper(context);
        if (dbHelper != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        return dbHelper;
    }


    /**
     * Returns null when the database is not open or the query throws, so callers must null-check
     * the cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database.isOpen()) {
                cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String str = null;
        // The path "fxmessage" maps to the directory type and "fxmessage/<number>" to the item
        // type; any other URI gives null.
        switch (uriMatcher.match(uri)) {
            case 0:
                str = "vnd.android.cursor.dir/apm_info";
                break;
            case 1:
                str = "vnd.android.cursor.item/apm_info";
                break;
            default:
        }
        return str;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri uri3 = null;
        long result = 0;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database.isOpen()) {
                result = database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id produces a URI; e.g.
        // row 7 gives ITEM_URI with "/7" appended.
        if (result > 0) {
            uri3 = ContentUris.withAppendedId(ApmContract.ITEM_URI, result);
        }
        return uri3;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database.isOpen()) {
               return database.delete(tableName, selection, selectionArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
