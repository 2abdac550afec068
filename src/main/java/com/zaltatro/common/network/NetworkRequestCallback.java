package com.zaltatro.common.network;

/**
 * Tells RequestHelper what kind of request it runs, for the traffic accounting.
 */
public interface NetworkRequestCallback {

    boolean isNetTrafficTask();

    boolean isStaticsReqeustPackage();
}
