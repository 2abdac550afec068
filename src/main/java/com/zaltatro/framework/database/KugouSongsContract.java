/*
 * Gathers the provider URIs for the songs table together with the shared column and constant
 * interfaces.
 */
package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.ProviderConstants;
import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.contract.ShiquContract.ShiquColumns;

/**
 * 酷狗音乐库实际表名和URI
 *
 */
public class KugouSongsContract implements ProviderUris, ProviderConstants, ShiquColumns{
	public static final Uri songsUri = Uri
			.parse("content://com.zaltatro.shiqu.provider/kugou_songs");
	public static final String tablePath = ShiquContentProvider.class.getName();
	/**
	 * The open, end, path, base and secondary URIs below all end with the provider class name as
	 * their last segment.
	 */
	public static final Uri openUri = Uri.withAppendedPath(
			Uri.parse("content://com.zaltatro.shiqu.provider/open"), tablePath);
	public static final Uri endUri = Uri.withAppendedPath(
			Uri.parse("content://com.zaltatro.shiqu.provider/end"), tablePath);
	public static final Uri songsPathUri = Uri.withAppendedPath(songsUri,
			tablePath);
	/**
	 * baseUri and secondaryUri come from ProviderUris; only the appended class-name segment is
	 * added here.
	 */
	public static final Uri songsEndPathUri = Uri.withAppendedPath(baseUri,
			tablePath);
	public static final Uri songsSecondaryUri = Uri.withAppendedPath(secondaryUri,
			tablePath);
}
