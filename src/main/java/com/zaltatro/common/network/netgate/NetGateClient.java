package com.zaltatro.common.network.netgate;

import java.util.HashMap;
import java.util.Map;

/**
 * The net gate client of this process: the quality codes it measured for each address.
 */
public class NetGateClient {

    private static final NetGateClient INSTANCE = new NetGateClient();

    private final Map<String, int[]> networkCodes = new HashMap<String, int[]>();
    private long delay;
    private AckUpdateStatEntity ackUpdateStat;

    public static NetGateClient getInstance() {
        return INSTANCE;
    }

    /** How long the gate waits for an address before it tries the next. */
    public synchronized void setDelay(long delay) {
        this.delay = delay;
    }

    /** What the last net gate config update changed; null before the first. */
    public synchronized AckUpdateStatEntity getAckUpdateStat() {
        return ackUpdateStat;
    }

    /** The codes measured for an address; empty when none was. */
    public synchronized int[] getNetworkCodes(String ip) {
        int[] codes = networkCodes.get(ip);
        return codes == null ? new int[0] : codes.clone();
    }
}
