/*
 * Holds the content URIs for MV play counts and the SQL that creates their table. The owner URIs
 * append FileManagerProvider's class name to the base URI and to the raw-query URI from
 * ProviderUris.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class MvPlayCountColumns implements BaseColumns, ProviderUris{
    
    public static final String ownerName = FileManagerProvider.class.getName();
    
    public static final Uri mvPlayCountUri = Uri.parse("content://com.zaltatro.shiqu.provider/mvplaycount");
    
    public static final Uri mvPlayCountOwnerUri = Uri.withAppendedPath(mvPlayCountUri, ownerName);
    
    public final static Uri mvPlayCountDirUri = Uri.withAppendedPath(rawQueryUri, ownerName);
    
    /**
     * Creates table mvplaycount with an autoincrement _id, a case-insensitive text fileid and a
     * playcount defaulting to 0. IF NOT EXISTS lets this run again without error once the table
     * exists.
     */
    public static final String createTableSql = String.format("CREATE TABLE IF NOT EXISTS %s ( %s integer PRIMARY KEY AUTOINCREMENT, %s text COLLATE NOCASE, %s integer DEFAULT 0);",
            "mvplaycount",
            "_id",
            "fileid",
            "playcount");

}
