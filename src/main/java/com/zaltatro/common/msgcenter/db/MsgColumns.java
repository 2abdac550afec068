/*
 * Defines the content URIs for the msg table: the provider's msg base URI and the inherited
 * rawQueryUri, each extended with FileManagerProvider's fully qualified class name as a final path
 * segment.
 */
package com.zaltatro.common.msgcenter.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.common.filemanager.FileManagerProvider;

/**
 * 消息表 Uri
 */
public class MsgColumns implements BaseColumns, ProviderUris {

    public static final String ownerName = FileManagerProvider.class.getName();

    public static final Uri baseUri = Uri.parse("content://com.zaltatro.shiqu.provider/msg");

    public static final Uri contentUri = Uri.withAppendedPath(baseUri, ownerName);

    public static final Uri alternateUri = Uri.withAppendedPath(rawQueryUri, ownerName);
}
