package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateways known for each original host, with their availability.
 */
public class NetgateManager {

    private static final NetgateManager INSTANCE = new NetgateManager();

    private final Map<String, List<NetgateEntity>> entities = new LinkedHashMap<String, List<NetgateEntity>>();

    public static NetgateManager getInstance() {
        return INSTANCE;
    }


    /** The available gateways for a host, in the order they were added. */
    public synchronized List<NetgateEntity> getEntities(String oriIp) {
        List<NetgateEntity> result = new ArrayList<NetgateEntity>();
        List<NetgateEntity> list = entities.get(oriIp);
        if (list != null) {
            for (NetgateEntity e : list) {
                if (e.available) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    /** Marks a gateway; false when it is not known. */
    public synchronized boolean setAvailable(String netgate, boolean avail) {
        boolean found = false;
        for (List<NetgateEntity> list : entities.values()) {
            for (NetgateEntity e : list) {
                if (e.address.equals(netgate)) {
                    e.available = avail;
                    found = true;
                }
            }
        }
        return found;
    }
}
