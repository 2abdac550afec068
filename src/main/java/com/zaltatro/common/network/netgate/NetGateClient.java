package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The net gate client of this process: the service configs it holds, the listeners told when
 * the hash and check-NAT services change, and the quality codes it measured for each address.
 */
public class NetGateClient {

    /** Told when the host list or a service of the net gate config changes. */
    public interface ConfigListener {
        void onHostConfigsChanged(List<HostConfig> hostConfigEntityList);

        void onServiceConfigChanged(AckServiceConfig ackServiceConfigEntity);
    }

    private static final NetGateClient INSTANCE = new NetGateClient();

    private final Map<String, int[]> networkCodes = new HashMap<String, int[]>();
    private final Map<Integer, AckServiceConfig> services = new HashMap<Integer, AckServiceConfig>();
    private final List<ConfigListener> hashServiceListeners = new ArrayList<ConfigListener>();
    private final List<ConfigListener> checkNatServiceListeners = new ArrayList<ConfigListener>();
    private long delay;
    private AckUpdateStatEntity ackUpdateStat;

    public static NetGateClient getInstance() {
        return INSTANCE;
    }

    public synchronized void registerHashServiceListener(ConfigListener listener) {
        hashServiceListeners.add(listener);
    }

    public synchronized void registerCheckNatServiceListener(ConfigListener listener) {
        checkNatServiceListeners.add(listener);
    }

    /** The config of a service; null when the gate holds none for it. */
    public synchronized AckServiceConfig getAckServiceConfig(int serviceId) {
        return services.get(serviceId);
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
