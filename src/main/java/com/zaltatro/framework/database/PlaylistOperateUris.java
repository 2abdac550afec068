/*
 * Holds the content URIs for the kugou_playlist_operate table, each ending with the provider class
 * name.
 */
package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.contract.ShiquContract;

public class PlaylistOperateUris implements ProviderUris, ShiquContract.ShiquColumns {
  public static final Uri playlistOperateEndUri;
  
  public static final Uri playlistOperateOpenUri;
  
  public static final Uri playlistOperateUri = Uri.parse("content://com.zaltatro.shiqu.provider/kugou_playlist_operate");
  
  public static final String tableName = ShiquContentProvider.class.getName();
  
  static {
    playlistOperateOpenUri = Uri.withAppendedPath(playlistOperateUri, tableName);
    playlistOperateEndUri = Uri.withAppendedPath(rawQueryUri, tableName);
  }
}
