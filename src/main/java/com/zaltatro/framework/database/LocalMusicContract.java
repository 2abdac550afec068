/*
 * Declares the URIs for the local music table on the shared provider. openUri extends the
 * localmusic base path, while endUri and contentUri extend rawQueryUri and rawQueryAttachUri from
 * ProviderUris, each with the ShiquContentProvider class name appended.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

/** 
 * 本地歌曲信息导出表,歌曲表 
 */
public class LocalMusicContract implements BaseColumns, ProviderUris{
	/** 追加在各Uri末尾的类名 **/
	public static final String pathSegment = ShiquContentProvider.class.getName();
	
	/** 基础表路径 **/
	public static final Uri baseUri = Uri.parse("content://com.zaltatro.shiqu.provider/localmusic");
	public static final Uri openUri = Uri.withAppendedPath(baseUri, pathSegment);
	public static final Uri endUri = Uri.withAppendedPath(rawQueryUri, pathSegment);
	public static final Uri contentUri = Uri.withAppendedPath(rawQueryAttachUri, pathSegment);
}
