/*
 * Holds constants for reading a join of the mv_care_list and mvinfo tables: Uris for the list and
 * raw-query paths, each with FileManagerProvider's class name appended as one more path segment,
 * and a column list to use in a SELECT.
 */
package com.zaltatro.common.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.filemanager.FileManagerProvider;

public class MvCareColumns implements BaseColumns, ProviderUris {

	public static final String fileClassName = FileManagerProvider.class.getName();

	public static final Uri mvCareListUri = Uri.parse("content://com.zaltatro.shiqu.provider/mv_care_list");
	/**
	 * The result ends in two segments, mv_care_list followed by the fully qualified class name of
	 * FileManagerProvider.
	 */
	public static final Uri mvCareListFileUri = Uri.withAppendedPath(mvCareListUri, fileClassName);
	public static final Uri rawQueryFileUri = Uri.withAppendedPath(rawQueryUri, fileClassName);

	/**
	 * Every column is prefixed with its table name, so a name present in both joined tables is not
	 * ambiguous; the string is meant to go after SELECT, and the columns come out in the order
	 * listed.
	 */
	public static final String selectionColumns = "mv_care_list" + "." + "mv_addtime" + "," + "mv_care_list" + "." + "mv_tag" + ","
			+ "mvinfo" + "." + MvCareColumns._ID + "," + "mvinfo" + "." + "videoid" + ","
			+ "mvinfo" + "." + "hash" + "," + "mvinfo" + "." + "lehash" + ","
			+ "mvinfo" + "." + "lesize" + "," + "mvinfo" + "." + "sdhash" + ","
			+ "mvinfo" + "." + "sdsize" + "," + "mvinfo" + "." + "hdhash" + ","
			+ "mvinfo" + "." + "hdsize" + "," + "mvinfo" + "." + "sqhash" + ","
			+ "mvinfo" + "." + "sqsize" + "," + "mvinfo" + "." + "rqhash" + ","
			+ "mvinfo" + "." + "rqsize" + "," + "mvinfo" + "." + "filename" + ","
			+ "mvinfo" + "." + "singer" + "," + "mvinfo" + "." + "mvinfo" + ","
			+ "mvinfo" + "." + "img_url" + "," + "mvinfo" + "." + "user_id" + ","
			+ "mvinfo" + "." + "video_type" + "," + "mvinfo" + "." + "modified_date";

}
