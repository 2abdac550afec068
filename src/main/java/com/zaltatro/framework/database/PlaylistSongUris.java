/*
 * Holds the content URIs for the playlistsong table, each ending with the provider class name.
 */
package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.contract.ShiquContract;

public class PlaylistSongUris implements ProviderUris, ShiquContract.ShiquColumns {
  public static final Uri playlistSongEndUri;
  
  public static final Uri playlistSongOpenUri;
  
  public static final Uri playlistSongUri = Uri.parse("content://com.zaltatro.shiqu.provider/playlistsong");
  
  public static final String tableName = ShiquContentProvider.class.getName();
  
  static {
    playlistSongOpenUri = Uri.withAppendedPath(playlistSongUri, tableName);
    playlistSongEndUri = Uri.withAppendedPath(rawQueryUri, tableName);
  }
}
