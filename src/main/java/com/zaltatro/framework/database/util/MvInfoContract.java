/*
 * Holds the content Uris for the provider's mvinfo path, plus two Uris made by appending the
 * provider class name to mvInfoUri and to the inherited rawQueryUri.
 */
package com.zaltatro.framework.database.util;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.ShiquContentProvider;
import com.zaltatro.framework.database.contract.ShiquContract.ShiquColumns;

public class MvInfoContract implements BaseColumns,ProviderUris,ShiquColumns{

    public static final String providerClassName = ShiquContentProvider.class.getName();

    public static final Uri mvInfoUri  = Uri.parse("content://com.zaltatro.shiqu.provider/mvinfo");
    public static final Uri mvInfoTypeUri = Uri.withAppendedPath(mvInfoUri, providerClassName);
    public static final Uri mvInfoAltUri = Uri.withAppendedPath(rawQueryUri,providerClassName);
}
