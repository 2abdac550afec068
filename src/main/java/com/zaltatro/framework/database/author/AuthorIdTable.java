/*
 * Defines the authorid table's content URI, a TABLE_URI ending in the ShiquContentProvider class
 * name, and two column names. FileAuthors combines these with its own private column names for the
 * same table.
 */
package com.zaltatro.framework.database.author;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.ShiquContentProvider;

/**
 * @note 存放歌曲的作者id和文件名
 */
public class AuthorIdTable implements BaseColumns, ProviderUris {

	public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/authorid");

	public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI,
			ShiquContentProvider.class.getName());
	
	/** 最后更新时间 */
	public static final String MODIFY_TIME = "modified_time";
	
	/** hash，可能为空 */
	public static final String HASH = "hash";
	
}
