/*
 * Holds the file table's content URIs: the base URI, the base with the provider class name
 * appended, and the shared raw-query URI with that same name appended.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class FileContract implements BaseColumns, ProviderUris {
	public static final String className = FileManagerProvider.class.getName();
	public static final Uri fileUri = Uri
			.parse("content://com.zaltatro.shiqu.provider/file");
	public static final Uri fileClassUri = Uri.withAppendedPath(fileUri,
			className);
	public static final Uri fileOwnerUri = Uri.withAppendedPath(rawQueryUri,
			className);
}
