/*
 * Tracks hosts with the time each was recorded and drops those whose age reaches the keepalive
 * window. recordHost stores one timestamp per host, replacing any earlier one, and containsHost
 * tests membership. removeExpired purges stale entries against a time the caller supplies and
 * reports whether a given host was among them.
 */
package com.zaltatro.common.push;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查上次创建时间，如果超过了KeepAlive，则从黑名单删除
 */
public class HostBlacklist {
    private long keepaliveMillis;

    private Map<String, Long> hostTimes = new HashMap<String, Long>();

    public HostBlacklist(long keepaliveMillis) {
        this.keepaliveMillis = keepaliveMillis;
    }

    public void recordHost(String host, long ttl) {
        hostTimes.put(host, ttl);
    }

    public boolean containsHost(String host) {
        return hostTimes.containsKey(host);
    }

    /**
     * ttl is the current time in the same units as the recorded values. For example, with
     * keepalive 60000, a host recorded at 1000 and ttl 61000 has age 60000 and expires, because
     * the test is >=.
     */
    public boolean removeExpired(long ttl, String uri) {
        boolean isBlocked = false;
        List<String> expiredHosts = new ArrayList<String>();

        for (String key : hostTimes.keySet()) {
            if ((ttl - hostTimes.get(key)) >= keepaliveMillis) {
                expiredHosts.add(key);
            }
        }
        // Expired keys are gathered first and removed in a second loop, because removing from the
        // map while iterating its keySet would throw ConcurrentModificationException.
        for (int i = 0; i < expiredHosts.size(); i++) {
            // The result is true only when a non-empty uri exactly equals one of the removed
            // hosts.
            if (!isBlocked && !TextUtils.isEmpty(uri) && uri.equals(expiredHosts.get(i))) {
                isBlocked = true;
            }
            hostTimes.remove(expiredHosts.get(i));
        }

        DebugLog.logDebug("HostBlack", " expire host=" + expiredHosts.toString()
                + ", black=" + hostTimes.keySet().toString());
        return isBlocked;
    }

    public void clear() {
        hostTimes.clear();
    }
}
