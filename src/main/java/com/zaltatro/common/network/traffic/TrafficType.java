package com.zaltatro.common.network.traffic;

/**
 * The kinds of network use TrafficManager counts: protocol requests and downloads.
 */
public enum TrafficType {
    TRAFFIC_PROTOCOL,
    TRAFFIC_DOWNLOAD
}
