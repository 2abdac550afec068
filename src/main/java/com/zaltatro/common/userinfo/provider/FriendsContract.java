/*
 * Content URIs for the friends table: the base provider URI, and the same FileManagerProvider
 * class name appended both to it and to the shared rawQueryUri.
 */
package com.zaltatro.common.userinfo.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.common.filemanager.FileManagerProvider;

public class FriendsContract implements BaseColumns, ProviderUris {

	public static final String ownerClassName = FileManagerProvider.class
			.getName();

	public static final Uri friendsUri = Uri
			.parse("content://com.zaltatro.shiqu.provider/friends");

	public static final Uri friendsNameUri = Uri.withAppendedPath(friendsUri,
			ownerClassName);

	public static final Uri friendsAltUri = Uri.withAppendedPath(rawQueryUri,
			ownerClassName);
}
