/*
 * Foreground APM model that keeps every event's data in one ApmCache keyed by event type. start
 * clears earlier data for the type and stamps a start time, the record calls add timestamps or
 * business values, and end stamps the end time and hands the data to ApmTranslator on ApmExecutor.
 * Because data is keyed by type, two overlapping flows of the same type share and reset one entry.
 */
package com.zaltatro.common.apm.store;

import android.os.SystemClock;

import com.zaltatro.common.apm.adapter.ApmTranslator;
import com.zaltatro.common.apm.cache.ApmCache;
import com.zaltatro.common.apm.cache.ApmLimiter;
import com.zaltatro.common.apm.cache.model.ApmData;

/**
 * 整个前台进程用一个模型进行统计记录
 */
public class ForegroundApmModel extends ApmModel {
    static volatile ForegroundApmModel instance;
    ApmCache storage = new ApmCache();
    private static long lastTime = 0;


    @Override
    public void start(String type) {
        // Clearing first means a second start before end drops whatever the earlier run had
        // collected.
        storage.removeKey(type);
        storage.addTimeData(type, "start", getElapsedTime());
    }

    public void recordIdentification(String type, String identification) {
        storage.addTimeData(type, identification, getElapsedTime());
    }

    @Override
    public void recordIdentification(String type, String identification, String business) {
        storage.addBusinessData(type, identification, business);

    }

    @Override
    public void end(final String type) {
        storage.addTimeData(type, "end", getElapsedTime());
        ApmExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApmData apmData = storage.takeApmDataByKey(type);
                // Data without a start stamp, e.g. from an end with no matching start, is taken
                // out of the cache but not translated.
                if (apmData != null) {
                    if (apmData.getTimeData() != null && apmData.getTimeData().get("start") != null) {
                        ApmTranslator.getInstance().translate(type, apmData);
                    }
                }
            }
        });
    }

    public void startSampled(String type, int subLineMaxNumber) {
        ApmLimiter.getInstance().setMaxNumber(type, subLineMaxNumber);
        start(type);
    }


    public void endIdentification(String type, String identification) {
        ApmLimiter.getInstance().addIdentification(type, identification);
        // While the limiter reports its limit as reached, only a timestamp is added; otherwise the
        // event is ended and sent.
        if (ApmLimiter.getInstance().isLimitReached(type)) {
            recordIdentification(type, identification);
        } else {
            end(type);
        }
    }


    public static ForegroundApmModel getForegroundInstance() {
        if (instance == null) {
            synchronized (ForegroundApmModel.class) {
                if (instance == null) {
                    instance = new ForegroundApmModel();
                }
            }
        }
        return instance;
    }


    private ForegroundApmModel() {
    }


    private long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
