/*
 * Checked exception for a server rejection. QuicklyRetryMode.onClosed does not count it as a
 * heartbeat timeout.
 */
package com.zaltatro.common.push.error;

public class ServerRejectException extends Exception {
    public ServerRejectException() {
        super();
    }

    public ServerRejectException(String detailMessage) {
        super(detailMessage);
    }
}
