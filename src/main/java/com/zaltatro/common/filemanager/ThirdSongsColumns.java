/*
 * Defines the third-songs content URIs: a base URI, that URI with FileManagerProvider's class name
 * appended as the owner segment, and the raw-query URI from ProviderUris with the same owner
 * appended.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class ThirdSongsColumns implements BaseColumns, ProviderUris{
    
    public static final String ownerName = FileManagerProvider.class.getName();
    
    public static final Uri thirdSongsUri = Uri.parse("content://com.zaltatro.shiqu.provider/third_songs");
    
    public static final Uri thirdSongsOwnerUri = Uri.withAppendedPath(thirdSongsUri, ownerName);
    
    public final static Uri thirdSongsDirUri = Uri.withAppendedPath(rawQueryUri, ownerName);

}
