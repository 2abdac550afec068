/*
 * Content URIs for the user relation table: a base provider URI, plus variants with
 * FileManagerProvider's class name appended to that base and to rawQueryUri.
 */
package com.zaltatro.common.userinfo.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.common.filemanager.FileManagerProvider;

public class RelationContract implements BaseColumns, ProviderUris {

	public static final String relationOwnerName = FileManagerProvider.class
			.getName();

	public static final Uri relationUri = Uri
			.parse("content://com.zaltatro.shiqu.provider/userinfo_relation");

	public static final Uri relationNameUri = Uri.withAppendedPath(relationUri,
			relationOwnerName);

	public static final Uri relationAltUri = Uri.withAppendedPath(rawQueryUri,
			relationOwnerName);

}
