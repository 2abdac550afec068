/*
 * Keeps a per-file play count in the play-count table through the content provider. queryPlayCount
 * and parseCount read the first matching row's playcount and use -1 for no row, a failed query or
 * a read error. getPlayCount reports that -1 as 0 to callers, and movePlayCount uses the same
 * lookups to carry a count from one file id to another.
 */
package com.zaltatro.common.filemanager.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.PlayCountColumns;

public class FilePlayCountDao {
    private static final String[] projection = new String[]{
            "fileid",
            "playcount"
    };

    /**
     * 查询指定的playcount
     */
    private static int queryPlayCount(final long fileid) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(PlayCountColumns.playCountUri, null, "fileid =?", new String[]{"" + fileid}, null);
        } catch (Exception e) {
        }
        return parseCount(cursor);
    }

    private static int parseCount(Cursor cursor) {
        // -1 comes back for a null cursor, no rows, or a failed read; otherwise the loop reads the
        // first row's playcount and stops.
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
     * 获取歌曲播放次数
     *
     * @param fileid 文件id
     * @return 返回播放次数
     */
    public static int getPlayCount(final long fileid) {
        int count = queryPlayCount(fileid);
        // A file with no stored count reads as 0.
        return count == -1 ? 0 : count;
    }

    /**
     * 更新指定fileid的播放次数
     */
    private static int updatePlayCount(final long fileid, int count) {
        ContentValues values = new ContentValues();
        values.put("playcount", count);

        // Rows changed by the update; stays 0 when no row matches or the update throws.
        int rows = 0;
        final String where = "fileid =?";
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            rows = resolver.update(PlayCountColumns.playCountUri, values, where, new String[]{"" + fileid});
        } catch (Exception e) {
        }

        return rows;
    }

    public static void movePlayCount(long oldFileid, long newFileid) {
        // If the new id already has a row, the old id's count overwrites it, when the old id has
        // one, and the old row stays: old 12 and new 3 leave new at 12.
        int playcount = queryPlayCount(newFileid);
        if (playcount != -1) {
            // 原来存在的播放次数
            int oldPlayCount = queryPlayCount(oldFileid);
            if (oldPlayCount != -1) {
                updatePlayCount(newFileid, oldPlayCount);
            }
        } else {
            // If the new id has no row, the old id's row gets newFileid as its fileid, so the
            // count moves over and the old id no longer has a row.
            ContentValues values = new ContentValues();
            values.put("fileid", newFileid);
            final String where = "fileid = ?";
            try {
                ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
                resolver.update(PlayCountColumns.playCountUri, values, where, new String[]{String.valueOf
                        (oldFileid)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
