/*
 * Exposes a group of SQLite tables through the DatabaseProvider content-provider methods. Each
 * call turns a matched URI into a table name. For item paths it also builds an id clause and
 * combines it with the caller's selection. initialize must run first, because query, insert,
 * delete and update all read the dbHelper field it sets, and each of them asks that helper for a
 * database on every call. Inserts and updates on the file table fill in time columns the caller
 * left out. A failed insert into file does not throw: its exception is stored per thread in a
 * static map, and callers read it back through getLastError.
 */
package com.zaltatro.common.filemanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.database.DatabaseProvider;
import com.zaltatro.common.database.MvCareColumns;
import com.zaltatro.common.msgcenter.db.KgFriendContract;
import com.zaltatro.common.msgcenter.db.KuqunInfoContract;
import com.zaltatro.common.msgcenter.db.KuqunMemberContract;
import com.zaltatro.common.msgcenter.db.MsgColumns;
import com.zaltatro.common.msgcenter.db.MsgConContract;
import com.zaltatro.common.msgcenter.db.MsgExtraColumns;
import com.zaltatro.common.msgcenter.db.MsgSettingColumns;
import com.zaltatro.common.userinfo.provider.FollowSingerContract;
import com.zaltatro.common.userinfo.provider.FriendsContract;
import com.zaltatro.common.userinfo.provider.RelationContract;
import com.zaltatro.framework.database.DatabaseHelperV7;

import java.util.HashMap;

/**
 * Routes content URIs under the authority "com.zaltatro.shiqu.provider" to tables of the database
 * opened through DatabaseHelperV7. Each table has a collection path and an item path ending in a
 * numeric id. The match codes are repeated in the query, getType, insert, delete and update
 * switches, so renumbering or adding a path means editing all five.
 */
public class FileManagerProvider extends DatabaseProvider {
    /**
     * Set by initialize to the helper's readable database; the provider methods below fetch their
     * own database from dbHelper instead.
     */
    private SQLiteDatabase database = null;
    /**
     * The shared helper from DatabaseHelperV7.getHelper. It stays null until initialize runs, so
     * calling query, insert, delete, update or getDatabaseHelper earlier meets a null helper.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * Static and filled once by the class initializer, so every instance of this provider shares
     * one path table. A URI that matches no registered path returns NO_MATCH (-1), which none of
     * the switch cases handles.
     */
    private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Keyed by thread id and holds the last SQLException raised by an insert into the "file" table
     * on that thread. A successful insert into "file" removes the entry for its thread.
     */
    private static HashMap<Long, SQLException> threadErrors = new HashMap<Long, SQLException>();

    static {
        // The # wildcard stands for one path segment of digits, so "file/12" gives code 2 and
        // "file/abc" matches nothing. From here to contacts_kg_friend, each collection path has an
        // odd code and its item path the next even code.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file", 1);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file/#", 2);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file_downloading", 3);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file_downloading/#", 4);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file_holder", 5);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file_holder/#", 6);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file_exteninfo", 7);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "file_exteninfo/#", 8);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playcount", 9);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "playcount/#", 10);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "mvplaycount", 11);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "mvplaycount/#", 12);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "third_songs", 13);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "third_songs/#", 14);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg", 15);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg/#", 16);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg_extra", 17);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg_extra/#", 18);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg_con", 19);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg_con/#", 20);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "friends", 21);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "friends/#", 22);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg_setting", 23);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "msg_setting/#", 24);
        // The kuqun pairs are registered before userinfo_relation even though their codes are
        // higher. Registration order does not affect matching here, because every path string is
        // different.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "kuqun_info", 27);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "kuqun_info/#", 28);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "kuqun_member", 29);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "kuqun_member/#", 30);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "userinfo_relation", 25);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "userinfo_relation/#", 26);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "user_follow_singer", 31);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "user_follow_singer/#", 32);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "contacts_kg_friend", 33);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "contacts_kg_friend/#", 34);
        // mv_care_list uses 36 for the collection and 37 for the item, which reverses the odd/even
        // pattern used above. No path is registered with 35.
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_care_list", 36);
        uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_care_list/#", 37);
    }

    /**
     * Must run before any other method of this provider. It keeps the shared helper and opens its
     * readable database at once, so a database that cannot be opened or upgraded shows its SQLite
     * exception from this call rather than from the first query.
     */
    @Override
    public boolean initialize(Context context) {
        boolean bRet = true;
        dbHelper = DatabaseHelperV7.getHelper(context);
        boolean isV7Exist = true;
        if (isV7Exist) {
            database = dbHelper.getReadableDatabase();
            if (dbHelper == null) {
                bRet = false;
            }
        } else {
            dbHelper = new FileManagerDBHelper(context, "kugou_music_phone_v7.db", null, 1);
            database = dbHelper.getReadableDatabase();
            if (dbHelper == null) {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Runs a plain query on the matched table, with no grouping, having or limit. For item URIs
     * the id from the last path segment is added after the caller's selection. Example: msg/42
     * with selection "read=0" becomes "read=0 AND _id=42", and with a null selection it becomes
     * just "_id=42". Any exception from the query is caught and null is returned, so callers must
     * null-check the cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor ret = null;
        String table = null;
        boolean hasLimit = false;
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "file";
                break;
            // Only the file table is keyed by fileid. Every other item case in this switch and in
            // delete and update filters on _id.
            case 2:
                table = "file";
                // TextUtils.isEmpty treats null and "" the same, so either one produces only the
                // id clause with no leading AND.
                if (TextUtils.isEmpty(selection)) {
                    // ContentUris.parseId reads the last path segment as a long. The matcher has
                    // already required digits, but a digit string too long for a long still makes
                    // parseId throw NumberFormatException.
                    selection = "fileid=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND fileid=" + ContentUris.parseId(uri);
                }
                break;
            case 3:
                table = "file_downloading";
                break;
            case 4:
                table = "file_downloading";
                // Same id-append step as the file case, but on _id. Each later item case in this
                // switch repeats it for its own table, with the caller's selection first.
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 5:
                table = "file_holder";
                break;
            case 6:
                table = "file_holder";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 7:
                table = "file_exteninfo";
                break;
            case 8:
                table = "file_exteninfo";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 9:
                table = "playcount";
                break;
            case 10:
                table = "playcount";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 11:
                table = "mvplaycount";
                break;
            case 12:
                table = "mvplaycount";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 13:
                table = "third_songs";
                break;
            case 14:
                table = "third_songs";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 15:
                table = "msg";
                break;
            case 16:
                table = "msg";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 17:
                table = "msg_extra";
                break;
            case 18:
                table = "msg_extra";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 19:
                table = "msg_con";
                break;
            case 20:
                table = "msg_con";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 21:
                table = "friends";
                break;
            case 22:
                table = "friends";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 23:
                table = "msg_setting";
                break;
            case 24:
                table = "msg_setting";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 25:
                table = "userinfo_relation";
                break;
            case 26:
                table = "userinfo_relation";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 27:
                table = "kuqun_info";
                break;
            case 28:
                table = "kuqun_info";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
            case 29:
                table = "kuqun_member";
                break;
            case 30:
                table = "kuqun_member";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id="
                            + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id="
                            + ContentUris.parseId(uri);
                }
                break;
            case 31:
                table = "user_follow_singer";
                break;
            case 32:
                table = "user_follow_singer";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id="
                            + ContentUris.parseId(uri);
                }
                break;
            case 33:
                table = "contacts_kg_friend";
                break;
            case 34:
                table = "contacts_kg_friend";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id="
                            + ContentUris.parseId(uri);
                }
                break;
            case 36:
                table = "mv_care_list";
                break;
            case 37:
                table = "mv_care_list";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + ContentUris.parseId(uri);
                } else {
                    selection += " AND _id=" + ContentUris.parseId(uri);
                }
                break;
        }
        // SQLiteOpenHelper keeps its open database, so calling it on every query does not reopen
        // the file after the first open.
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        try {
            // With sortOrder null, rows come back in SQLite's own order. Projection null returns
            // every column.
            ret = readableDatabase.query(
                    table, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            if (hasLimit) {
                ret.close();
            }
        }
        return ret;
    }

    /**
     * Maps each code to "vnd.android.cursor.dir/" plus the table name for collection paths, and
     * "vnd.android.cursor.item/" plus the table name for item paths. Example: msg_con/7 matches
     * code 20 and yields vnd.android.cursor.item/msg_con. A URI that matches no case throws
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/file";
            case 2:
                return "vnd.android.cursor.item/file";
            case 3:
                return "vnd.android.cursor.dir/file_downloading";
            case 4:
                return "vnd.android.cursor.item/file_downloading";
            case 5:
                return "vnd.android.cursor.dir/file_holder";
            case 6:
                return "vnd.android.cursor.item/file_holder";
            case 7:
                return "vnd.android.cursor.dir/file_exteninfo";
            case 8:
                return "vnd.android.cursor.item/file_exteninfo";
            case 9:
                return "vnd.android.cursor.dir/playcount";
            case 10:
                return "vnd.android.cursor.item/playcount";
            case 11:
                return "vnd.android.cursor.dir/mvplaycount";
            case 12:
                return "vnd.android.cursor.item/mvplaycount";
            case 13:
                return "vnd.android.cursor.dir/third_songs";
            case 14:
                return "vnd.android.cursor.item/third_songs";
            case 15:
                return "vnd.android.cursor.dir/msg";
            case 16:
                return "vnd.android.cursor.item/msg";
            case 17:
                return "vnd.android.cursor.dir/msg_extra";
            case 18:
                return "vnd.android.cursor.item/msg_extra";
            case 19:
                return "vnd.android.cursor.dir/msg_con";
            case 20:
                return "vnd.android.cursor.item/msg_con";
            case 21:
                return "vnd.android.cursor.dir/friends";
            case 22:
                return "vnd.android.cursor.item/friends";
            case 23:
                return "vnd.android.cursor.dir/msg_setting";
            case 24:
                return "vnd.android.cursor.item/msg_setting";
            case 25:
                return "vnd.android.cursor.dir/userinfo_relation";
            case 26:
                return "vnd.android.cursor.item/userinfo_relation";
            case 27:
                return "vnd.android.cursor.dir/kuqun_info";
            case 28:
                return "vnd.android.cursor.item/kuqun_info";
            case 29:
                return "vnd.android.cursor.dir/kuqun_member";
            case 30:
                return "vnd.android.cursor.item/kuqun_member";
            case 31:
                return "vnd.android.cursor.dir/user_follow_singer";
            case 32:
                return "vnd.android.cursor.item/user_follow_singer";
            case 33:
                return "vnd.android.cursor.dir/contacts_kg_friend";
            case 34:
                return "vnd.android.cursor.item/contacts_kg_friend";
            case 36:
                return "vnd.android.cursor.dir/mv_care_list";
            case 37:
                return "vnd.android.cursor.item/mv_care_list";
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    /**
     * Picks the table and a base URI from a contract class, fills missing timestamp columns, and
     * inserts with insertOrThrow. It returns the base URI with the new row id appended. An item
     * URI is handled exactly like its collection URI: the id in the path is never parsed, so the
     * row id comes only from SQLite or from the values.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = null;
        Uri conn = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                // The put calls change the ContentValues object received here, and a null values
                // object fails at this containsKey call for cases 1 to 4. Only a missing key is
                // filled; a key that is present with a null value stays null, because containsKey
                // is true for it.
                if (!values.containsKey("addedtime")) {
                    // addedtime and lastmotifytime come from two separate currentTimeMillis calls,
                    // so on a slow step they can differ by a millisecond. Example: at time T with
                    // neither key set, both end up at T or T+1.
                    values.put("addedtime", System.currentTimeMillis());
                }
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                table = "file";
                // The returned row URI is built on this contract URI, not on the URI passed in, so
                // its path can differ from the caller's.
                conn = FileContract.fileClassUri;
                break;
            case 2:
                if (!values.containsKey("addedtime")) {
                    values.put("addedtime", System.currentTimeMillis());
                }
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                table = "file";
                conn = FileContract.fileClassUri;
                break;
            case 3:
                // file_downloading stamps a column named addtime, not the file table's addedtime,
                // and sets no modification time.
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                table = "file_downloading";
                conn = FileDownloadingContract.downloadingClassUri;
                break;
            case 4:
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                table = "file_downloading";
                conn = FileDownloadingContract.downloadingClassUri;
                break;
            // From here on no case adds default columns, so values reach SQLite exactly as the
            // caller gave them.
            case 5:
                table = "file_holder";
                conn = FileHolderContract.holderClassUri;
                break;
            case 6:
                table = "file_holder";
                conn = FileHolderContract.holderClassUri;
                break;
            case 7:
                table = "file_exteninfo";
                conn = FileExtInfoContract.extInfoClassUri;
                break;
            case 8:
                table = "file_exteninfo";
                conn = FileExtInfoContract.extInfoClassUri;
                break;
            case 9:
                table = "playcount";
                conn = PlayCountColumns.playCountOwnerUri;
                break;
            case 10:
                table = "playcount";
                conn = PlayCountColumns.playCountOwnerUri;
                break;
            case 11:
                table = "mvplaycount";
                conn = MvPlayCountColumns.mvPlayCountOwnerUri;
                break;
            case 12:
                table = "mvplaycount";
                conn = MvPlayCountColumns.mvPlayCountOwnerUri;
                break;
            case 13:
                table = "third_songs";
                conn = ThirdSongsColumns.thirdSongsOwnerUri;
                break;
            case 14:
                table = "third_songs";
                conn = ThirdSongsColumns.thirdSongsOwnerUri;
                break;
            case 15:
                table = "msg";
                conn = MsgColumns.contentUri;
                break;
            case 16:
                table = "msg";
                conn = MsgColumns.contentUri;
                break;
            case 17:
                table = "msg_extra";
                conn = MsgExtraColumns.contentUri;
                break;
            case 18:
                table = "msg_extra";
                conn = MsgExtraColumns.contentUri;
                break;
            case 19:
                table = "msg_con";
                conn = MsgConContract.tableUri;
                break;
            case 20:
                table = "msg_con";
                conn = MsgConContract.tableUri;
                break;
            case 21:
                table = "friends";
                conn = FriendsContract.friendsNameUri;
                break;
            case 22:
                table = "friends";
                conn = FriendsContract.friendsNameUri;
                break;
            case 23:
                table = "msg_setting";
                conn = MsgSettingColumns.contentUri;
                break;
            case 24:
                table = "msg_setting";
                conn = MsgSettingColumns.contentUri;
                break;
            case 25:
                table = "userinfo_relation";
                conn = RelationContract.relationNameUri;
                break;
            case 26:
                table = "userinfo_relation";
                conn = RelationContract.relationNameUri;
                break;
            case 27:
                table = "kuqun_info";
                conn = KuqunInfoContract.tableUri;
                break;
            case 28:
                table = "kuqun_info";
                conn = KuqunInfoContract.tableUri;
                break;
            case 29:
                table = "kuqun_member";
                conn = KuqunMemberContract.tableUri;
                break;
            case 30:
                table = "kuqun_member";
                conn = KuqunMemberContract.tableUri;
                break;
            case 31:
                table = "user_follow_singer";
                conn = FollowSingerContract.followSingerNameUri;
                break;
            case 32:
                table = "user_follow_singer";
                conn = FollowSingerContract.followSingerNameUri;
                break;
            case 33:
                table = "contacts_kg_friend";
                conn = KgFriendContract.tableUri;
                break;
            case 34:
                table = "contacts_kg_friend";
                conn = KgFriendContract.tableUri;
                break;
            case 36:
                table = "mv_care_list";
                conn = MvCareColumns.mvCareListFileUri;
                break;
            case 37:
                table = "mv_care_list";
                conn = MvCareColumns.mvCareListFileUri;
                break;
            // Unknown URIs are rejected before any database is opened for writing.
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // The first call may create or upgrade the database. If it cannot be opened for writing,
        // the exception is not caught here and reaches the caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Stays -1 when insertOrThrow throws, so a failed insert returns the base URI with /-1
        // appended instead of raising the error.
        long id = -1L;
        try {
            // Unlike insert, insertOrThrow raises SQLException on constraint or other SQLite
            // failures, which is what lets the catch below record them.
            id = db.insertOrThrow(table, null, values);
            // Only the file table takes part in error tracking. A successful insert clears this
            // thread's entry, so getLastError on this thread reports nothing stale.
            if ("file".equals(table)) {
                synchronized (threadErrors) {
                    threadErrors.remove(Thread.currentThread().getId());
                }
            }
        } catch (SQLException e) {
            // A failed insert into any other table is dropped without a record; only the -1 id in
            // the returned URI shows it.
            if ("file".equals(table)) {
                putError(e);
            }
        }
        // Example: a successful insert into msg that gets row 15 returns MsgColumns.contentUri
        // with /15 appended.
        return ContentUris.withAppendedId(conn, id);
    }

    /**
     * Unlike query, item paths put the id clause first and append the caller's selection after
     * AND. Example: friends/3 with selection "type=1" becomes "_id=3 AND type=1", and with an
     * empty selection just "_id=3". Collection paths pass the selection through unchanged, and a
     * null selection there deletes every row of the table. Returns the number of rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                table = "file";
                break;
            case 2:
                table = "file";
                // The file item path filters on fileid, the same column query uses for it.
                selection = "fileid=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 3:
                table = "file_downloading";
                break;
            case 4:
                table = "file_downloading";
                // The remaining item cases use _id with the same id-first layout.
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 5:
                table = "file_holder";
                break;
            case 6:
                table = "file_holder";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 7:
                table = "file_exteninfo";
                break;
            case 8:
                table = "file_exteninfo";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 9:
                table = "playcount";
                break;
            case 10:
                table = "playcount";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 11:
                table = "mvplaycount";
                break;
            case 12:
                table = "mvplaycount";
                // The StringBuilder form builds the same string as the plain concatenation in the
                // neighbouring cases.
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 13:
                table = "third_songs";
                break;
            case 14:
                table = "third_songs";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 15:
                table = "msg";
                break;
            case 16:
                table = "msg";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 17:
                table = "msg_extra";
                break;
            case 18:
                table = "msg_extra";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 19:
                table = "msg_con";
                break;
            case 20:
                table = "msg_con";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 21:
                table = "friends";
                break;
            case 22:
                table = "friends";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 23:
                table = "msg_setting";
                break;
            case 24:
                table = "msg_setting";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 25:
                table = "userinfo_relation";
                break;
            case 26:
                table = "userinfo_relation";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 27:
                table = "kuqun_info";
                break;
            case 28:
                table = "kuqun_info";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 29:
                table = "kuqun_member";
                break;
            case 30:
                table = "kuqun_member";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 31:
                table = "user_follow_singer";
                break;
            case 32:
                table = "user_follow_singer";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 33:
                table = "contacts_kg_friend";
                break;
            case 34:
                table = "contacts_kg_friend";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 36:
                table = "mv_care_list";
                break;
            case 37:
                table = "mv_care_list";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        int ret = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Disk I/O and lock errors are printed and rethrown unchanged, so callers still receive
        // them. Other SQLite exceptions propagate without being printed.
        try {
            ret = db.delete(table, selection, selectionArgs);
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
            throw e;
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
            throw e;
        }

        return ret;
    }

    /**
     * Builds item selections the same way as delete, with the id first. On the file table,
     * lastmotifytime is stamped when missing, but addedtime changes only if the caller supplies
     * it. Returns the row count from SQLiteDatabase.update, and exceptions are not caught.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                table = "file";
                break;
            // Example: updating file/9 with only a title at time T writes the title and
            // lastmotifytime=T to the rows where fileid=9.
            case 2:
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                table = "file";
                selection = "fileid=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            // Tables other than file get no automatic columns on update, including
            // file_downloading's addtime.
            case 3:
                table = "file_downloading";
                break;
            case 4:
                table = "file_downloading";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 5:
                table = "file_holder";
                break;
            case 6:
                table = "file_holder";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 7:
                table = "file_exteninfo";
                break;
            case 8:
                table = "file_exteninfo";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 9:
                table = "playcount";
                break;
            case 10:
                table = "playcount";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 11:
                table = "mvplaycount";
                break;
            case 12:
                table = "mvplaycount";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 13:
                table = "third_songs";
                break;
            case 14:
                table = "third_songs";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 15:
                table = "msg";
                break;
            case 16:
                table = "msg";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 17:
                table = "msg_extra";
                break;
            case 18:
                table = "msg_extra";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 19:
                table = "msg_con";
                break;
            case 20:
                table = "msg_con";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 21:
                table = "friends";
                break;
            case 22:
                table = "friends";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 23:
                table = "msg_setting";
                break;
            case 24:
                table = "msg_setting";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 25:
                table = "userinfo_relation";
                break;
            case 26:
                table = "userinfo_relation";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 27:
                table = "kuqun_info";
                break;
            case 28:
                table = "kuqun_info";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 29:
                table = "kuqun_member";
                break;
            case 30:
                table = "kuqun_member";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            case 31:
                table = "user_follow_singer";
                break;
            case 32:
                table = "user_follow_singer";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 33:
                table = "contacts_kg_friend";
                break;
            case 34:
                table = "contacts_kg_friend";
                selection = "_id=" + ContentUris.parseId(uri) + (
                        TextUtils.isEmpty(selection) ? "" : new StringBuilder().append(" AND ").append(selection).toString());
                break;
            case 36:
                table = "mv_care_list";
                break;
            case 37:
                table = "mv_care_list";
                selection = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // SQLiteDatabase.update rejects an empty values set with IllegalArgumentException. On the
        // file table the stamped lastmotifytime keeps values from ever being empty; other tables
        // need at least one caller-supplied column.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(table, values, selection, selectionArgs);
    }

    /**
     * Returns the same helper that initialize stored, so other code works on the same database; it
     * is null before initialize.
     */
    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        return dbHelper;
    }

    /**
     * Called only from insert's catch for the file table. It replaces any earlier failure stored
     * for this thread, so only the most recent one is kept.
     */
    private static void putError(SQLException e) {
        synchronized (threadErrors) {
            threadErrors.put(Thread.currentThread().getId(), e);
        }
    }

    /**
     * Returns the failure recorded for the calling thread only, or null if that thread's latest
     * "file" insert did not fail. It has to be called on the same thread that made the insert.
     */
    public static SQLException getLastError() {
        // Locks the same map as putError and the remove in insert, so the HashMap is never read
        // while another thread is changing it.
        synchronized (threadErrors) {
            return threadErrors.get(Thread.currentThread().getId());
        }
    }
}
