/*
 * Builds the content URIs that address downloadtask rows in the provider.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class DownloadTaskColumns implements BaseColumns, ProviderUris {
    public static final String rowClassName = ShiquContentProvider.class.getName();
    public static final Uri downloadTaskUri = Uri.parse("content://com.zaltatro.shiqu.provider/downloadtask");
    /**
     * Appends ShiquContentProvider's fully qualified class name as one more path segment. The root
     * variant applies that segment to rawQueryUri.
     */
    public static final Uri downloadTaskPathUri = Uri.withAppendedPath(downloadTaskUri, rowClassName);
    public static final Uri downloadTaskRootPathUri = Uri.withAppendedPath(rawQueryUri, rowClassName);
}
