/*
 * Public-field holder that pairs a numeric code and an optional exception with a ConnectionState2
 * value.
 */
package com.zaltatro.common.push.connection;

public class ConnectionState {
    public int code;
    public Exception error;
    public ConnectionState2 state;

    public ConnectionState(int code, Exception error, ConnectionState2 state) {
        this.code = code;
        this.error = error;
        this.state = state;
    }
}
