/*
 * Builds the content URIs that address recentplaylist rows in the provider.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class RecentPlaylistColumns implements BaseColumns, ProviderUris {
    public static final String recentPlaylistClassName = ShiquContentProvider.class.getName();
    public static final Uri recentPlaylistUri = Uri.parse("content://com.zaltatro.shiqu.provider/recentplaylist");
    /**
     * Adds ShiquContentProvider's fully qualified class name as one more path segment. The root
     * variant below does the same starting from rawQueryUri.
     */
    public static final Uri recentPlaylistPathUri = Uri.withAppendedPath(recentPlaylistUri, recentPlaylistClassName);
    public static final Uri recentPlaylistRootPathUri = Uri.withAppendedPath(rawQueryUri, recentPlaylistClassName);
}
