/*
 * Stores and queries lyric list rows through the ContentResolver at LyricListContract.contentUri,
 * keyed either by lyric_id or by lyric_file_name. Reads go through findLyricById or
 * findLyricByFileName, which take the first matching row and build a LyricListEntry with
 * cursorToLyric. getLastDownloadTime, isLyricSetByUser and isCompressed are built on
 * findLyricById. toContentValues and cursorToLyric are a matching pair: booleans are written as 1
 * or 0 and read back as true only for 1. Updates and deletes print and swallow exceptions and
 * change every row matching their selection.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.lyric.entity.LyricListEntry;

public class LyricDao {
  /**
   * 数据表插入操作
   * 
   * @param item
   * @return success return row_id
   */
  public static long insertLyric(LyricListEntry item) {
    // Returns -1 for a null item or when the provider returns no URI; otherwise it returns the id
    // parsed from the returned URI. Insert exceptions are not caught.
    long row_id = -1;
    if (item == null) {
      return row_id;
    }

    Uri uri = KGCommonApplication.getAppContext().getContentResolver()
        .insert(LyricListContract.contentUri, toContentValues(item));
    if (uri != null) {
      row_id = ContentUris.parseId(uri);
    }
    return row_id;
  }

  /**
   * 获取歌词最后一次下载的时间,解析失败返回0
   * 
   * @param lyricId
   */
  public static long getLastDownloadTime(int lyricId) {
    // A missing row leaves item null, so the call below throws a NullPointerException that is
    // caught like a parse failure, and both cases give 0. For example, a stored "12345" gives
    // 12345, while "abc" or null gives 0.
    LyricListEntry item = findLyricById(lyricId);
    long lastDownloadTime = 0;
    try {
      lastDownloadTime = Long.parseLong(item.getLastDownloadTime());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return lastDownloadTime;

  }

  /**
   * @param lyricId
   *        歌词ID
   * @param updateTime
   *        自动缺失歌词的更改周期
   */
  public static boolean isLyricExpired(int lyricId, int updateTime) {
    // updateTime is compared as milliseconds. A last download at 10000, now at 15000 and an
    // updateTime of 3000 give 5000 > 3000, so the lyric is expired. A missing or unparsable time
    // reads as 0, so the elapsed value is the whole current epoch time, which exceeds any int and
    // reports expired.
    return System.currentTimeMillis() - getLastDownloadTime(lyricId) > updateTime;
  }

  /**
   * @param lyricId
   *        歌词id
   * @return true=没有默认歌词,false=有默认歌词
   */
  public static boolean isLyricMissing(int lyricId) {
    Cursor cursor = null;
    String selection = "lyric_id=? ";
    try {
      cursor = KGCommonApplication.getAppContext().getContentResolver()
          .query(LyricListContract.contentUri, null, selection, new String[] { "" + lyricId },
              null);
      // A null cursor, no matching row or any exception all report missing. Only one or more
      // matching rows give false.
      if (cursor == null) {
        return true;
      }
      int size = cursor.getCount();
      if (size > 0) {
        return false;
      } else {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * @param lyricId
   *        歌词id
   */
  public static boolean isLyricSetByUser(int lyricId) {
    LyricListEntry lyric = findLyricById(lyricId);
    // A missing row reads as not set by the user.
    return lyric == null ? false : lyric.isUserSet();
  }

  /**
   * True when the stored lyric file of this id is a compressed (.krc) one; a missing row reads as
   * not compressed.
   */
  public static boolean isCompressed(int lyricId) {
    LyricListEntry lyric = findLyricById(lyricId);
    // Lower-casing first makes the suffix test case-insensitive, so a name ending in ".KRC" also
    // counts.
    return lyric != null && lyric.getLyricFileName() != null
        && lyric.getLyricFileName().toLowerCase().endsWith(".krc");
  }

  /**
   * 更新时间戳
   * 
   * @param lyricId
   * @param time
   */
  public static void updateLastDownloadTime(int lyricId, String time) {
    try {
      ContentValues values = new ContentValues();
      // Stored as a string; getLastDownloadTime only understands it if it is a decimal millisecond
      // count. Every row with this lyric_id is updated.
      values.put("last_download_time", time);
      String selection = "lyric_id =?";
      KGCommonApplication.getAppContext().getContentResolver()
          .update(LyricListContract.contentUri, values, selection,
              new String[] { String.valueOf(lyricId) });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 更新歌词id和偏移时间
   * 
   * @param lyricFileName
   * @param currentLyricId
   * @param offset
   */
  public static void updateLyricIdAndOffset(String lyricFileName, int currentLyricId,
      long offset) {
    try {
      ContentValues values = new ContentValues();
      values.put("lyric_id", currentLyricId);
      values.put("default_offset", offset);
      String where = "lyric_file_name =?";
      // Every row with this file name gets the new id and offset. When none matches, nothing is
      // inserted and nothing is reported, since the update count is discarded.
      KGCommonApplication.getAppContext().getContentResolver()
          .update(LyricListContract.contentUri, values, where, new String[] { lyricFileName });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 更新文件名
   * 
   * @param lyricId
   * @param lyricFileName
   */
  public static void updateLyricFileName(int lyricId, String lyricFileName) {
    try {
      ContentValues values = new ContentValues();
      values.put("lyric_file_name", lyricFileName);
      String selection = "lyric_id =?";
      // Renames every row with this lyric_id, and the returned row count is ignored.
      KGCommonApplication.getAppContext().getContentResolver()
          .update(LyricListContract.contentUri, values, selection,
              new String[] { lyricId + "" });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 清理默认歌词库,不同的歌词id,相同的文件名
   * 
   * @param lyricFileName
   *        歌词文件名称
   * @param lyricId
   *        歌词id
   */
  public static void deleteOtherLyrics(String lyricFileName, String lyricId) {
    try {
      // Keeps the rows of the given lyricId and deletes every other row sharing the file name, so
      // afterwards only rows of lyricId carry this file name.
      String selection = "lyric_file_name = ? AND lyric_id <> ?";
      KGCommonApplication.getAppContext().getContentResolver()
          .delete(LyricListContract.contentUri, selection, new String[] { lyricFileName, lyricId });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getLyricIdByFileName(String lyricFileName) {
    // An empty name, as judged by StringUtils.isEmpty, returns -1 without querying. A name with no
    // row also gives -1.
    if (StringUtils.isEmpty(lyricFileName)) {
      return -1;
    } else {
      LyricListEntry lyric = findLyricByFileName(lyricFileName);
      return lyric == null ? -1 : lyric.getLyricId();
    }
  }

  /**
   * There is no empty-name check here. A name with no row gives -1.
   */
  public static long getOffsetByFileName(String lyricFileName) {
    LyricListEntry lyric = findLyricByFileName(lyricFileName);
    return lyric == null ? -1 : lyric.getDefaultOffset();
  }

  /**
   * Returns the first row the provider yields for lyricId. No sort order is given, so among
   * duplicates the pick is up to the provider. It returns null on no rows, a null cursor, or an
   * exception such as a missing column.
   */
  public static LyricListEntry findLyricById(int lyricId) {
    Cursor cursor = null;
    String selection = "lyric_id =?";
    try {
      cursor = KGCommonApplication.getAppContext().getContentResolver()
          .query(LyricListContract.contentUri, null, selection,
              new String[] { String.valueOf(lyricId) }, null);
      if (cursor != null && cursor.moveToFirst()) {
        // The entry is fully read before the finally block closes the cursor, so the returned
        // object does not depend on that cursor.
        return cursorToLyric(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    return null;
  }

  /**
   * Works like findLyricById, but matches on lyric_file_name instead.
   */
  public static LyricListEntry findLyricByFileName(String fileName) {
    Cursor cursor = null;
    String selection = "lyric_file_name =?";
    try {
      cursor = KGCommonApplication.getAppContext().getContentResolver()
          .query(LyricListContract.contentUri, null, selection, new String[] { fileName }, null);
      if (cursor != null && cursor.moveToFirst()) {
        return cursorToLyric(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    return null;
  }

  private static ContentValues toContentValues(LyricListEntry lyric) {
    ContentValues initialValues = new ContentValues();

    initialValues.put("lyric_id", lyric.getLyricId());
    // Booleans are stored as 1 or 0 so that cursorToLyric can read them back with == 1.
    initialValues.put("is_user_set", lyric.isUserSet() ? 1 : 0);
    initialValues.put("is_user_closed", lyric.isUserClosed() ? 1 : 0);
    initialValues.put("default_offset", lyric.getDefaultOffset());
    initialValues.put("lyric_file_name", lyric.getLyricFileName());
    initialValues.put("last_download_time", lyric.getLastDownloadTime());
    initialValues.put("recommend_heat", lyric.getRecommendHeat());
    return initialValues;
  }

  /**
   * cusor转单项歌词信息
   * 
   * @param cursor
   */
  private static LyricListEntry cursorToLyric(Cursor cursor) {
    // Reads only the current row and never moves the cursor, so the caller must position it first.
    // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
    LyricListEntry items = new LyricListEntry();
    items.setLyricId(cursor.getInt(cursor.getColumnIndexOrThrow("lyric_id")));
    items.setLyricFileName(cursor
        .getString(cursor.getColumnIndexOrThrow("lyric_file_name")));
    items.setLastDownloadTime(cursor.getString(cursor
        .getColumnIndexOrThrow("last_download_time")));
    items.setRecommendHeat(cursor
        .getString(cursor.getColumnIndexOrThrow("recommend_heat")));
    // Any stored value other than 1 becomes false; for example, 2 reads as false.
    items.setUserSet(cursor.getInt(cursor.getColumnIndexOrThrow("is_user_set")) == 1);
    items.setUserClosed(cursor.getInt(cursor.getColumnIndexOrThrow("is_user_closed")) == 1);
    items.setDefaultOffset(cursor.getLong(cursor.getColumnIndexOrThrow("default_offset")));
    return items;
  }

}
