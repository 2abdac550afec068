package com.zaltatro.common.push.connection;

/**
 * The connection is being (re)opened.
 */
public class RestartState extends AbstractState {

    @Override
    public int getType() {
        return 2;
    }
}
