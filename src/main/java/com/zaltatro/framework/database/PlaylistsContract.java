/*
 * Holds the content URIs for the kugou_playlists table: the table URI itself, and two variants
 * that append the provider class's fully qualified name, one to the table URI and one to the
 * shared base URI from ProviderUris.
 */
package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.contract.ShiquContract;

public class PlaylistsContract implements ProviderUris, ShiquContract.ShiquColumns {

    public static final String pathSegment = ShiquContentProvider.class.getName();

    /**
     * 网络列表表
     */
    public static final Uri playlistsUri = Uri.parse("content://com.zaltatro.shiqu.provider/kugou_playlists");
    public static final Uri playlistsPathUri = Uri.withAppendedPath(playlistsUri, pathSegment);
    public static final Uri playlistsPathUriAlt = Uri.withAppendedPath(baseUri, pathSegment);

}
