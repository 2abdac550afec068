package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The net gate's host list, with each host's availability.
 */
public class HostManager {

    private static final HostManager INSTANCE = new HostManager();

    private final Map<String, Boolean> hosts = new LinkedHashMap<String, Boolean>();

    public static HostManager getInstance() {
        return INSTANCE;
    }


    /** The available hosts. */
    public synchronized List<String> getHosts() {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, Boolean> e : hosts.entrySet()) {
            if (e.getValue()) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /** Marks a host; false when it is not known. */
    public synchronized boolean setAvailable(String host, boolean ack) {
        if (!hosts.containsKey(host)) {
            return false;
        }
        hosts.put(host, ack);
        return true;
    }
}
