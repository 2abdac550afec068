package com.zaltatro.framework.service;

import android.content.ContentProviderOperation;

/**
 * A database operation queued with the background service under a key and applied later in one
 * batch (KugouBackgroundService.applyOperations).
 */
public class KGContentProviderOperation {

    private final ContentProviderOperation operation;

    public KGContentProviderOperation(ContentProviderOperation operation) {
        this.operation = operation;
    }

    public ContentProviderOperation toOperation() {
        return operation;
    }
}
