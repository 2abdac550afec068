/*
 * Builds the content URIs that address audioclimax rows in the provider.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class AudioClimaxColumns implements BaseColumns, ProviderUris {
    public static final String audioClimaxClassName = ShiquContentProvider.class.getName();
    public static final Uri audioClimaxUri = Uri.parse("content://com.zaltatro.shiqu.provider/audioclimax");
    /**
     * Appends ShiquContentProvider's fully qualified class name as one more path segment. The root
     * variant below does the same on rawQueryUri.
     */
    public static final Uri audioClimaxPathUri = Uri.withAppendedPath(audioClimaxUri, audioClimaxClassName);
    public static final Uri audioClimaxRootPathUri = Uri.withAppendedPath(rawQueryUri, audioClimaxClassName);
}
