package com.zaltatro.common.apm.store;

/**
 * What the session-keyed APM model shares: the time keys the adapters read ("start", "end").
 */
public abstract class ApmModelBase {

    protected static final String START_KEY = "start";
    protected static final String END_KEY = "end";
}
