/*
 * Keeps a record per album id through AlbumAvatar.TABLE_URI: when the album was last downloaded
 * and how many avatars that download had. recordDownload first calls getDownloadInfo and uses the
 * stored time to choose between update and insert, so a stored time of zero or less counts as no
 * record. Both methods catch exceptions and report failure through their return value instead of
 * throwing.
 */
package com.zaltatro.framework.database.album;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.IoUtils;

/**
 * 记录专辑已经下载过的情况
 */
public final class AlbumDownloads {
	
	/**
	 * @return First is download time, Second is avatar num in this album.
	 */
	public static Pair<Long, Integer> getDownloadInfo(int albumId) {
		// Ids of zero or less return (0, 0) without a query. This is the same value returned when
		// no row matches or the query throws, so callers cannot tell these cases apart.
		if (albumId <= 0) return new Pair<Long, Integer>(0L, 0);
		
		Cursor cursor = null;
		try {
			String selection = BaseColumns.ALBUM_ID + " =?";
			String[] args = new String[]{String.valueOf(albumId)};
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(
					AlbumAvatar.TABLE_URI,
					new String[]{
					BaseColumns.ALBUM_ID,
					BaseColumns.ALBUM_DOWN_TIME,
					BaseColumns.AVATAR_NUM
					},
					selection,
					args,
					AlbumAvatar._ID);
			// If several rows share the album id, only the first one in _ID order is read.
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				long downTime = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns.ALBUM_DOWN_TIME));
				int avatarNum = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns.AVATAR_NUM));
				return new Pair<Long, Integer>(downTime, avatarNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeCursorQuietly(cursor);
		}
		return new Pair<Long, Integer>(0L, 0);
	}
	
	/*
	 * 保存并更新专辑下载记录
	 */
	public static boolean recordDownload(int albumId, int avatarNum) {
		if (albumId <= 0) return false;
		
		try {
			// A stored time above zero selects the update branch. The 0 returned for a missing
			// row, a bad id or a failed query selects insert.
			long downloadTime = getDownloadInfo(albumId).first;
			//先查询是否有下载记录
			if(downloadTime > 0) {
				//存在下载记录--->更新
				ContentValues cv = new ContentValues(1);
				cv.put(BaseColumns.ALBUM_DOWN_TIME, System.currentTimeMillis());
				cv.put(BaseColumns.AVATAR_NUM, avatarNum);
				String where = BaseColumns.ALBUM_ID + " = ?";
				String [] whereArgs = new String[]{String.valueOf(albumId)};
				// Updates every row with this album id, setting the time to now and replacing the
				// avatar count.
				KGCommonApplication.getAppContext().getContentResolver()
				                   .update(AlbumAvatar.TABLE_URI, cv, where, whereArgs);
			} else {
				//不存在下载记录--》插入
				ContentValues cv = new ContentValues(2);
				cv.put(BaseColumns.ALBUM_ID, albumId);
				cv.put(BaseColumns.ALBUM_DOWN_TIME, System.currentTimeMillis());
				cv.put(BaseColumns.AVATAR_NUM, avatarNum);
				KGCommonApplication.getAppContext().getContentResolver()
				                   .insert(AlbumAvatar.TABLE_URI, cv);
			}
			// True only means neither resolver call threw. The updated row count and the insert
			// result are not checked.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private interface BaseColumns extends android.provider.BaseColumns {
		
		public static final String ALBUM_ID = "album_id";
		
		public static final String ALBUM_DOWN_TIME = "album_down_time";  // 专辑的最后下载时间
		
		public static final String AVATAR_NUM = "avatar_num";  // 最后一次下载头像的数量
	}
}
