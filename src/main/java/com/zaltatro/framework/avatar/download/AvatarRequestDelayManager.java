/*
 * Lazily created singleton that wraps a StatisticsReporter built from the application context.
 * Each enable method passes its RequestDelayInfo to reportFailureType, and each disable method
 * passes it to reportSuccessType, with a fixed type code of 45, 46 or 60 per pair.
 */
package com.zaltatro.framework.avatar.download;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.framework.netdelay.DelayRequestScheduler;
import com.zaltatro.framework.statistics.delay.StatisticsReporter;

public class AvatarRequestDelayManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AvatarRequestDelayManager instance = null;

    private DelayRequestScheduler delayHelper;

    private AvatarRequestDelayManager() {
        // Built on the first getInstance call, so the application context must already be
        // available then.
        delayHelper = new StatisticsReporter(KGCommonApplication.getAppContext());
    }

    public static AvatarRequestDelayManager getInstance() {
        if (instance == null) {
            synchronized (AvatarRequestDelayManager.class){
                if(instance==null){
                    instance = new AvatarRequestDelayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启用延迟
     *
     * @param delay
     */
    public void enableType45Delay(RequestDelayInfo delay) {
        // Pairs with disableType45Delay, which passes the same code to the success report.
        delayHelper.reportFailureType(45, delay);
    }

    /**
     * 结束延迟
     *
     * @param delay
     */
    public void disableType45Delay(RequestDelayInfo delay) {
        delayHelper.reportSuccessType(45, delay);
    }

    /**
     * 启用延迟
     *
     * @param delay
     */
    public void enableType60Delay(RequestDelayInfo delay) {
        delayHelper.reportFailureType(60, delay);
    }

    /**
     * 结束延迟
     *
     * @param delay
     */
    public void disableType60Delay(RequestDelayInfo delay) {
        delayHelper.reportSuccessType(60, delay);
    }

    /**
     * 启用延迟
     */
    public void enableType46Delay(RequestDelayInfo delay) {
        delayHelper.reportFailureType(46, delay);
    }

    /**
     * 结束延迟
     */
    public void disableType46Delay(RequestDelayInfo delay) {
        delayHelper.reportSuccessType(46, delay);
    }

}
