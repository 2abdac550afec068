/*
 * Keeps one provider row of avatar bookkeeping per author on FullScreenAvatar.CONTENT_URI: big and
 * small download times, the avatar count, the user-set and 720 flags, and the small avatar URL.
 * Each public save method first looks the row up through findAvatarEntity with the lowercased
 * name. If there is no row it inserts a new entity; otherwise it rewrites only the affected
 * columns by author_id through updateAvatarFields. A lookup can itself write, because a row
 * matched by name whose author_id is 0 is given the caller's id. Provider exceptions are caught
 * and reported as false or null.
 */
package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.framework.avatar.entity.AvatarDownloadEntity;
import com.zaltatro.framework.database.contract.ShiquContract.FullScreenAvatar;

/**
 * All members are static and hold no state, so the provider table is the only thing calls share.
 */
public class AuthorAvatarDao {

	/**
	 * 当前作者头像是否已过期，需要重新下载保存
	 */
	public static boolean isAvatarStale(int authorId, String authorName) {
		boolean stale = false;
		if (authorId > 0) {
			// A missing row counts as not stale.
			AvatarDownloadEntity entity = findAvatarEntity(authorId, normalizeAuthorName(authorName));
			if (entity != null) {
				long downtime =  entity.getAvatarDownTime();
				long curtime = System.currentTimeMillis();
				// Elapsed milliseconds since last_download_time, compared with 1,296,000,000 ms
				// (15 × 24 × 3600 × 1000). For example, a download 16 days ago gives
				// 1,382,400,000, so the avatar is stale; one 14 days ago is not.
				long reservetime = curtime - downtime;
				// 15天
				stale = (reservetime >= 1296000000L);
			}
		}
		return stale;
	}
	
	/**
	 * 保存停留大图的下载时间
	 */
	public static boolean saveAvatarDownloadTime(int authorId, String authorName) {
		// Returns false without touching the table when authorId is not positive; the same guard
		// opens every save method below.
		boolean saved = false;
		if (authorId > 0) {
			AvatarDownloadEntity entity = findAvatarEntity(authorId, normalizeAuthorName(authorName));
			if (entity == null) {
				entity = newAvatarEntity();
				entity.setAuthorId(authorId);
				entity.setAuthorName(normalizeAuthorName(authorName));
				// Only the big time is set here; insertAvatarEntity also fills
				// small_avatar_lastDown with now, because it is still 0.
				entity.setAvatarDownTime(System.currentTimeMillis());

				saved = insertAvatarEntity(entity);
			} else {
				final long curtime = System.currentTimeMillis();
				Pair<String, String> smallAsync = null;
				Pair<String, String> bigAsync = new Pair<String, String>("last_download_time", String.valueOf(curtime));

				// A small time of 0 on an existing row means it was never recorded, so it is
				// stamped along with the big time in the same update.
				final boolean isFirstTime = entity.getSmallAvatarDownTime() == 0;
				if (isFirstTime) {
					smallAsync = new Pair<String, String>("small_avatar_lastDown", String.valueOf(curtime));
				}
				// Both pairs go into one update call, so the two timestamps land in a single
				// provider write with the same curtime value.
				saved = updateAvatarFields(authorId, isFirstTime ? new Pair[] { bigAsync, smallAsync } : new Pair[] {bigAsync});
			}
		}
		return saved;
	}

	/**
	 * 保存小图的下载时间
	 */
	public static boolean saveSmallAvatarDownloadTime(int authorId, String authorName) {
		// Stamps only small_avatar_lastDown on an existing row; a new row also gets
		// last_download_time = now from the insert defaults.
		boolean saved = false;
		if (authorId > 0) {
			AvatarDownloadEntity entity = findAvatarEntity(authorId, normalizeAuthorName(authorName));
			if (entity == null) {
				entity = newAvatarEntity();
				entity.setAuthorId(authorId);
				entity.setAuthorName(normalizeAuthorName(authorName));
				entity.setSmallAvatarDownTime(System.currentTimeMillis());
				saved = insertAvatarEntity(entity);
			} else {
				final long curtime = System.currentTimeMillis();
				final Pair<String, String> smallAsync = new Pair<String, String>("small_avatar_lastDown", String.valueOf(curtime));
				saved = updateAvatarFields(authorId, smallAsync);
			}
		}
		return saved;
	}
	
	/**
	 * 保存当前作者已下载的头像数量
	 * @param num 头像数量
	 */
	public static boolean saveAvatarDownloadNum(int authorId, String authorName, int num) {
		// Overwrites avatar_down_num with num as given, with no range check, so zero or a negative
		// count is stored unchanged.
		boolean saved = false;
		if (authorId > 0) {
			AvatarDownloadEntity entity = findAvatarEntity(authorId, normalizeAuthorName(authorName));
			if (entity == null) {
				entity = newAvatarEntity();
				entity.setAuthorId(authorId);
				entity.setAuthorName(normalizeAuthorName(authorName));
				entity.setAvatarDownNum(num);
				saved = insertAvatarEntity(entity);
			} else {
				final Pair<String, String> smallAsync = new Pair<String, String>("avatar_down_num", String.valueOf(num));
				saved = updateAvatarFields(authorId, smallAsync);
			}
		}
		return saved;
	}

	/**
	 * 保存用户手动设置头像的头像数量和标识
	 * @param num 头像数量
	 */
	public static boolean saveAvatarNumFromUser(int authorId, String authorName, int num) {
		// Like saveAvatarDownloadNum, but also sets set_photo_from_user to 1; no method in this
		// class clears that flag again.
		boolean saved = false;
		if (authorId > 0) {
			AvatarDownloadEntity entity = findAvatarEntity(authorId, normalizeAuthorName(authorName));
			if (entity == null) {
				entity = newAvatarEntity();
				entity.setAuthorId(authorId);
				entity.setAuthorName(normalizeAuthorName(authorName));
				entity.setAvatarDownNum(num);
				entity.setFromUser(true);
				saved = insertAvatarEntity(entity);
			} else {
				final Pair<String, String> numAsync = new Pair<String, String>("avatar_down_num", String.valueOf(num));
				final Pair<String, String> userAsync = new Pair<String, String>("set_photo_from_user", String.valueOf(1));
				saved = updateAvatarFields(authorId, numAsync, userAsync);
			}
		}
		return saved;
	}

	/**
	 * Stores the URL and refreshes the small download time, on insert and on update alike; a null
	 * URL is put as SQL NULL on insert.
	 */
	public static boolean saveSmallAvatarUrl(String smallAvatarUrl, int authorId, String authorName) {
		boolean result = false;
		if (authorId > 0) {
			AvatarDownloadEntity entity = findAvatarEntity(authorId, normalizeAuthorName(authorName));
			if (entity == null) {
				entity = newAvatarEntity();
				entity.setAuthorId(authorId);
				entity.setAuthorName(normalizeAuthorName(authorName));
				entity.setSmallAvatarUrl(smallAvatarUrl);
				entity.setSmallAvatarDownTime(System.currentTimeMillis());
				result = insertAvatarEntity(entity);
			} else {
				final Pair<String, String> smallUrl = new Pair<String, String>("small_avatar_url", smallAvatarUrl);
				final Pair<String, String> syncTime = new Pair<String, String>("small_avatar_lastDown", String.valueOf(System.currentTimeMillis()));
				result = updateAvatarFields(authorId, smallUrl, syncTime);
			}
		}
		return result;
	}
	/**
	 * 标记作者头像数据是否更新到支持720P
	 */
	public static boolean markPhotoUpdatedTo720(int authorId, String authorName) {
		// Returns false when the row already has the 720 flag, because no write is made in that
		// case.
		boolean saved = false;
		if (authorId > 0) {
			AvatarDownloadEntity entity = findAvatarEntity(authorId, normalizeAuthorName(authorName));
			if (entity == null) {
				entity = newAvatarEntity();
				entity.setUpdateTo720(true);
				entity.setAuthorId(authorId);
				entity.setAuthorName(normalizeAuthorName(authorName));
				saved = insertAvatarEntity(entity);
			} else if (!entity.isUpdateTo720()) {
				Pair<String, String> update = new Pair<String, String>("set_photo_update_to_720", "1");
				saved = updateAvatarFields(authorId, update);
			}
		}
		return saved;
	}
	
	/**
	 * Unlike the save methods, this does no authorId check, and it can still adopt a name-matched
	 * row with author_id 0 as a side effect.
	 */
	public static AvatarDownloadEntity getAuthorAvatar(int authorId, String authorName) {
		return findAvatarEntity(authorId, normalizeAuthorName(authorName));
	}

	/**
	 * Only the in-memory add time is set here; all other fields keep their defaults until the
	 * caller fills them.
	 */
	private static AvatarDownloadEntity newAvatarEntity() {
		AvatarDownloadEntity entity = new AvatarDownloadEntity();
		long nowTime = System.currentTimeMillis();
		entity.setAddTime(nowTime);
		return entity;
	}

	/**
	 * Any zero timestamp is replaced with the same now, so a row inserted here never has a 0 time.
	 * It returns true whenever insert does not throw; the returned Uri is not checked.
	 */
	private static boolean insertAvatarEntity(AvatarDownloadEntity entity) {
		Assertions.assertNotNull(entity);
		Assertions.assertTrue(entity.getAuthorId() > 0);
		try {
			ContentValues values = new ContentValues();
			final long now = System.currentTimeMillis();
			values.put("artist_name", entity.getAuthorName());//作者名称
			values.put("set_photo_update_to_720", entity.isUpdateTo720() ? 1 : 0);
			values.put("last_download_time", entity.getAvatarDownTime() == 0 ? now : entity.getAvatarDownTime());
			values.put("author_id", entity.getAuthorId());
			values.put("avatar_down_num", entity.getAvatarDownNum());
			values.put("small_avatar_lastDown", entity.getSmallAvatarDownTime() == 0 ? now : entity.getSmallAvatarDownTime());
			values.put("set_photo_from_user", entity.isFromUser() ? 1 : 0);
			values.put("small_avatar_url", entity.getSmallAvatarUrl());
			KGCommonApplication.getAppContext().getContentResolver().insert(FullScreenAvatar.CONTENT_URI, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads only the first row with this author_id; it is used solely by the debug check in
	 * updateAvatarFields.
	 */
	private static AvatarDownloadEntity queryAvatarEntityById(int authorId) {
		if (authorId <= 0) {
			return null;
		}

		final String where = "author_id=? ";
		final String[] selectionArgs = new String[] { String.valueOf(authorId) };

		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(FullScreenAvatar.CONTENT_URI, null, where, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				return entityFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeCursorQuietly(cursor);
		}
		return null;
	}

	private static AvatarDownloadEntity findAvatarEntity(int authorId, final String processedName) {
		Cursor cursor = null;
		try {
			// An empty name (null input becomes "" through normalizeAuthorName) falls back to an
			// id-only lookup of the first row.
			if (TextUtils.isEmpty(processedName)) {
				final String where = "author_id=? ";
				final String[] selectionArgs = new String[] { String.valueOf(authorId) };

				cursor = KGCommonApplication.getAppContext().getContentResolver().query(FullScreenAvatar.CONTENT_URI, null, where, selectionArgs, null);
				if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
					return entityFromCursor(cursor);
				}
			} else {
				final String where = "artist_name=? OR author_id =?";
				final String[] selectionArgs = new String[] { processedName, String.valueOf(authorId) };

				// Rows are sorted by author_id DESC, so positive ids come before 0. For authorId 7
				// with rows 12, 7 and 0, row 12 (same name, other author) is skipped and row 7 is
				// returned before the 0 row can be adopted.
				cursor = KGCommonApplication.getAppContext().getContentResolver().query(FullScreenAvatar.CONTENT_URI, null, where, selectionArgs, "author_id DESC");
				if (cursor != null) {
					AvatarDownloadEntity entity;
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						entity = entityFromCursor(cursor);
						if (entity.getAuthorId() == authorId) {//记录存在，且ID匹配
							return entity;
						}

						// A name-matched row with no id is claimed for this author in the table
						// and in the returned entity, and its small time is reset to now.
						if (entity.getAuthorId() == 0) {//记录存在，但原来没有authorId
							final long now = System.currentTimeMillis();
							final long id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

							final String updateIdWhere = "_id=? ";
							final String[] updateIdWhereArgs = new String[] { String.valueOf(id) };

							ContentValues contentValues = new ContentValues(2);
							contentValues.put("author_id", authorId);
							contentValues.put("small_avatar_lastDown", now);
							KGCommonApplication.getAppContext().getContentResolver().update(FullScreenAvatar.CONTENT_URI, contentValues, updateIdWhere, updateIdWhereArgs);
							entity.setAuthorId(authorId);
							entity.setSmallAvatarDownTime(now);
							return entity;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeCursorQuietly(cursor);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static boolean updateAvatarFields(int authorId, Pair<String, String>... fields) {
		if (DebugLog.isDebugEnabled()) {
			Assertions.assertNotNull(queryAvatarEntityById(authorId));
			for (Pair<String, String> field:fields) {
				Assertions.assertNotNull((Object) field.first);
				Assertions.assertNotNull((Object) field.second);
			}
		}

		// Every value is written as a string; a null pair in the array is skipped rather than
		// written.
		if (authorId <= 0 || fields == null || fields.length == 0) {
			return false;
		}

		final String where = "author_id=? ";
		final String[] selectionArgs = new String[] { String.valueOf(authorId) };

		try {
			ContentValues values = new ContentValues(fields.length);
			for (Pair<String, String> field:fields) {
				if (field != null) {
					values.put(field.first, field.second);
				}
			}
			// Updates every row with this author_id and returns true even if none matched, because
			// the updated-row count is ignored.
			KGCommonApplication.getAppContext().getContentResolver().update(FullScreenAvatar.CONTENT_URI, values, where, selectionArgs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the cursor's current row. A missing column makes getColumnIndexOrThrow throw, and the
	 * catch blocks of the calling queries handle that. Flags are true only for the value 1.
	 */
	private static AvatarDownloadEntity entityFromCursor(Cursor cursor) {
		Assertions.assertNotNull(cursor);

		AvatarDownloadEntity avatarDownloadEntity = new AvatarDownloadEntity();
		int authorId = cursor.getInt(cursor.getColumnIndexOrThrow("author_id"));
		long downloadtime = cursor.getLong(cursor.getColumnIndexOrThrow("last_download_time"));
		long smallAvatarDownTime = cursor.getLong(cursor.getColumnIndexOrThrow("small_avatar_lastDown"));
		int setPhotoFromUser = cursor.getInt(cursor.getColumnIndexOrThrow("set_photo_from_user"));
		int avatarDownloadNum = cursor.getInt(cursor.getColumnIndexOrThrow("avatar_down_num"));
		int uptTo720 = cursor.getInt(cursor.getColumnIndexOrThrow("set_photo_update_to_720"));
		long addTime = cursor.getLong(cursor.getColumnIndexOrThrow("add_date"));
		String authorName = cursor.getString(cursor.getColumnIndexOrThrow("artist_name"));
		String smallAvatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("small_avatar_url"));
		avatarDownloadEntity.setAuthorId(authorId);//歌手ID
		avatarDownloadEntity.setAvatarDownTime(downloadtime);//上次下载时间
		avatarDownloadEntity.setSmallAvatarDownTime(smallAvatarDownTime);
		avatarDownloadEntity.setFromUser(setPhotoFromUser == 1);//是否用户设置的图片
		avatarDownloadEntity.setAvatarDownNum(avatarDownloadNum);//某个作者的头像数量
		avatarDownloadEntity.setUpdateTo720(uptTo720 == 1);
		avatarDownloadEntity.setAddTime(addTime);
		avatarDownloadEntity.setAuthorName(authorName);//作者名称
		avatarDownloadEntity.setSmallAvatarUrl(smallAvatarUrl);
		return avatarDownloadEntity;
	}

	private static String normalizeAuthorName(String authorName) {
		// For example, "Adele" becomes "adele", using the default locale; null and "" both become
		// "", which selects the id-only lookup.
		return TextUtils.isEmpty(authorName) ? "" : authorName.toLowerCase();
	}
}
