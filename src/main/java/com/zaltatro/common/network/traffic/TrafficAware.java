package com.zaltatro.common.network.traffic;

/**
 * Marks a response handler whose request counts as network traffic of its own (the easytrace
 * upload).
 */
public interface TrafficAware {
}
