/*
 * Checked exception for a closed connection. QuicklyRetryMode.onClosed does not count it as a
 * heartbeat timeout.
 */
package com.zaltatro.common.push.error;

public class ClosedException extends Exception {
    public ClosedException() {
        super();
    }

    public ClosedException(String detailMessage) {
        super(detailMessage);
    }
}
