/*
 * Holds the content URI for the ugctask path. The implemented interfaces add their own constants,
 * such as BaseColumns' _ID.
 */
package com.zaltatro.android.ugc.task;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;
import com.zaltatro.framework.database.ShiquContentProvider;

/**
 * URI of the ugctask path, served by ShiquContentProvider.
 */
public class UgcTaskColumns implements BaseColumns, ProviderUris {
    /**
     * The provider class's full name is added as one more path segment after ugctask.
     */
    public static final Uri ugcTaskPathUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.shiqu.provider/ugctask"),
            ShiquContentProvider.class.getName());
}
