/*
 * Reads and writes message rows for the message center. Inserts, deletes and the max-id lookup go
 * through the ContentResolver at MsgColumns.contentUri. Updates and paged reads open the SQLite
 * database directly through a helper that is cached on first use. queryMessages first reads the
 * newest row of msg_con to get an id-change window, then pages msg rows by descending msgid and
 * filters them against that window; readIdChange and readMessages turn each cursor into objects
 * and close it. markDeleted soft-deletes rows by setting isdelete, after first writing a
 * placeholder for chat conversations.
 */
package com.zaltatro.common.msgcenter.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgIdMapping;
import com.zaltatro.common.msgcenter.entity.MsgTagFilter;
import com.zaltatro.common.msgcenter.sync.StrangerSourceParser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.framework.database.DatabaseHelperV7;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问消息记录，数据库查询返回的数据在此构造
 */
public class MsgDao {

    /**
     * Filled on demand by getDbHelper and used only by the direct-database methods; the
     * resolver-based insert, delete and queryMaxMsgId never touch it.
     */
    private static SQLiteOpenHelper dbHelper = null;

    /**
     * Returns the row id parsed from the last segment of the URI the provider returns, or -1 when
     * msgEntity is null or the provider returns no URI.
     */
    public static long insert(MsgEntity msgEntity) {
        long id = -1;
        if (msgEntity != null) {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            Uri uri = resolver.insert(MsgColumns.contentUri, toContentValues(msgEntity));
            if (uri != null) {
                id = ContentUris.parseId(uri);
            }
        }
        return id;
    }

    public static void insertOrReplace(MsgEntity msgEntity) {
        // 插入失败时先删除已有记录再重新插入
        if (insert(msgEntity) <= 0) {
            // deleteMessages matches by msgid, tag and myuid, and a positive myuid also matches
            // owner-less rows. The second insert runs only if something was removed, so a failed
            // insert with no matching row is left as is.
            int race = deleteMessages(msgEntity.tag, msgEntity.myuid, msgEntity.msgid);
            if (race > 0) {
                insert(msgEntity);
            }
        }
    }

    /**
     * Soft-deletes by setting isdelete = 1: for every row of the tag and user when msgid is 0,
     * otherwise for that one msgid. Returns true when at least one row changed, and false when no
     * database is available.
     */
    public static boolean markDeleted(int myuid, String tag, long msgid) {
        SQLiteOpenHelper helper = getDbHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }
         MsgEntity lastMsg = null;
         MsgEntity tempMsg;
         // ignoreCon true, limit 1 and maxid -1 give the single newest row with msgid > 0 that is
         // not deleted and not type 4, with no msg_con window filtering.
         List<MsgEntity> list = queryMessages(tag, myuid, -1L, 1, true,false,false);
         //得到表中的最后一条消息
         if (list != null && list.size() > 0) {
             tempMsg = list.get(0);
             // Only for chat: tags, an empty message is built from the old message's tag, user,
             // time, type and uid, with content reduced to the parsed source as {"source":N]. It
             // is written through insertOrReplace before the update below runs.
             if (tempMsg != null && !TextUtils.isEmpty(tempMsg.tag) && tempMsg.tag.startsWith("chat:")) {
                 int source = StrangerSourceParser.parseSource(tempMsg.message);
                 String content = "{\"source\":" + source + "}";
                 lastMsg = MsgEntity.buildEmptyMsg(tempMsg.tag, tempMsg.myuid, tempMsg.addtime, tempMsg.type, tempMsg.uid, content);
             }
         }
         if (lastMsg != null) {
             insertOrReplace(lastMsg);
         }

         String where;
         String[] whereArgs;
         ContentValues values = new ContentValues();
        values.put("isdelete", 1);
        int ret = 0;
        if (msgid == 0) {
            where = "myuid = ? AND tag = ?";
            whereArgs = new String[] {String.valueOf(myuid), tag};
             ret = db.update("msg", values, where, whereArgs);
            return ret > 0;
        } else {
            where = "myuid = ? AND tag = ? AND msgid = ?";
            whereArgs = new String[] {String.valueOf(myuid), tag, String.valueOf(msgid)};
             ret = db.update("msg", values, where, whereArgs);
            return ret > 0;
        }
    }

    /**
     * Flags one message as done by setting isMsgDone = 1; returns true when a row matched, false
     * also when no database is available.
     */
    public static boolean markMsgDone(int myuid, String tag, long msgid) {
        SQLiteOpenHelper helper = getDbHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("isMsgDone", 1);

        String where = "myuid = ? AND tag = ? AND msgid = ?";
        String[] whereArgs = new String[] {String.valueOf(myuid), tag, String.valueOf(msgid)};

        int ret = db.update("msg", values, where, whereArgs);
        return ret > 0;
    }

    /**
     * Does the same update as markDeleted with msgid 0, but without writing the placeholder
     * message first.
     */
    public static boolean markTagDeleted(int myuid, String tag) {
        SQLiteOpenHelper helper = getDbHelper();
        if (helper == null) {
            return false;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("isdelete", 1);

        String where = "myuid = ? AND tag = ?";
        String[] whereArgs = new String[] {String.valueOf(myuid), tag};

        int ret = db.update("msg", values, where, whereArgs);
        return ret > 0;
    }
 
    /**
     * Maps each entity field to its msg column. readMessages reads the same columns back, turning
     * islast, isdelete and isMsgDone into booleans by comparing them with 0.
     */
    private static ContentValues toContentValues(MsgEntity msg) {
        ContentValues values = new ContentValues();
        values.put("uid", msg.uid);
        values.put("tag", msg.tag);
        values.put("msgid", msg.msgid);
        values.put("message", msg.message);
        values.put("addtime", msg.addtime);
        values.put("myuid", msg.myuid);
        values.put("islast", msg.isLast);
        values.put("type", msg.type);
        values.put("sendstate", msg.sendState);
        values.put("isdelete", msg.isDelete);
        values.put("isMsgDone", msg.isMsgDone);
        values.put("showType", msg.showType);
        values.put("msgtype", msg.msgtype);
        return values;
    }

    /**
     * A null result from DatabaseHelperV7 is not kept, so the next call asks again; every caller
     * still checks for null.
     */
    private static SQLiteOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = DatabaseHelperV7.getHelper(KGCommonApplication.getAppContext());
        }
        return dbHelper;
    }

    /**
     * Asks the provider for Max(msgid) among the rows of this tag and user. Returns -1 when no
     * cursor or no row comes back or reading fails; the cursor is closed in finally.
     */
    public static long queryMaxMsgId(String tag, int myuid) {
        // 查询最大msgid，根据会话tag和登录id查询
         String where = "tag = ? AND myuid = ?";
         String[] whereArgs = new String[]{tag, String.valueOf(myuid)};
         String[] projection = new String[]{"Max(msgid) as maxid"};
         ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
         Cursor cursor = resolver.query(MsgColumns.contentUri,
                 projection, where, whereArgs, null);
         long maxid = -1;
         try {
             if (cursor != null) {
                 cursor.moveToFirst();
                 if (!cursor.isAfterLast()) {
                     maxid = cursor.getLong(0);
                 }
             }
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             if (cursor != null) {
                 cursor.close();
             }
         }
         return maxid;
    }

    /**
     * Reads only the first row's oldid and newid; with the caller's newid DESC order, that is the
     * newest mapping. Closes the cursor itself and returns null when there is no row or reading
     * fails.
     */
    private static MsgIdMapping.Change readIdChange(Cursor cursor) {
        MsgIdMapping.Change change = null;
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    long oldid = cursor.getLong(cursor.getColumnIndexOrThrow("oldid"));
                    long newid = cursor.getLong(cursor.getColumnIndexOrThrow("newid"));
                    change = new MsgIdMapping.Change(oldid, newid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return change;
    }

    /**
     * Returns up to limit messages, newest msgid first. When maxid > 0 it is an exclusive upper
     * bound, so passing the smallest msgid of the last page fetches the next older page. Returns
     * null for an empty tag or when no database is available; both queries run in one transaction
     * on the writable database.
     */
    public static List<MsgEntity> queryMessages(String tag, int myuid, long maxid,
            int limit, boolean ignoreCon,boolean ignoreShow,boolean needDelMsg) {
        if(TextUtils.isEmpty(tag)) {
            return null;
        }
        // When true, the user filter is widened to also accept rows with myuid <= 0 and type 1.
        boolean shouldFetchYunyin = MsgTagFilter.containsVisibleTag(tag);

        SQLiteOpenHelper helper = getDbHelper();
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        Cursor cursor2 = null;
        List<MsgEntity> list = null;
        db.beginTransaction();
        try {
            MsgIdMapping.Change change = null;
            // myuid is added only when positive. For maxid > 0, only a mapping whose range
            // oldid..newid contains maxid matches.
            if(!ignoreCon) {
                List<String> whereArgsList = new ArrayList<String>();
                String where = "tag = ? ";
                whereArgsList.add(tag);
                if (myuid > 0) {
                    where += "AND myuid = ? ";
                    whereArgsList.add(String.valueOf(myuid));
                }
                if (maxid > 0) {
                    where += "AND newid >= ? AND oldid <= ? ";
                    whereArgsList.add(String.valueOf(maxid));
                    whereArgsList.add(String.valueOf(maxid));
                }
                String[] whereArgs = whereArgsList.toArray(new String[whereArgsList.size()]);
                String[] projection = null;
                String sortOrder = "newid DESC";
                cursor2 = db.query("msg_con", projection, where, whereArgs, null, null, sortOrder);
                change = readIdChange(cursor2);
            }


            //查询最新limit条数据，根据会话id和登录id查询
            List<String> whereArgsList = new ArrayList<String>();
            String where = "tag = ? AND (myuid = ?";
            whereArgsList.add(tag);
            whereArgsList.add(String.valueOf(myuid));

            if (shouldFetchYunyin) {
                where += " OR (myuid <= 0 AND type = ? )";
                whereArgsList.add(String.valueOf(1));
            }
            where += ")";
            if(maxid > 0) {
            	where += " AND msgid < ? ";
                whereArgsList.add(String.valueOf(maxid));
            }

            where += " AND isdelete <> 1";
            where += " AND type <> 4";



            // needDelMsg false drops rows with msgid <= 0. ignoreShow drops rows whose showType
            // has its lowest bit set, since & binds tighter than = in SQLite.
            if(!needDelMsg){
                where+=" AND msgid > 0";
            }

            if (ignoreShow) {
                where += " AND showType & 1 = 0";
            }

            String[] whereArgs = whereArgsList
                    .toArray(new String[whereArgsList.size()]);
            String[] projection = null;
            String sortOrder = "msgid DESC ";
            cursor = db.query("msg", projection, where, whereArgs, null, null, sortOrder, String.valueOf(limit));

            list = readMessages(cursor);
            if(list != null){
                List<MsgEntity> reList = new ArrayList<MsgEntity>();
                // Example: with a change whose oldMsgId is 100, rows 160, 120 and 90 keep 160 and
                // 120. Without a change, only rows where isTypeYunyinKind() holds or sendState is
                // not 0 survive; ignoreCon keeps everything.
                for(MsgEntity entity : list) {
                    //如果不需要更新会话，那么所有消息都直接返回
                    if(ignoreCon || ((change != null && entity.msgid >= change.oldMsgId) || 
                            ((change == null && (entity.isTypeYunyinKind() || entity.sendState != 0))))){
                        reList.add(entity);
                    }
                }
                list = reList;
            }
            db.setTransactionSuccessful();
            return list;
        } catch (Exception e) {
            // The transaction then ends without being marked successful, and the method falls
            // through to return whatever list held: null if the failure came before readMessages.
            // The cursors are normally already closed by readIdChange and readMessages.
            DebugLog.logException("torahlog ex",e);
            IoUtils.closeCursorQuietly(cursor2);
            IoUtils.closeCursorQuietly(cursor);
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * Deletes through the provider with the selection from buildDeleteSelection and returns the
     * provider's count of removed rows.
     */
    public static int deleteMessages(String tag, int myuid, long msgid) {

        Pair<String, String[]> pair = buildDeleteSelection(tag, myuid, msgid);
        String where = pair.first;
        String[] whereArgs = pair.second;

        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        return resolver.delete(MsgColumns.contentUri, where, whereArgs);
    }

    /**
     * Each condition is added only when its value is set: msgid >= 0, a non-empty tag, myuid >= 0.
     * Example: tag "chat:7", myuid 5, msgid -1 gives "tag = ?  and (myuid = ? OR myuid IS NULL OR
     * myuid <= 0) " with args ["chat:7", "5"]. With none set, both where and args come back empty.
     */
    private static Pair<String, String[]> buildDeleteSelection(String tag, int myuid, long msgid) {
        String where = "";
        List<String> whereArgsList = new ArrayList<String>();
        if (msgid >= 0) {
            where += "msgid = ? ";
            whereArgsList.add(String.valueOf(msgid));
        }

        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(where)) {
                where += " and ";
            }
            where += "tag = ? ";
            whereArgsList.add(tag);
        }

        if (myuid >= 0) {
            if (!TextUtils.isEmpty(where)) {
                where += " and ";
            }
            //登陆的主体id为大于0的id
            if(myuid > 0) {
                where += "(myuid = ? OR myuid IS NULL OR myuid <= 0) ";
            }else {
                where += "myuid = ?";
            }
            whereArgsList.add(String.valueOf(myuid));
        }
        String[] whereArgs = whereArgsList.toArray(new String[whereArgsList
                .size()]);
        return new Pair<String, String[]>(where, whereArgs);
    }

    /**
     * Turns each cursor row into a MsgEntity and closes the cursor. It always returns a list,
     * which stops at the row where reading fails.
     */
    private static List<MsgEntity> readMessages(Cursor cursor) {
        List<MsgEntity> list = new ArrayList<MsgEntity>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MsgEntity msgEntity = new MsgEntity();
                    msgEntity.uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
                    msgEntity.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    msgEntity.msgid = cursor.getLong(cursor.getColumnIndexOrThrow("msgid"));
                    msgEntity.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                    msgEntity.addtime = cursor.getLong(cursor.getColumnIndexOrThrow("addtime"));
                    msgEntity.myuid = cursor.getInt(cursor.getColumnIndexOrThrow("myuid"));
                    msgEntity.isLast = cursor.getInt(cursor.getColumnIndexOrThrow("islast")) != 0;
                    msgEntity.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    msgEntity.sendState = cursor.getInt(cursor.getColumnIndexOrThrow("sendstate"));
                    msgEntity.isDelete = cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")) != 0;
                    msgEntity.isMsgDone = cursor.getInt(cursor.getColumnIndexOrThrow("isMsgDone")) != 0;
                    msgEntity.showType = cursor.getInt(cursor.getColumnIndexOrThrow("showType"));
                    msgEntity.msgtype = cursor.getInt(cursor.getColumnIndexOrThrow("msgtype"));
                    // A stored msgtype of 0 falls back to the msgtype key of the message JSON; if
                    // the JSON does not parse, it stays 0.
                    if (msgEntity.msgtype == 0) {
                        try {
                            msgEntity.msgtype = new JSONObject(msgEntity.message).optInt("msgtype", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    list.add(msgEntity);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
