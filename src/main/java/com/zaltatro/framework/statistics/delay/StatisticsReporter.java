/*
 * Turns request-delay callbacks into network statistics records and sends each one asynchronously
 * through StatisticsSender. The start and end callbacks send a lyric-load percent task with stage
 * 1 or stage 2. Every record sets state 1 for success or 0 for failure, a type code, and para.
 * When delay info is present, it also carries the delay, server id, server IP and method.
 * Success-delay reporting also measures the gap between the shared T1 and T2 timestamps kept in
 * KGStatisticsRealtimeSend and then resets both.
 */
package com.zaltatro.framework.statistics.delay;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.framework.netdelay.DelayRequestScheduler;
import com.zaltatro.framework.statistics.kpi.LyricLoadPercentTask;
import com.zaltatro.framework.statistics.realtime.KGStatisticsRealtimeSend;

public class StatisticsReporter implements DelayRequestScheduler {

    private Context mContext = null;

    public StatisticsReporter(Context context) {
        this.mContext = context;
    }

    @Override
    public void reportSuccessDelay(RequestDelayInfo delayInfo) {
        NetworkRecord record = new NetworkRecord();
        // A separate success record of type 39, with no delay details, is sent before the delay
        // record.
        record.setState(1);
        record.setType(39);
        StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(mContext, record));

        // T2 is stamped now. Para is T2 minus T1 only when T1 was set, and 0 otherwise; for
        // example, T1 = 1000 ms and T2 = 1350 ms give 350.
        KGStatisticsRealtimeSend.setT2(System.currentTimeMillis());

        NetworkRecord delayRecord = new NetworkRecord();
        int delaytime = 0;
        if(KGStatisticsRealtimeSend.getT1() != 0)
        {
            delaytime = (int)(KGStatisticsRealtimeSend.getT2() - KGStatisticsRealtimeSend.getT1());
        }
        delayRecord.setPara(delaytime);
        delayRecord.setState(1);
        delayRecord.setType(19);
        // When delayInfo is null, the record carries only para, state and type.
        if (delayInfo != null) {
            delayRecord.setDelay(delayInfo.getDelayMillis());
            delayRecord.setServerId(delayInfo.getServerId());
            delayRecord.setServerIp(delayInfo.getServerIp());
            delayRecord.setMethod(delayInfo.getMethod());
        }
        StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(mContext, delayRecord));

        // Both timestamps are reset to 0, so a later success without a fresh T1 reports para 0.
        KGStatisticsRealtimeSend.setT1(0);
        KGStatisticsRealtimeSend.setT2(0);
    }

    @Override
    public void reportFailureDelay(RequestDelayInfo delayInfo) {
        NetworkRecord delayRecord = new NetworkRecord();
        // Failure records always carry para 0 and state 0, and their type here is fixed at 19,
        // unlike reportFailureType.
        delayRecord.setPara(0);
        delayRecord.setState(0);
        if (delayInfo != null) {
            delayRecord.setDelay(delayInfo.getDelayMillis());
            delayRecord.setServerId(delayInfo.getServerId());
            delayRecord.setServerIp(delayInfo.getServerIp());
            delayRecord.setMethod(delayInfo.getMethod());
        }
        delayRecord.setType(19);
        StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(mContext, delayRecord));
    }

    @Override
    public void reportStart() {
        // Uses the application context instead of the context given to the constructor.
        StatisticsSender.sendAsync(new LyricLoadPercentTask(KGCommonApplication.getAppContext(), 1));
    }

    @Override
    public void reportEnd() {
        StatisticsSender.sendAsync(new LyricLoadPercentTask(KGCommonApplication.getAppContext(), 2));
    }

    @Override
    public void reportSuccessType(int type, RequestDelayInfo delayInfo) {
        // Same record layout as the delay reports, but the caller supplies the type, para is 0 and
        // the T1 and T2 timestamps are left untouched.
        NetworkRecord delayRecord = new NetworkRecord();
        delayRecord.setPara(0);
        delayRecord.setState(1);
        delayRecord.setType(type);
        if (delayInfo != null) {
            delayRecord.setDelay(delayInfo.getDelayMillis());
            delayRecord.setServerId(delayInfo.getServerId());
            delayRecord.setServerIp(delayInfo.getServerIp());
            delayRecord.setMethod(delayInfo.getMethod());
        }
        StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(mContext, delayRecord));
    }

    @Override
    public void reportFailureType(int type, RequestDelayInfo delayInfo) {
        // Mirrors reportSuccessType with state 0 and the caller's type.
        NetworkRecord delayRecord = new NetworkRecord();
        delayRecord.setPara(0);
        delayRecord.setState(0);
        delayRecord.setType(type);
        if (delayInfo != null) {
            delayRecord.setDelay(delayInfo.getDelayMillis());
            delayRecord.setServerId(delayInfo.getServerId());
            delayRecord.setServerIp(delayInfo.getServerIp());
            delayRecord.setMethod(delayInfo.getMethod());
        }
        StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(mContext, delayRecord));
    }
}
