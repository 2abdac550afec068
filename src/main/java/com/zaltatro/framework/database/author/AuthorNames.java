/*
 * Maps an author id to an author name stored through AuthorInfo.TABLE_URI. insertAuthorName first
 * looks the id up with getAuthorName and inserts only when no non-empty name is found, so an
 * existing name is never replaced. Both methods catch exceptions and return null or false instead.
 */
package com.zaltatro.framework.database.author;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.IoUtils;

public final class AuthorNames {

	public static String getAuthorName(int authorId) {
		if (authorId <= 0)
			return null;

		Cursor cursor = null;
		try {
			String selection = BaseColumns.AUTHOR_ID + " =?";
			String[] args = new String[]{String.valueOf(authorId)};
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(AuthorInfo.TABLE_URI, new String[]{BaseColumns.AUTHOR_NAME}, selection,
					        args, AuthorInfo._ID);
			// Returns the name from the first matching row in _ID order. The result is null for
			// ids of zero or less, when no row matches, or when an exception is thrown.
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns.AUTHOR_NAME));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeCursorQuietly(cursor);
		}
		return null;
	}

	public static boolean insertAuthorName(String authorName, int authorId) {
		boolean res = false;
		if (TextUtils.isEmpty(authorName) || authorId <= 0)
			return res;

		// 先查询是否有记录
		if (TextUtils.isEmpty(getAuthorName(authorId))) {
			// This branch is also reached when a row exists but its name is empty. In that case
			// the old row stays and a second row with the same id is added.
			try {
				ContentValues cv = new ContentValues();
				cv.put(BaseColumns.AUTHOR_ID, authorId);
				cv.put(BaseColumns.AUTHOR_NAME, authorName);
				KGCommonApplication.getAppContext().getContentResolver()
						.insert(AuthorInfo.TABLE_URI, cv);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	private interface BaseColumns extends android.provider.BaseColumns {

		public static final String AUTHOR_ID = "authorId";

		public static final String AUTHOR_NAME = "author_name";
	}
}
