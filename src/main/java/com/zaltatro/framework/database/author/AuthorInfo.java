/*
 * Holds the author_info table's content URI and a TABLE_URI with the ShiquContentProvider class
 * name appended. AuthorNames queries and inserts author names through TABLE_URI.
 */
package com.zaltatro.framework.database.author;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.ShiquContentProvider;

/**
 * @note 记录作者id和name
 */
public class AuthorInfo implements BaseColumns, ProviderUris {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zaltatro.shiqu.provider/author_info");

	public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI,
			ShiquContentProvider.class.getName());
}
