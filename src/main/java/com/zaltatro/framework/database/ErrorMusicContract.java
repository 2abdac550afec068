/*
 * Holds the provider URIs for the error music table.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

/**
 * 错误歌曲URI
 */
public class ErrorMusicContract implements BaseColumns, ProviderUris {

    public static final Uri errorMusicUri = Uri.parse("content://com.zaltatro.shiqu.provider/errormusic");
    /**
     * Fully qualified provider class name, used as an extra trailing path segment.
     */
    public static final String tablePath = ShiquContentProvider.class.getName();
    /**
     * Appends the provider class name as the last path segment, e.g.
     * .../errormusic/com.zaltatro.framework.database.ShiquContentProvider.
     */
    public static final Uri errorMusicPathUri = Uri.withAppendedPath(errorMusicUri, tablePath);
    /**
     * The same class-name segment appended to the inherited baseUri.
     */
    public static final Uri errorMusicEndUri = Uri.withAppendedPath(baseUri, tablePath);

}
