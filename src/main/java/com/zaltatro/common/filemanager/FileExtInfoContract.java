/*
 * Content URIs for the file_exteninfo table: its base URI, that URI with the FileManagerProvider
 * class name as an extra path segment, and rawQueryUri from ProviderUris with the same segment.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

@SuppressWarnings("HardCodedStringLiteral")
public class FileExtInfoContract implements BaseColumns, ProviderUris {
    public static final String className = FileManagerProvider.class.getName();
    public static final Uri extInfoUri = Uri.parse(
            "content://com.zaltatro.shiqu.provider/file_exteninfo"
    );
    public static final Uri extInfoClassUri = Uri.withAppendedPath(
            extInfoUri, className
    );
    public static final Uri extInfoOwnerUri = Uri.withAppendedPath(
            rawQueryUri, className
    );


}
