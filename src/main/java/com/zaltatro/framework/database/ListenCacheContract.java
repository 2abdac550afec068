/*
 * Holds the content URIs for the listen cache table: the table URI itself, and two variants that
 * append the provider class's fully qualified name, one to the table URI and one to the shared
 * base URI from ProviderUris.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

/**
 * 
 * 播放缓存表的Uri.
 * 
 */
public class ListenCacheContract implements BaseColumns, ProviderUris {

    public static final String pathSegment = ShiquContentProvider.class.getName();

    /**
     * 播放缓存表
     */
    public static final Uri listenCacheUri = Uri.parse("content://com.zaltatro.shiqu.provider/listencache");
    public static final Uri listenCachePathUri = Uri.withAppendedPath(listenCacheUri, pathSegment);
    public static final Uri listenCachePathUriAlt = Uri.withAppendedPath(baseUri,
            pathSegment);

}
