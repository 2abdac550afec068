/*
 * Public-field holder for the outcome of a connection attempt: close code, reason, remote flag,
 * any exception, a latency value and the client object it was built with.
 */
package com.zaltatro.common.push.connection;

import org.a.a.a;

public class ConnectionReport {
    public a client;
    public int code;
    public String reason;
    public boolean remote;
    public Exception error;
    public long latency;

    public ConnectionReport(int code, String reason, boolean remote, long latency, Exception error, a client) {
        this.code = code;
        this.reason = reason;
        this.remote = remote;
        this.latency = latency;
        this.error = error;
        this.client = client;
    }
}
