/*
 * Checked exception for a connection failure. QuicklyRetryMode.onClosed does not count it as a
 * heartbeat timeout.
 */
package com.zaltatro.common.push.error;

public class ConnectionException extends Exception {
    public ConnectionException() {
        super();
    }

    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
