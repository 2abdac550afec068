package com.zaltatro.common.network.retry;

import java.util.HashMap;
import java.util.Map;

/**
 * The common service's record of retried requests: per original URL, how each URL tried for it
 * fared (connState 0..2 indexes RetryRecord.retryCounts).
 */
public class RetryRecordStore {

    private static final RetryRecordStore INSTANCE = new RetryRecordStore();

    private final Map<String, RetryConfigInfo> configs = new HashMap<String, RetryConfigInfo>();

    public static RetryRecordStore getInstance() {
        return INSTANCE;
    }

    public synchronized void saveRetryRecord(String oriUrl, String url, int retryType, int connState) {
        RetryConfigInfo info = configs.get(oriUrl);
        if (info == null) {
            info = new RetryConfigInfo();
            configs.put(oriUrl, info);
        }
        RetryConfigInfo.RetryRecord record = null;
        for (RetryConfigInfo.RetryRecord r : info.retryRecords) {
            if (r.domain.equals(url)) {
                record = r;
            }
        }
        if (record == null) {
            record = new RetryConfigInfo.RetryRecord(url);
            info.retryRecords.add(record);
        }
        if (connState >= 0 && connState < record.retryCounts.length) {
            record.retryCounts[connState]++;
        }
    }

    /** Null when nothing was recorded for the URL. */
    public synchronized RetryConfigInfo getRetryConfig(String oriUrl) {
        return configs.get(oriUrl);
    }
}
