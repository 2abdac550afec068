/*
 * Wraps the ConnectedCmdParams of a connect in a state event reported as type 4. The params field
 * is public and can be replaced.
 */
package com.zaltatro.common.push.connection;

import com.zaltatro.common.push.keepalive.ConnectedCmdParams;

public class ConnectParamsEvent extends AbstractState {
    public ConnectedCmdParams params;

    public ConnectParamsEvent(ConnectedCmdParams params) {
        this.params = params;
    }

    @Override
    public int getType() {
        return 4;
    }
}
