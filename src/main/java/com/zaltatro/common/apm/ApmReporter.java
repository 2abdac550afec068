/*
 * Forwards APM timing and parameter calls for a data enum to one backing reporter, chosen once
 * when the lazily created singleton is first built. Each forwarding method skips the call when no
 * reporter was chosen, and each method that takes a time resolves the -2 placeholder before
 * passing the time on.
 */
package com.zaltatro.common.apm;

import android.os.Bundle;
import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;

public class ApmReporter implements ApmStatisticsApi {

    /**
     * Set only in the constructor. It stays null when the process is neither foreground nor a
     * support process, which makes every method a no-op.
     */
    private ApmStatisticsApi reporter;

    private static volatile ApmReporter instance;
    private static Object lock = new Object();

    private ApmReporter() {
        boolean foreground = KGCommonApplication.isForeground();
        // The foreground check comes first, so a foreground process gets the manager even when it
        // is also a support process.
        if (foreground) {
            reporter = ApmStatisticsMgr.getInstance();
        } else {
            boolean supportProcess = KGCommonApplication.isSupportProcess();
            if (supportProcess) {
                reporter = new NoOpApmReporter();
            }
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check under the lock stops two threads from each constructing one.
     */
    public static ApmReporter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApmReporter();
                }
            }
        }
        return instance;
    }

    /**
     * -2 stands for the current time, as the common service's APM calls take it.
     */
    private static long now(long time) {
        // Any value other than -2, including 0 and other negatives, passes through unchanged.
        return time == -2 ? SystemClock.elapsedRealtime() : time;
    }

    @Override
    public void recordStart(ApmDataEnum e, long time) {
        if (reporter != null) {
            reporter.recordStart(e, now(time));
        }
    }

    @Override
    public void recordEnd(ApmDataEnum e, long time) {
        if (reporter != null) {
            reporter.recordEnd(e, now(time));
        }
    }

    @Override
    public void recordBegin(ApmDataEnum e, long time) {
        if (reporter != null) {
            reporter.recordBegin(e, now(time));
        }
    }

    @Override
    public void recordFinish(ApmDataEnum e, long time) {
        if (reporter != null) {
            reporter.recordFinish(e, now(time));
        }
    }

    @Override
    public void recordTimeout(ApmDataEnum e, long time) {
        if (reporter != null) {
            reporter.recordTimeout(e, now(time));
        }
    }

    @Override
    public void addParam(ApmDataEnum e, String paramkey, String paramValue) {
        if (reporter != null) {
            reporter.addParam(e, paramkey, paramValue);
        }
    }

    @Override
    public void addBundle(ApmDataEnum e, Bundle bundle) {
        if (reporter != null) {
            reporter.addBundle(e, bundle);
        }
    }

    @Override
    public void setSuccess(ApmDataEnum e, boolean success) {
        if (reporter != null) {
            reporter.setSuccess(e, success);
        }
    }

    @Override
    public void setFlag(int type, boolean state) {
        if (reporter != null) {
            reporter.setFlag(type, state);
        }
    }

    static class NoOpApmReporter implements ApmStatisticsApi {
    }
}
