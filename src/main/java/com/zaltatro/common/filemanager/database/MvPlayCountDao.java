/*
 * Reads the MV play count stored for a hash: queryPlayCount binds the hash against the table's
 * fileid column, parseCount returns the first row's playcount or -1 for no row or failure, and
 * getMvPlayCount reports that -1 as 0.
 */
package com.zaltatro.common.filemanager.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.MvPlayCountColumns;

/**
 * MV播放数量数据表操作类
 */
public class MvPlayCountDao {
    private static final String[] projection = new String[]{
            "fileid",
            "playcount"
    };

    /**
     * 查询hash播放次数
     */
    private static int queryPlayCount(final String hash) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            // String concatenation turns a null hash into the text "null", which is then matched
            // against fileid.
            cursor = resolver.query(MvPlayCountColumns.mvPlayCountUri, null, "fileid =?", new String[]{"" + hash}, null);
        } catch (Exception e) {
        }
        return parseCount(cursor);
    }

    private static int parseCount(Cursor cursor) {
        int result = -1;
        if (cursor != null) {
            try {
                if (cursor.getCount() <= 0) {
                    return result;
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("playcount"));
                    break;
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return result;
    }

    /**
     * 获取Mv播放次数
     *
     * @param hash 文件hash
     * @return 返回播放次数
     */
    public static int getMvPlayCount(final String hash) {
        int count = queryPlayCount(hash);
        // A hash with no stored count reads as 0.
        return count == -1 ? 0 : count;
    }

}
