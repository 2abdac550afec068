/*
 * Turns a received-byte reading into three running totals: today, this month and all time. Each
 * total grows by the reading minus the stored baseline when that difference is positive. A day or
 * month rollover restarts that total from the difference, or from 0. All changes are collected in
 * one PrefBundle and applied in a single call at the end.
 */
package com.zaltatro.common.business.chinanet2;

import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.preferences.provider.PrefBundle;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

public class TrafficRecorder
{
    public void recordTraffic(long currentRxBytes, ChinanetProxyPreferences proxy)
    {
        long recordCurrenttTime;
        long currentTimeMillis;
        long currentCumulativeTraffic;
        long tempTraffic;
        long recordMonthDate;
        long recordMonthTrafficData;

        recordCurrenttTime = proxy.getLastRecordTime();
        currentTimeMillis = AppInfoUtils.currentTimeMillis();
        tempTraffic = proxy.getTempTraffic();
        DebugLog.logDebug("unicom", "  tempTraffic  = " +
                tempTraffic);
        currentCumulativeTraffic = proxy.getCurrentCumulativeTraffic();
        // Collects writes so the stored counters change together; keys left out keep their stored
        // values.
        PrefBundle values = new PrefBundle();
        if (UnicomImsiUtils.isSameDay(currentTimeMillis, recordCurrenttTime))
        {
            // Example: baseline 1000, reading 1500 and stored day total 200 give 700. A reading at
            // or below the baseline adds nothing and leaves the day total as stored.
            if (currentRxBytes > tempTraffic)
            {
                currentCumulativeTraffic += currentRxBytes - tempTraffic;
                DebugLog.logDebug("unicom", "currentCumulativeTraffic  = " + currentCumulativeTraffic);
                values.putLong("current_cumulative_traffic", currentCumulativeTraffic);
            }
        }
        else
        {
            // Stamps the new day, so the next call on the same day takes the additive branch.
            values.putLong("curren_time", currentTimeMillis);
            if (currentRxBytes > tempTraffic)
            {
                currentCumulativeTraffic = currentRxBytes - tempTraffic;
                DebugLog.logDebug("unicom", "different  currentCumulativeTraffic  = " + currentCumulativeTraffic);
                values.putLong("current_cumulative_traffic", currentCumulativeTraffic);
            }
            else
            {
                // On a new day, a reading not above the baseline writes 0, clearing the previous
                // day's total.
                values.putLong("current_cumulative_traffic", 0L);
            }
        }
        recordMonthDate = proxy.getMonthTime();
        recordMonthTrafficData = proxy.getMonthCumulativeTraffic();
        if (UnicomImsiUtils.isSameMonth(currentTimeMillis, recordMonthDate))
        {
            if (currentRxBytes > tempTraffic)
            {
                recordMonthTrafficData += currentRxBytes - tempTraffic;
                DebugLog.logDebug("unicom", "recordMonthTrafficData  = " + recordMonthTrafficData);
                values.putLong("month_cumulative_traffic", recordMonthTrafficData);
            }
        }
        else
        {
            // Same rollover rule as the day total, keyed on month_time.
            values.putLong("month_time", currentTimeMillis);
            if (currentRxBytes > tempTraffic)
            {
                recordMonthTrafficData = currentRxBytes - tempTraffic;
                DebugLog.logDebug("unicom", "different  recordMonthTrafficData  = " + recordMonthTrafficData);
                values.putLong("month_cumulative_traffic", recordMonthTrafficData);
            }
            else
            {
                values.putLong("month_cumulative_traffic", 0L);
            }
        }
        // Falls back to the month total when no overall total is stored. This total has no
        // rollover and only grows.
        long recordTotalTrafficData = proxy.getTotalCumulativeTraffic();
        if (currentRxBytes > tempTraffic)
        {
            recordTotalTrafficData += currentRxBytes - tempTraffic;
            DebugLog.logDebug("unicom", "recordTotalTrafficData  = " + recordTotalTrafficData);
            values.putLong("total_cumulative_traffic", recordTotalTrafficData);
        }
        // temp_traffic is not part of this batch, so the next call subtracts the same baseline
        // unless setTempTraffic runs in between.
        proxy.apply(values);
    }
}
