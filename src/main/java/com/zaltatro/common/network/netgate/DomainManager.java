package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The addresses known for each domain, with their availability.
 */
public class DomainManager {

    private static final DomainManager INSTANCE = new DomainManager();

    private final Map<String, Map<String, Boolean>> domains = new HashMap<String, Map<String, Boolean>>();

    public static DomainManager getInstance() {
        return INSTANCE;
    }


    /** The available addresses of a domain. */
    public synchronized List<String> getAddresses(String domain) {
        List<String> result = new ArrayList<String>();
        Map<String, Boolean> ips = domains.get(domain);
        if (ips != null) {
            for (Map.Entry<String, Boolean> e : ips.entrySet()) {
                if (e.getValue()) {
                    result.add(e.getKey());
                }
            }
        }
        return result;
    }

    /** Marks an address of a domain; false when it is not known. */
    public synchronized boolean setAvailable(String domain, String ip, boolean avail) {
        Map<String, Boolean> ips = domains.get(domain);
        if (ips == null || !ips.containsKey(ip)) {
            return false;
        }
        ips.put(ip, avail);
        return true;
    }
}
