package com.zaltatro.common.network.retry;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts, per original domain, how each address tried for it fared (type 0..2 indexes
 * RetryRecord.retryCounts), for choosing the address of the next retry.
 */
public class RetryManager {

    private static final RetryManager INSTANCE = new RetryManager();

    private final Map<String, RetryConfigInfo> configs = new HashMap<String, RetryConfigInfo>();

    public static RetryManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveRecord(String oriDomain, String host, int port, int type) {
        RetryConfigInfo info = configs.get(oriDomain);
        if (info == null) {
            info = new RetryConfigInfo();
            configs.put(oriDomain, info);
        }
        String address = host + ":" + port;
        RetryConfigInfo.RetryRecord record = null;
        for (RetryConfigInfo.RetryRecord r : info.retryRecords) {
            if (r.domain.equals(address)) {
                record = r;
            }
        }
        if (record == null) {
            record = new RetryConfigInfo.RetryRecord(address);
            info.retryRecords.add(record);
        }
        if (type >= 0 && type < record.retryCounts.length) {
            record.retryCounts[type]++;
        }
    }

    /** Null when nothing was recorded for the domain. */
    public synchronized RetryConfigInfo getConfig(String oriDomain) {
        return configs.get(oriDomain);
    }
}
