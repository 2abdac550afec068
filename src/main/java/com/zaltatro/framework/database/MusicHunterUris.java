/*
 * Builds the content URIs for the music_hunter_record table and its related provider paths. Each
 * URI ends with the provider class's fully qualified name as its last segment.
 */
package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.common.database.UpgradeDbUris;
import com.zaltatro.framework.database.contract.ShiquContract;

public class MusicHunterUris implements ProviderUris, UpgradeDbUris, ShiquContract.ShiquColumns {
  public static final String tableName = ShiquContentProvider.class.getName();
  
  public static final Uri musicHunterRecordUri = Uri.parse("content://com.zaltatro.shiqu.provider/music_hunter_record");
  
  public static final Uri musicHunterOpenUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.shiqu.provider/open"), tableName);
  
  public static final Uri musicHunterEndUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.shiqu.provider/end"), tableName);
  
  public static final Uri musicHunterTableUri = Uri.withAppendedPath(musicHunterRecordUri, tableName);
  
  /**
   * rawQueryUri and upgradeDbUri come from the implemented interfaces. getMaxResultTypeCount sends
   * its raw SQL through this start URI.
   */
  public static final Uri musicHunterStartUri = Uri.withAppendedPath(rawQueryUri, tableName);
  
  public static final Uri musicHunterDoneUri = Uri.withAppendedPath(upgradeDbUri, tableName);
}
