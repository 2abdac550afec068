/*
 * Immutable state of type 3 that carries a reason code and whether a reconnect should be
 * scheduled; onWaiting and the events' canStart read the connect flag.
 */
package com.zaltatro.common.push.connection;

/**
 * 等待状态
 */
public class WaitingState extends AbstractState {
    private int code;
    private boolean connect;

    public boolean isConnect() {
        return connect;
    }

    public WaitingState(int code, boolean connect) {
        this.code = code;
        this.connect = connect;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int getType() {
        return 3;
    }
}
