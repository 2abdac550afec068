/*
 * Stores a list of author ids for each song, keyed by file name and/or hash, through
 * AuthorIdTable.TABLE_URI, encoding the list as ids joined with '#'. saveAuthorDBInfo inserts only
 * when getAuthorIds finds nothing. updateAuthorIds and updateAuthorIdsByHash also look up first,
 * then either save a new row or update the existing one. getAuthorIds matches a row on file name
 * or hash; as a side effect it writes the requested hash into a row that was found by file name
 * but has no hash. Exceptions are caught and printed, and failures come back as false, -1 or null.
 */
package com.zaltatro.framework.database.author;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <li>Description 记录一首歌曲的作者信息,可能有多个作者
 */
public class FileAuthors {

    /**
     * 已存在记录时不再添加, 同样返回true
     */
    public static boolean saveAuthorDBInfo(AuthorDBInfo info) {
        // success starts as true, so an existing record returns true without writing anything.
        boolean success = true;
        if (!hasAuthorIds(info.authorIds)) {
            return false;
        }

        if (TextUtils.isEmpty(info.fileName)
                && TextUtils.isEmpty(info.hash)) {
            return false;
        }

        // getAuthorIds matches on file name OR hash, so a row that shares either key counts as
        // existing and blocks the insert.
        List<Integer> res = getAuthorIds(info.fileName, info.hash);
        if (!hasAuthorIds(res)) {
            // 不存在记录则添加
            DebugLog.logDebug("dev_ff", "saveAuthorDBInfo");
            try {
                ContentValues cv = new ContentValues();
                cv.put(BaseColumns.HASH, info.hash);
                cv.put(BaseColumns.FILE_NAME, info.fileName);
                // For example, [12, 34] is stored as "12#34".
                cv.put(BaseColumns.AUTHOR_IDS, joinAuthorIds(info.authorIds));
                // MODIFY_TIME is set only here on insert. The update paths in this class write
                // only the author ids.
                cv.put(AuthorIdTable.MODIFY_TIME, System.currentTimeMillis());
                KGCommonApplication.getAppContext().getContentResolver()
                        .insert(AuthorIdTable.TABLE_URI, cv);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    public static boolean updateAuthorIds(String fileName,
                                          List<Integer> authorIds) {
        boolean res = false;
        try {
            if (hasAuthorIds(authorIds)) {
                // Looks up by file name only. If fileName is empty, getAuthorIds returns null, and
                // saveAuthorDBInfo then returns false because both keys become "".
                List<Integer> temp = getAuthorIds(fileName, null);
                if (!hasAuthorIds(temp)) {
                    // 不存在记录则添加
                    res = saveAuthorDBInfo(AuthorDBInfo.create(authorIds, fileName,
                            null));
                } else {
                    // 存在则更新
                    ContentValues cv = new ContentValues();
                    cv.put(BaseColumns.AUTHOR_IDS, joinAuthorIds(authorIds));

                    // Updates every row with this file name. Unlike updateAuthorIdsByHash, it
                    // writes even when the ids are unchanged.
                    String where = BaseColumns.FILE_NAME + " =? ";
                    int changeRow = KGCommonApplication.getAppContext()
                            .getContentResolver()
                            .update(AuthorIdTable.TABLE_URI, cv, where,
                                    new String[]{fileName});
                    // res becomes true only if at least one row changed. An empty or null list
                    // returns false without touching the database.
                    if (changeRow > 0) {
                        res = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean updateAuthorIdsByHash(List<Integer> authorIds,
                                                String hash, String fileName) {
        boolean isSuccess = false;
        Assertions.check(authorIds);
        DebugLog.logDebug("dev_ff", "updateAuthorIdByHash");
        try {
            if (hasAuthorIds(authorIds)) {
                // lastIds may come from a row matched only by file name, even when a hash is
                // given.
                List<Integer> lastIds = getAuthorIds(fileName, hash);
                if (!hasAuthorIds(lastIds)) {
                    // 不存在记录则添加
                    isSuccess = saveAuthorDBInfo(AuthorDBInfo.create(authorIds,
                            fileName, hash));
                } else if (!authorIds.equals(lastIds)) {
                    // 存在则更新
                    int changeRow = updateAuthorIdByHashRow(authorIds, hash,
                            fileName);
                    // When authorIds equals lastIds, nothing is written and false is returned.
                    // False also covers an empty list, an exception, a zero row count and the -1
                    // failure value.
                    if (changeRow > 0) {
                        isSuccess = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Updates every row whose hash equals hash, or whose file name equals fileName when hash is
     * empty. Returns -1 if the update throws.
     */
    private static int updateAuthorIdByHashRow(List<Integer> authorIds,
                                               String hash, String fileName) {
        int changeRow = -1;
        try {
            // 存在则更新
            ContentValues cv = new ContentValues();
            cv.put(BaseColumns.AUTHOR_IDS, joinAuthorIds(authorIds));

            StringBuilder sb = new StringBuilder();
            String arg;
            if (TextUtils.isEmpty(hash)) {
                sb.append(BaseColumns.FILE_NAME).append(" = ?");
                arg = fileName;
            } else {
                // Matching on hash alone updates every row that carries this hash, whatever its
                // file name.
                sb.append(AuthorIdTable.HASH).append(" = ?");
                arg = hash;
            }

            String where = sb.toString();

            // An empty hash selects the row by file name instead.
            changeRow = KGCommonApplication.getAppContext()
                    .getContentResolver()
                    .update(AuthorIdTable.TABLE_URI, cv, where,
                            new String[]{arg});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return changeRow;
    }

    /**
     * hash 和filename都为null或为空返回null
     */
    public static List<Integer> getAuthorIds(String fileName, String hash) {

        Cursor cursor = null;
        try {
            // An empty key is replaced with the text "null" so that both placeholders of the OR
            // selection are bound. If both keys are empty, the method returns null without
            // querying.
            if (TextUtils.isEmpty(fileName)) {
                fileName = "null";
                if (TextUtils.isEmpty(hash)) {
                    return null;
                }
            } else {
                if (TextUtils.isEmpty(hash)) {
                    hash = "null";
                }
            }

            DebugLog.logDebug("dev_ff", "getAuthorId");

            // Rows come back sorted by hash ascending, and the first row that passes the skip
            // check below supplies the result.
            String selection = BaseColumns.FILE_NAME + " =? OR "
                    + AuthorIdTable.HASH + " =? ";
            String[] args = new String[]{fileName, hash};
            cursor = KGCommonApplication.getAppContext().getContentResolver()
                    .query(AuthorIdTable.TABLE_URI, new String[]{
                                    AuthorIdTable._ID, BaseColumns.AUTHOR_IDS,
                                    AuthorIdTable.HASH, BaseColumns.FILE_NAME},
                            selection, args, AuthorIdTable.HASH + " ASC");
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                // 跳过hash和fileName都不匹配的记录
                while (!cursor.isAfterLast()) {
                    String mHash = cursor.getString(cursor
                            .getColumnIndexOrThrow(AuthorIdTable.HASH));
                    String mFname = cursor.getString(cursor
                            .getColumnIndexOrThrow(BaseColumns.FILE_NAME));
                    // A row is skipped only if it has a non-empty hash and a non-empty file name
                    // and neither one equals the requested key. For example, with request
                    // ("a.mp3", "h1"), the row ("b.mp3", "h2") is skipped, but ("b.mp3", "") is
                    // accepted.
                    if (!TextUtils.isEmpty(mHash)
                            && !TextUtils.equals(mHash, hash)
                            && !TextUtils.isEmpty(mFname)
                            && !TextUtils.equals(mFname, fileName)) {
                        cursor.moveToNext();
                        continue;
                    }

                    String ids = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns.AUTHOR_IDS));

                    // 按文件名匹配到的记录没有hash时,补上hash
                    if (!TextUtils.isEmpty(fileName) && !"null".equals(hash)) {
                        if (("null".equals(mHash) || TextUtils.isEmpty(mHash))
                                && TextUtils.equals(fileName, mFname)) {
                            // Targets the update by _ID so that only this one row receives the
                            // hash.
                            int _id = cursor.getInt(cursor
                                    .getColumnIndexOrThrow(BaseColumns._ID));
                            ContentValues cv = new ContentValues();
                            cv.put(AuthorIdTable.HASH, hash);
                            String where = AuthorIdTable._ID + " = ?";
                            KGCommonApplication.getAppContext()
                                    .getContentResolver()
                                    .update(AuthorIdTable.TABLE_URI, cv, where,
                                            new String[]{String.valueOf(_id)});
                        }
                    }
                    // Returns after the first accepted row, even if later rows also match. If the
                    // hash write-back above throws, the catch below turns the whole result into
                    // null.
                    return parseAuthorIds(ids);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeCursorQuietly(cursor);
        }
        // Null covers no matching row, every row skipped, and any exception.
        return null;
    }

    private static boolean hasAuthorIds(List<Integer> authorIds) {
        return authorIds != null && authorIds.size() > 0;
    }

    /**
     * No separator follows the last id: [7] gives "7", [7, 8, 9] gives "7#8#9", and an empty list
     * gives "".
     */
    private static String joinAuthorIds(List<Integer> authorIds) {
        StringBuilder builder = new StringBuilder();
        int size = authorIds.size();
        for (int i = 0; i < size; i++) {
            builder.append(authorIds.get(i));
            if (i < size - 1) {
                builder.append("#");
            }
        }
        return builder.toString();
    }

    /**
     * Reverses joinAuthorIds, so "7#8" becomes [7, 8]. Empty or null input returns null. A
     * non-numeric token stops parsing but keeps the ids read before it, so "7#x#9" gives [7].
     */
    private static List<Integer> parseAuthorIds(String authorIds) {
        List<Integer> temp = null;
        if (!TextUtils.isEmpty(authorIds)) {
            temp = new ArrayList<Integer>(1);
            String[] ids = authorIds.split("#");
            try {
                for (String id : ids) {
                    temp.add(Integer.parseInt(id));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Its fields are public and mutable, so a directly constructed instance keeps whatever is
     * assigned. Only create normalizes the keys.
     */
    public static final class AuthorDBInfo {
        public List<Integer> authorIds;

        public String fileName;

        public String hash;

        public static AuthorDBInfo create(List<Integer> authorIds,
                                          String fileName, String hash) {
            AuthorDBInfo info = new AuthorDBInfo();
            // Null or empty inputs become "". saveAuthorDBInfo still rejects the info when both
            // fileName and hash are "".
            info.fileName = TextUtils.isEmpty(fileName) ? "" : fileName;
            info.hash = TextUtils.isEmpty(hash) ? "" : hash;
            info.authorIds = authorIds;
            return info;
        }

    }

    /**
     * HASH has the same value as AuthorIdTable.HASH, so either constant names the same column.
     */
    private interface BaseColumns extends android.provider.BaseColumns {

        public static final String HASH = "hash";

        public static final String FILE_NAME = "fileName";

        /** 多个作者id以#分隔 */
        public static final String AUTHOR_IDS = "authorId";
    }
}
