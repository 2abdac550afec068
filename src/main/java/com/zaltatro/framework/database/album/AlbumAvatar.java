/*
 * Holds the album_avatar table's content URI and a TABLE_URI that appends the ShiquContentProvider
 * class name as the last path segment. AlbumDownloads reads and writes through TABLE_URI.
 */
package com.zaltatro.framework.database.album;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.ShiquContentProvider;

/**
 * @note 专辑最后更新时间记录log
 */
public class AlbumAvatar implements BaseColumns, ProviderUris {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zaltatro.shiqu.provider/album_avatar");

	public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI,
			ShiquContentProvider.class.getName());
}
