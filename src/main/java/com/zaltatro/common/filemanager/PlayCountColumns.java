/*
 * Defines the play-count content URIs: a base URI, that URI with FileManagerProvider's class name
 * appended as the owner segment, and the raw-query URI from ProviderUris with the same owner
 * appended.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class PlayCountColumns implements BaseColumns, ProviderUris{
    
    public static final String ownerName = FileManagerProvider.class.getName();
    
    public static final Uri playCountUri = Uri.parse("content://com.zaltatro.shiqu.provider/playcount");
    
    public static final Uri playCountOwnerUri = Uri.withAppendedPath(playCountUri, ownerName);
    
    public final static Uri playCountDirUri = Uri.withAppendedPath(rawQueryUri, ownerName);

}
