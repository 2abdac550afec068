/*
 * Content provider URIs for the player CD ad table. ITEM_URI adds the provider class's fully
 * qualified name as an extra path segment after CONTENT_URI.
 */
package com.zaltatro.android.app.player.cdad;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.ShiquContentProvider;

/**
 * 播放器CD广告
 * PlayerCdAdContract
 */
public class PlayerCdAdContract implements BaseColumns, ProviderUris {

    public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/player_cd_ad");
    public static final Uri ITEM_URI = Uri.withAppendedPath(CONTENT_URI, ShiquContentProvider.class.getName());
  
}
