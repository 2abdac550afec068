/*
 * Fixes the content URIs the APM store uses: ApmDao writes and deletes through SESSION_URI and
 * reads through ITEM_URI, and ApmProvider builds the row URIs it returns from ITEM_URI.
 */
package com.zaltatro.common.apm.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ProviderUris;

public class ApmContract implements BaseColumns, ProviderUris {
    public static final String PROVIDER_CLASS = ApmProvider.class.getName();
    public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.shiqu.provider/apm_info");
    /**
     * Both URIs end with the provider class name, e.g. CONTENT_URI +
     * "/com.zaltatro.common.apm.store.ApmProvider".
     */
    public static final Uri SESSION_URI= Uri.withAppendedPath(CONTENT_URI, PROVIDER_CLASS);
    /**
     * rawQueryUri is inherited from ProviderUris.
     */
    public static final Uri ITEM_URI = Uri.withAppendedPath(rawQueryUri, PROVIDER_CLASS);
}
