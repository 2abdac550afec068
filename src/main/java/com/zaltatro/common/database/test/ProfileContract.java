/*
 * Uris for the profile table: contentUri is the plain profile path, while profileClassUri and
 * rawQueryProviderUri each append ProfileProvider's class name as an extra path segment.
 */
package com.zaltatro.common.database.test;

import android.net.Uri;

import com.zaltatro.common.database.ProviderUris;

public class ProfileContract implements ProviderUris {
	
	public static final String providerClassName = ProfileProvider.class.getName();
	public static final Uri contentUri = Uri.parse("content://com.zaltatro.shiqu.provider/profile");
	public static final Uri profileClassUri = Uri.withAppendedPath(contentUri, providerClassName);
	public static final Uri rawQueryProviderUri = Uri.withAppendedPath(rawQueryUri, providerClassName);

}
