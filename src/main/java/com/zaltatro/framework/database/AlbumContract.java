/*
 * Declares the content URIs for reaching the album table through the shared provider. Each URI
 * ends with a path segment holding the fully qualified name of ShiquContentProvider, which sits in
 * this same package.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

/** 
 * 专辑导出表,专辑表
 */
public class AlbumContract implements BaseColumns, ProviderUris {
	/** 追加在各Uri末尾的类名 **/
	public static final String pathSegment = ShiquContentProvider.class.getName();

	/** 基础表路径 **/
	public static final Uri baseUri = Uri.parse("content://com.zaltatro.shiqu.provider/localalbum");
	/** 数据库打开时的Uri **/
	public static final Uri openUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.shiqu.provider/open"), pathSegment);
	/** 数据库关闭时的Uri **/
	public static final Uri endUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.shiqu.provider/end"), pathSegment);
	/** 数据库内容Uri **/
	public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
	/**
	 * pendingUri and historyUri reuse rawQueryUri and upgradeDbUri, inherited from ProviderUris,
	 * each with the same class-name segment appended.
	 */
	public static final Uri pendingUri = Uri.withAppendedPath(rawQueryUri, pathSegment);
	public static final Uri historyUri = Uri.withAppendedPath(upgradeDbUri, pathSegment);
}
