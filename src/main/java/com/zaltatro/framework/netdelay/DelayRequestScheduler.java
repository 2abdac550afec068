package com.zaltatro.framework.netdelay;

import com.zaltatro.common.network.RequestDelayInfo;

/**
 * Reports how long requests took and whether they succeeded (StatisticsReporter sends them as
 * realtime statistics).
 */
public interface DelayRequestScheduler {

    void reportSuccessDelay(RequestDelayInfo delayInfo);

    void reportFailureDelay(RequestDelayInfo delayInfo);

    void reportStart();

    void reportEnd();

    void reportSuccessType(int type, RequestDelayInfo delayInfo);

    void reportFailureType(int type, RequestDelayInfo delayInfo);
}
