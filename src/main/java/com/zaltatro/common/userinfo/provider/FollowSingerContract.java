/*
 * Defines content URIs for the followed-singer table: a base URI under the app's provider
 * authority, plus two URIs that append FileManagerProvider's class name, one to that base and one
 * to rawQueryUri from ProviderUris.
 */
package com.zaltatro.common.userinfo.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.common.filemanager.FileManagerProvider;

public class FollowSingerContract implements BaseColumns, ProviderUris {

	public static final String followSingerOwnerName = FileManagerProvider.class
			.getName();

	public static final Uri followSingerUri = Uri
			.parse("content://com.zaltatro.shiqu.provider/user_follow_singer");

	public static final Uri followSingerNameUri = Uri.withAppendedPath(
			followSingerUri, followSingerOwnerName);

	public static final Uri followSingerAltUri = Uri.withAppendedPath(
			rawQueryUri, followSingerOwnerName);
}
