/*
 * Singleton preference store for traffic counters, record timestamps, network type and proxy
 * state. TrafficRecorder reads the counters through these getters and writes them back in one
 * batch. Every getter returns 0, false or an empty string when its key is absent.
 */
package com.zaltatro.common.business.chinanet2;

import com.zaltatro.common.preferences.PreferenceStore;

public class ChinanetProxyPreferences extends PreferenceStore
{
    private static ChinanetProxyPreferences instance;

    private ChinanetProxyPreferences(String name)
    {
        super(name);
    }

    public static synchronized ChinanetProxyPreferences getInstance()
    {
        if (instance == null)
        {
            String name = "chinanet_proxy_preferences";
            instance = new ChinanetProxyPreferences(name);
        }
        return instance;
    }

    public String getAvailablePhone()
    {
        return getString("current_available_phone", "");
    }

    public String getAvailableSim()
    {
        return getString("current_available_chiannet_sim", "");
    }

    public long getCurrentCumulativeTraffic()
    {
        return getLong("current_cumulative_traffic", 0L);
    }

    /**
     * Reads the key curren_time, the same key TrafficRecorder stamps on a day change; the two
     * spellings must stay identical for the day comparison to see the stored time.
     */
    public long getLastRecordTime()
    {
        return getLong("curren_time", 0L);
    }

    public long getMonthCumulativeTraffic()
    {
        return getLong("month_cumulative_traffic", 0L);
    }

    /**
     * Timestamp of the last month rollover, which TrafficRecorder compares to decide whether to
     * add to the monthly total or restart it.
     */
    public long getMonthTime()
    {
        return getLong("month_time", 0L);
    }

    public int getNetworkType()
    {
        return getInt("network_type", 0);
    }

    public int getProxyStatus()
    {
        return getInt("proxy_status", 0);
    }

    /**
     * Baseline byte count that TrafficRecorder subtracts from each new reading to get the bytes
     * added since.
     */
    public long getTempTraffic()
    {
        return getLong("temp_traffic", 0L);
    }

    /** Falls back to the monthly total when no overall total has been stored yet. */
    public long getTotalCumulativeTraffic()
    {
        return getLong("total_cumulative_traffic", getLong("month_cumulative_traffic", 0L));
    }

    public boolean isStrict4gSim()
    {
        return getBoolean("is_strict_4g_sim", false);
    }

    public void setNetworkType(int netWorkType)
    {
        putInt("network_type", netWorkType);
    }

    public void setStrict4gSim(boolean is4gSim)
    {
        putBoolean("is_strict_4g_sim", is4gSim);
    }

    public void setTempTraffic(long trafficData)
    {
        putLong("temp_traffic", trafficData);
    }
}
