package com.zaltatro.common.push.connection;

/**
 * Told when the device goes online or offline.
 */
public interface ConnectionObserver {

    void onOnlineChanged(boolean isOn);
}
