/*
 * Declares the URIs for the recent-MV table on the shared provider and also implements
 * ShiquContract.ShiquColumns, bringing its constants into scope. openUri extends the mv_recent
 * base path and endUri extends rawQueryUri from ProviderUris, both with the ShiquContentProvider
 * class name appended.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.contract.ShiquContract;

/**
 * 最近MV列表存储
 */
public class MvRecentContract implements BaseColumns, ProviderUris,
    ShiquContract.ShiquColumns {
  /** 追加在各Uri末尾的类名 **/
  public static final String pathSegment = ShiquContentProvider.class.getName();

  /** 基础表路径 **/
  public static final Uri baseUri = Uri.parse(
      "content://com.zaltatro.shiqu.provider/mv_recent");
  public static final Uri openUri = Uri.withAppendedPath(baseUri, pathSegment);
  public static final Uri endUri = Uri.withAppendedPath(rawQueryUri,
      pathSegment);
}
