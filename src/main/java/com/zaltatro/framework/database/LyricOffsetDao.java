/*
 * Stores a playback offset for each lyric file path in the LyricOffsets provider table. Rows are
 * written once with insertLyricOffset, changed by _id or by path, and read back by path into a
 * CacheRecord.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.common.entity.CacheRecord;
import com.zaltatro.framework.database.contract.ShiquContract.LyricOffsets;

public class LyricOffsetDao {
	/**
	 * 根据id更新偏移量
	 */
	public static void updateLyricOffset(int id,long offset) {
		ContentValues values = new ContentValues();
		values.put("offset", offset);
		// The id is concatenated into the where clause, for example id 3 gives "_id = 3".
		String where = "_id = "+id;
		KGCommonApplication.getAppContext().getContentResolver().update
				(LyricOffsets.CONTENT_URI, values, where, null);
	}
	/**
	 * 插入偏移量到数据库
	 */
	public static long insertLyricOffset(CacheRecord lyrOffset) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("path", lyrOffset.getPath());
		contentValues.put("offset", lyrOffset.getOffset());
		contentValues.put("ext1", lyrOffset.getExtraOne());
		contentValues.put("ext2", lyrOffset.getExtraTwo());
		// There is no try block: a null result URI makes parseId throw to the caller instead of
		// returning an id.
		Uri uri = KGCommonApplication.getAppContext().getContentResolver()
                    .insert(LyricOffsets.CONTENT_URI, contentValues);
		return ContentUris.parseId(uri);
	}
	
	public static void updateLyricOffsetByPath(String path,long offset){
		ContentValues values = new ContentValues();
		values.put("offset", offset);
		
		// Updates every row whose path equals the argument, so duplicate rows for one path all get
		// the same offset.
		String selection = "path = ? ";
		String[] selectionStringArray = new String[] { path };
		KGCommonApplication.getAppContext().getContentResolver().update
						(LyricOffsets.CONTENT_URI, values, selection, selectionStringArray);
	}
	/**
	 * 根据歌词文件路径加载歌词偏移量
	 */
	public static CacheRecord queryLyricOffset(String path) {
		CacheRecord lyrOffset = null;
		Cursor cursor = null;
		try {
			String where = "path = ? ";// 根据给定的where条件过滤
			String[] whereArgs = { path };
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                            LyricOffsets.CONTENT_URI,
							null, where, whereArgs, null);
			// Only the first matching row is read; the method returns null when no row matches or
			// the query fails.
			if (cursor != null && cursor.moveToNext()) {
				lyrOffset = new CacheRecord();
				lyrOffset.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				lyrOffset.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
				lyrOffset.setOffset(cursor.getLong(cursor.getColumnIndexOrThrow("offset")));
				lyrOffset.setExtraOne(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
				lyrOffset.setExtraTwo(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lyrOffset;
	}

}
