/*
 * Content URIs for the file_holder table: its base URI, the base with the provider class name
 * appended, and the inherited raw-query URI with that class name appended.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class FileHolderContract implements BaseColumns, ProviderUris {

    public static final String className = FileManagerProvider.class.getName();

    public static final Uri holderUri =
            Uri.parse("content://com.zaltatro.shiqu.provider/file_holder");
    public static final Uri holderClassUri =
            Uri.withAppendedPath(holderUri, className);
    public static final Uri holderOwnerUri =
            Uri.withAppendedPath(rawQueryUri, className);

}
