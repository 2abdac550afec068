package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.List;

/**
 * What an update of the net gate config changed: the carrier and area it was for, and the hosts
 * and services it kept or replaced.
 */
public class AckUpdateStatEntity {
    public int isp;
    public int area;
    public final List<HostConfig> hosts = new ArrayList<HostConfig>();
    public final List<HostConfig[]> hostUpdates = new ArrayList<HostConfig[]>();
    public final List<AckServiceConfig> services = new ArrayList<AckServiceConfig>();
    public final List<AckServiceConfig[]> serviceUpdates = new ArrayList<AckServiceConfig[]>();

    public void addHosts(List<HostConfig> list) {
        if (list != null) {
            hosts.addAll(list);
        }
    }

    /** newEntity is null when the old host stays. */
    public void addHostUpdate(HostConfig oldEntity, HostConfig newEntity) {
        hostUpdates.add(new HostConfig[]{oldEntity, newEntity});
    }

    public void addServices(List<AckServiceConfig> list) {
        if (list != null) {
            services.addAll(list);
        }
    }

    /** newEntity is null when the old service stays. */
    public void addServiceUpdate(AckServiceConfig oldEntity, AckServiceConfig newEntity) {
        serviceUpdates.add(new AckServiceConfig[]{oldEntity, newEntity});
    }
}
