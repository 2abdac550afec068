/*
 * Stores and looks up pairs of song hashes in the third-party songs table through the app's
 * ContentResolver. getNewHash, getIsThird and deleteMapping match on old_hash, and getOldHash
 * matches on new_hash. insertMapping first calls getIsThird, so an old hash that already has a row
 * is not inserted again. Each lookup hands its cursor to readColumn or readIsThird, which read
 * only the first row, close the cursor, and turn an empty result or an error into null or -1.
 * Lookup failures therefore never reach the caller.
 */
package com.zaltatro.common.filemanager.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.ThirdSongsColumns;

public class HashMappingStore {

    /**
     * 增加三方曲库的映射hash表
     * @param oldHash 第三方曲库的hash
     * @param newHash 转换后的曲库hash
     * @return 行号，已存在或插入失败时为-1
     */
    public static long insertMapping(String oldHash, String newHash) {
        // 重复的不加
        if (getIsThird(oldHash) != -1)
            return -1;
        ContentValues values = new ContentValues();
        values.put("old_hash", oldHash);
        values.put("new_hash", newHash);
        // is_third is 1 when newHash is null or empty and 0 otherwise, so only a row without a
        // converted hash reads back as 1 in getIsThird.
        values.put("is_third", TextUtils.isEmpty(newHash)?1:0);
        Uri uri = KGCommonApplication.getAppContext()
                .getContentResolver().insert(ThirdSongsColumns.thirdSongsOwnerUri, values);
        // ContentUris.parseId reads the row id from the last path segment of the returned uri. A
        // null uri means the insert did not happen, and the method returns -1.
        return uri != null? ContentUris.parseId(uri) : -1;
    }

    public static String getOldHash(String newHash) {
        String where = "new_hash =?";
        Cursor cursor = null;
        try {
            // If the query throws, cursor stays null and readColumn returns null, so a failure and
            // a missing row look the same to the caller.
            cursor = KGCommonApplication.getAppContext().getContentResolver().
                    query(ThirdSongsColumns.thirdSongsOwnerUri, null,
                            where, new String[]{newHash}, null);
        } catch (Exception e) {
            // 查询失败时按没有结果处理
        }
        return readColumn(cursor, "old_hash");
    }

    public static String getNewHash(String oldHash) {
        String where = "old_hash =?";
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().
                    query(ThirdSongsColumns.thirdSongsOwnerUri, null,
                            where, new String[]{oldHash}, null);
            // readColumn closes the cursor on every path, including when it catches an error
            // itself.
            return readColumn(cursor, "new_hash");
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * The name a third-party song is mapped to. The mapping table keeps hashes only (old_hash,
     * new_hash, is_third), no names, so there is never one.
     */
    public static String getMappedName(String hash) {
        return null;
    }

    /**
     * @return 0不是三方曲库，-1表示没有记录
     */
    public static int getIsThird(String oldHash) {
        String where = "old_hash =?";
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().
                    query(ThirdSongsColumns.thirdSongsOwnerUri, null,
                            where, new String[]{oldHash}, null);
            return readIsThird(cursor);
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 读取cursor第一行的is_third列，并关闭cursor
     *
     * @param cursor     需要解析的cursor
     * @return 列的值，没有记录或出错时为-1
     */
    private static int readIsThird(Cursor cursor) {
        int isThird = -1;
        try {
            // The getCount() check guards moveToFirst. With no rows the default -1 stays, and a
            // missing is_third column makes getColumnIndexOrThrow throw into the catch, which also
            // gives -1.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow("is_third");
                isThird = cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            isThird = -1;
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                isThird = -1;
            }

        }
        return isThird;
    }

    /**
     * 读取cursor第一行指定列的值，并关闭cursor
     *
     * @param cursor     需要解析的cursor
     * @param columnName 相应的列名
     * @return 列的值，没有记录或出错时为null
     */
    private static String readColumn(Cursor cursor, String columnName) {
        String name = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(columnName);
                name = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            name = null;
        } finally {
            // An error while closing overrides a value that was already read, so the caller gets a
            // value only when both the read and the close succeed.
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                name = null;
            }

        }
        return name;
    }


    public static int deleteMapping(String oldHash) {
        String where = "old_hash =?";
        // Deletes every row whose old_hash matches and returns the provider's count, which is 0
        // when nothing matched. Unlike the lookups, an exception from the resolver propagates to
        // the caller.
        int count = KGCommonApplication.getAppContext().getContentResolver().delete(ThirdSongsColumns.thirdSongsOwnerUri,
                where, new String[]{oldHash});
        return count;
    }
}
