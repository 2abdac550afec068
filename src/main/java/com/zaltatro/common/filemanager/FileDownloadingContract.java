/*
 * Content URIs for the file_downloading table in the same three-part pattern: a base URI, the base
 * plus the provider class name, and the inherited raw-query URI plus that name.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class FileDownloadingContract implements BaseColumns, ProviderUris {
    public static final String className = FileManagerProvider.class.getName();
    public static final Uri downloadingUri = Uri
            .parse("content://com.zaltatro.shiqu.provider/file_downloading");
    public static final Uri downloadingClassUri = Uri
            .withAppendedPath(downloadingUri, className);
    public static final Uri downloadingOwnerUri = Uri
            .withAppendedPath(rawQueryUri, className);


}
