/*
 * Builds the content URIs that address toptenthousand rows in the provider.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class TopTenThousandColumns implements BaseColumns, ProviderUris {
    public static final String topTenThousandClassName = ShiquContentProvider.class.getName();
    public static final Uri topTenThousandUri = Uri.parse("content://com.zaltatro.shiqu.provider/toptenthousand");
    /**
     * Adds ShiquContentProvider's fully qualified class name as one more path segment. The root
     * variant below does the same starting from rawQueryUri.
     */
    public static final Uri topTenThousandPathUri = Uri.withAppendedPath(topTenThousandUri, topTenThousandClassName);
    public static final Uri topTenThousandRootPathUri = Uri.withAppendedPath(rawQueryUri, topTenThousandClassName);
}
