/*
 * Record of a connection close: the close code, the reason text and whether the remote side closed
 * it. It has no setters and reports type 1 among AbstractState events.
 */
package com.zaltatro.common.push.connection;

public class CloseEvent extends AbstractState {
    private int code;
    private String reason;
    private boolean remote;

    /**
     * Leaves code at 0, reason null and remote false.
     */
    public CloseEvent() {
    }

    public CloseEvent(int code, String reason, boolean remote) {
        this.code = code;
        this.reason = reason;
        this.remote = remote;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public boolean isRemote() {
        return remote;
    }

    @Override
    public int getType() {
        return 1;
    }
}
