/*
 * URI constants for the contacts_kg_friend provider table. tableUri and altTableUri append the
 * provider's class name as a path segment to contentUri and to rawQueryUri, which comes from
 * ProviderUris.
 */
package com.zaltatro.common.msgcenter.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.common.filemanager.FileManagerProvider;

public class KgFriendContract implements BaseColumns, ProviderUris {

    public static final String className = FileManagerProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://com.zaltatro.shiqu.provider/contacts_kg_friend");
    public static final Uri tableUri = Uri.withAppendedPath(contentUri, className);
    public static final Uri altTableUri = Uri.withAppendedPath(rawQueryUri, className);

}
