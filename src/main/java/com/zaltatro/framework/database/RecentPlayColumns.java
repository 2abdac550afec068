/*
 * Builds the content URIs that address recentplay rows, which MusicIdUpdater rewrites through the
 * path variant.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class RecentPlayColumns implements BaseColumns, ProviderUris {
    public static final String recentPlayClassName = ShiquContentProvider.class.getName();
    public static final Uri recentPlayUri = Uri.parse("content://com.zaltatro.shiqu.provider/recentplay");
    /**
     * Appends ShiquContentProvider's fully qualified class name as one extra path segment. The
     * root variant applies the same segment to rawQueryUri.
     */
    public static final Uri recentPlayPathUri = Uri.withAppendedPath(recentPlayUri, recentPlayClassName);
    public static final Uri recentPlayRootPathUri = Uri.withAppendedPath(rawQueryUri, recentPlayClassName);
}
