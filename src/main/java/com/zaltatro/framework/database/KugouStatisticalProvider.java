/*
 * Serves a separate SQLite statistics database through content-provider style calls. It holds four
 * tables: play records, application focus, download profile and crash log. initialize must run
 * first, because it stores the context and builds the DatabaseHelper that every other method
 * reaches through statisticsDbHelper. getType, query, insert, delete and update each turn the URI
 * into a code with URI_MATCHER and pick the table from that code. Item codes narrow the work to
 * the row id at the end of the path. Writes post change notifications on the content resolver, and
 * query cursors are set to watch their URI. DatabaseHelper creates and upgrades the schema when
 * the file is first opened.
 */
package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contract.ShiquContract;

public class KugouStatisticalProvider extends MusicProvider {
    /**
     * Null until initialize runs, so a query, insert, delete or update called earlier ends in a
     * NullPointerException. The database file itself opens lazily on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    protected DatabaseHelper statisticsDbHelper;
    /**
     * UriMatcher.NO_MATCH is -1, so unknown URIs fall to the default branches below. Each table
     * has a collection code and an item code (path ending in "/#"). getType, query, insert,
     * delete and update all use the same numbers, so a changed code must change in all of them.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Set only by initialize. It is used by the helper's constructor and by every content resolver
     * notification.
     */
    private Context appContext;
    /**
     * File name that SQLiteOpenHelper creates in the app's default database directory.
     */
    private static String DATABASE_NAME = "kugou_music_statistical.db";
    /**
     * SQLiteOpenHelper compares this number with the schema version stored in the file when it
     * opens. A fresh file runs onCreate, and an older file runs onUpgrade with its old number, so
     * raising this value needs a matching case there.
     */
    private static int DATABASE_VERSION = 4;

    static {
        // A '#' matches one numeric segment only. For example, playrecords/7 yields 18, while
        // playrecords/abc or playrecords/7/x yields -1 and reaches the unknown-URI branches.
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "playrecords", 17);
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "playrecords/#", 18);
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "applicationfocus", 42);
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "applicationfocus/#", 43);
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "crashlog", 50);
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "crashlog/#", 51);
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "statisticaldownloadprofile", 44);
        URI_MATCHER.addURI("com.zaltatro.shiqu.provider", "statisticaldownloadprofile/#", 45);
    }

    private Context getAppContext() {
        return this.appContext;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes map to the cursor.dir MIME type and item codes to cursor.item. An
        // unmatched URI throws instead of returning null.
        switch (URI_MATCHER.match(uri)) {
            case 17:
                return "vnd.android.cursor.dir/kugoustatistical.playrecord";
            case 18:
                return "vnd.android.cursor.item/kugoustatistical.playrecord";
            case 42:
                return "vnd.android.cursor.dir/kugoustatistical.applicationfocus";
            case 43:
                return "vnd.android.cursor.item/kugoustatistical.applicationfocus";
            case 44:
                return "vnd.android.cursor.dir/kugoustatistical.statisticaldownloadprofile";
            case 45:
                return "vnd.android.cursor.item/kugoustatistical.statisticaldownloadprofile";
            case 50:
                return "vnd.android.cursor.dir/kugoustatistical.crashlog";
            case 51:
                return "vnd.android.cursor.item/kugoustatistical.crashlog";
            default:
                throw new IllegalArgumentException("getType() Unknown Uri: " + uri);
        }
    }

    @Override
    public boolean initialize(Context context) {
        // The context must be stored before the helper is built, because the helper's constructor
        // receives it through getAppContext(). In the reverse order it would receive null.
        // Building the helper does not open the database, so schema errors surface on the first
        // read or write.
        boolean bReturn = true;
        this.appContext = context;
        this.statisticsDbHelper = new DatabaseHelper(getAppContext());
        if (this.statisticsDbHelper == null) {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each case picks a table and a default sort. Play records and crash logs sort by _id, and
        // focus and download profile rows sort by add_date. A non-empty sortOrder from the caller
        // always takes precedence.
        int matcher = URI_MATCHER.match(uri);
        String orderBy;
        String table;
        switch (matcher) {
            case 17:
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id";
                } else {
                    orderBy = sortOrder;
                }
                table = "kugou_play_record";
                break;
            case 18:
                // Item codes add the id parsed from the last path segment to the caller's filter.
                // For example, playrecords/7 with selection type=1 queries type=1 AND _id=7, and
                // with no selection it queries just _id=7.
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection = selection + " AND " + "_id" + "=" + ContentUris.parseId(uri);
                }
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id";
                } else {
                    orderBy = sortOrder;
                }
                table = "kugou_play_record";
                break;
            case 42:
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "add_date";
                } else {
                    orderBy = sortOrder;
                }
                table = "kugou_application_focus_portion";
                break;
            case 43:
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection = selection + " AND " + "_id" + "=" + ContentUris.parseId(uri);
                }
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "add_date";
                } else {
                    orderBy = sortOrder;
                }
                table = "kugou_application_focus_portion";
                break;
            case 44:
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "add_date";
                } else {
                    orderBy = sortOrder;
                }
                table = "kugou_statistical_download_profile";
                break;
            case 45:
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection = selection + " AND " + "_id" + "=" + ContentUris.parseId(uri);
                }
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "add_date";
                } else {
                    orderBy = sortOrder;
                }
                table = "kugou_statistical_download_profile";
                break;
            case 50:
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id";
                } else {
                    orderBy = sortOrder;
                }
                table = "kg_crash_log_table";
                DebugLog.logInfo("vz::KugouStatisticalProvider::query", "CRASH_LOG orderBy " + orderBy + "; table " + table);
                break;
            case 51:
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection = selection + " AND " + "_id" + "=" + ContentUris.parseId(uri);
                }
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id";
                } else {
                    orderBy = sortOrder;
                }
                table = "kg_crash_log_table";
                DebugLog.logInfo("vz::KugouStatisticalProvider::query", "CRASH_LOG_ID orderBy " + orderBy + "; table " + table);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + matcher);
        }
        // Opening the database here triggers onCreate or onUpgrade the first time it is touched.
        SQLiteDatabase db = this.statisticsDbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor with the content resolver for this URI, so anyone observing the
        // cursor hears changes that are later notified on that URI.
        cursor.setNotificationUri(getAppContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This check separates an unknown URI, which throws at the end, from the insert path. A
        // code that passes here but has no case in the switch below ends at the failure handling
        // after the switch.
        if (URI_MATCHER.match(uri) == 17 || URI_MATCHER.match(uri) == 42 || URI_MATCHER.match(uri) == 43 || URI_MATCHER.match(uri) == 50 || URI_MATCHER.match(uri) == 44 || URI_MATCHER.match(uri) == 45) {
            ContentValues initValues;
            int matcher = URI_MATCHER.match(uri);
            if (values != null) {
                // Copying leaves the caller's ContentValues unchanged when the timestamps are
                // added. A null argument inserts a row that holds only the two dates.
                initValues = new ContentValues(values);
            } else {
                initValues = new ContentValues();
            }
            // One clock reading fills both dates, so a new row has add_date equal to modified_date
            // unless the caller set either one.
            long now = System.currentTimeMillis();
            if (!initValues.containsKey("add_date")) {
                initValues.put("add_date", Long.valueOf(now));
            }
            if (!initValues.containsKey("modified_date")) {
                initValues.put("modified_date", Long.valueOf(now));
            }
            SQLiteDatabase db = this.statisticsDbHelper.getWritableDatabase();
            switch (matcher) {
                case 17: {
                    long rowId = db.insert("kugou_play_record", null, initValues);
                    // SQLiteDatabase.insert returns -1 on failure. Only a positive row id produces
                    // a result URI, which is built on the contract's URI for that table and
                    // announced to observers before it is returned.
                    if (0 < rowId) {
                        Uri insertUri = ContentUris.withAppendedId(ShiquContract.PlayRecords.CONTENT_URI, rowId);
                        getAppContext().getContentResolver().notifyChange(insertUri, null);
                        return insertUri;
                    }
                    break;
                }
                case 42: {
                    long rowId = db.insert("kugou_application_focus_portion", null, initValues);
                    if (0 < rowId) {
                        Uri insertUri = ContentUris.withAppendedId(ShiquContract.ApplicationFocus.CONTENT_URI, rowId);
                        getAppContext().getContentResolver().notifyChange(insertUri, null);
                        return insertUri;
                    }
                    break;
                }
                case 44: {
                    long rowId = db.insert("kugou_statistical_download_profile", null, initValues);
                    if (0 < rowId) {
                        Uri insertUri = ContentUris.withAppendedId(ShiquContract.StatisticalDownloadProfile.CONTENT_URI, rowId);
                        getAppContext().getContentResolver().notifyChange(insertUri, null);
                        return insertUri;
                    }
                    break;
                }
                case 50: {
                    long rowId = db.insert("kg_crash_log_table", null, initValues);
                    DebugLog.logInfo("vz::KugouStatistic", "insert rowId " + rowId);
                    if (0 < rowId) {
                        Uri insertUri = ContentUris.withAppendedId(ShiquContract.CrashLog.CONTENT_URI, rowId);
                        getAppContext().getContentResolver().notifyChange(insertUri, null);
                        return insertUri;
                    }
                    break;
                }
                default:
                    break;
            }
            // Failure throws only while debug logging is on. Otherwise callers get Uri.EMPTY
            // rather than null and must compare the result against it.
            if (DebugLog.isDebugEnabled()) {
                throw new IllegalArgumentException("Failed to insert row into " + uri);
            }
            return Uri.EMPTY;
        }
        throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + URI_MATCHER.match(uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        int matcher = URI_MATCHER.match(uri);
        SQLiteDatabase db = this.statisticsDbHelper.getWritableDatabase();
        // Collection codes pass the caller's filter straight through, so a null selection deletes
        // every row of that table.
        switch (matcher) {
            case 17:
                affectedRows = db.delete("kugou_play_record", selection, selectionArgs);
                break;
            case 18:
                // Item codes put the caller's filter in parentheses after the id test. For
                // example, playrecords/7 with selection a OR b deletes where _id=7 AND (a OR b).
                affectedRows = db.delete("kugou_play_record", "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            case 42:
                affectedRows = db.delete("kugou_application_focus_portion", selection, selectionArgs);
                break;
            case 43:
                affectedRows = db.delete("kugou_application_focus_portion", "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            case 44:
                affectedRows = db.delete("kugou_statistical_download_profile", selection, selectionArgs);
                break;
            case 45:
                affectedRows = db.delete("kugou_statistical_download_profile", "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            case 50:
                affectedRows = db.delete("kg_crash_log_table", selection, selectionArgs);
                break;
            case 51:
                affectedRows = db.delete("kg_crash_log_table", "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + URI_MATCHER.match(uri));
        }
        // Notifies on the incoming URI even when no row matched.
        getAppContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public int update(Uri uri, ContentValues initValues, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        SQLiteDatabase db = this.statisticsDbHelper.getWritableDatabase();
        // The copy keeps the caller's values untouched. modified_date is stamped only when absent,
        // and add_date is never changed here.
        ContentValues values = initValues == null ? new ContentValues() : new ContentValues(initValues);
        if (!values.containsKey("modified_date")) {
            values.put("modified_date", Long.valueOf(System.currentTimeMillis()));
        }
        switch (URI_MATCHER.match(uri)) {
            case 17:
                affectedRows = db.update("kugou_play_record", values, selection, selectionArgs);
                break;
            case 18:
                // Item codes put the id test before the caller's filter without parentheses. For
                // example, crashlog/3 with selection _status_send=0 updates where _id=3 AND
                // _status_send=0.
                affectedRows = db.update("kugou_play_record", values, "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
                break;
            case 42:
                affectedRows = db.update("kugou_application_focus_portion", values, selection, selectionArgs);
                break;
            case 43:
                affectedRows = db.update("kugou_application_focus_portion", values, "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
                break;
            case 44:
                affectedRows = db.update("kugou_statistical_download_profile", values, selection, selectionArgs);
                break;
            case 45:
                affectedRows = db.update("kugou_statistical_download_profile", values, "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
                break;
            case 50:
                affectedRows = 0 + db.update("kg_crash_log_table", values, selection, selectionArgs);
                break;
            case 51:
                affectedRows = db.update("kg_crash_log_table", values, "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND " + selection), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // As in delete, the change is posted on the incoming URI whatever the row count.
        getAppContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to the provider that built it.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;

        public DatabaseHelper(Context context) {
            super(context, KugouStatisticalProvider.DATABASE_NAME, (SQLiteDatabase.CursorFactory) null, KugouStatisticalProvider.DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Runs once, when the file has no schema yet, and builds all four tables at the current
         * version. Only the crash log uses AUTOINCREMENT, so its ids are never reused. The other
         * tables use a plain INTEGER PRIMARY KEY and may hand out the id of a deleted highest row
         * again.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            DebugLog.logInfo("vz::KugouStatisticalProvider::DatabaseHelper", "onCreate");
            // The crash log and download profile statements are repeated in onUpgrade, so a column
            // change must be made in both places.
            db.execSQL("CREATE TABLE IF NOT EXISTS kugou_play_record (_id INTEGER PRIMARY KEY,audioid INTEGER,type INTEGER,position INTEGER,duration INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,add_date INTEGER,modified_date INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS kugou_application_focus_portion (_id INTEGER PRIMARY KEY,_type INTEGER,visibility INTEGER,play_status INTEGER,_from INTEGER,is_next INTEGER,elapse_time BIGINT,add_date INTEGER,modified_date INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS kugou_statistical_download_profile (_id INTEGER PRIMARY KEY,filekey TEXT,mediasource INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,add_date INTEGER,modified_date INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS kg_crash_log_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _exception_info TEXT, _class_name TEXT, _crash_time TEXT, _value1 TEXT, _value2 TEXT, _value3 TEXT, _crash_type INTEGER, add_date INTEGER,modified_date INTEGER, _ndk_name TEXT, _num_try_send INTEGER, _status_send INTEGER );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cases fall through so older versions get every table added since.
            switch (oldVersion) {
                // For example, an old version of 2 runs the crash log statement, falls into case 3
                // for the download profile table, and then returns. Version 3 creates only the
                // download profile table, and any other old version changes nothing.
                case 1:
                case 2:
                    db.execSQL("CREATE TABLE IF NOT EXISTS kg_crash_log_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _exception_info TEXT, _class_name TEXT, _crash_time TEXT, _value1 TEXT, _value2 TEXT, _value3 TEXT, _crash_type INTEGER, add_date INTEGER,modified_date INTEGER, _ndk_name TEXT, _num_try_send INTEGER, _status_send INTEGER );");
                case 3:
                    db.execSQL("CREATE TABLE IF NOT EXISTS kugou_statistical_download_profile (_id INTEGER PRIMARY KEY,filekey TEXT,mediasource INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,add_date INTEGER,modified_date INTEGER);");
                    return;
                default:
                    return;
            }
        }

        /**
         * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade. Opening
         * the file after a version decrease therefore keeps its tables as they are.
         */
        @Override
        @SuppressLint({"Override"})
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
