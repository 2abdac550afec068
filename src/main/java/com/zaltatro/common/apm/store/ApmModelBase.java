package com.zaltatro.common.apm.store;

import android.os.SystemClock;

/**
 * What the session-keyed APM model shares: the time keys the adapters read ("start", "end") and
 * the clock the times are taken from.
 */
public abstract class ApmModelBase {

    protected static final String START_KEY = "start";
    protected static final String END_KEY = "end";

    protected long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
