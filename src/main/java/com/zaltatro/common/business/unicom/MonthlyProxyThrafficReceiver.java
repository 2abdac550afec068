/*
 * Tracks received and sent bytes while a data-saving proxy is on for a China Telecom or China
 * Unicom SIM. It does this by listening for connectivity changes and adding up the bytes used. On
 * each connected event it checks that the current standard SIM is the stored available SIM for its
 * carrier and that the proxy status is 1. Only then does it record traffic. Bytes gained since the
 * stored baseline are credited only when the previously saved network type is the mobile value.
 * The current type and byte count are then saved for the next event. Shared state lives in the
 * ProxyPreferences and ChinanetProxyPreferences singletons.
 */
package com.zaltatro.common.business.unicom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltatro.common.business.chinanet2.ChinanetProxyPreferences;
import com.zaltatro.common.business.chinanet2.TrafficRecorder;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

/**
 * 免流量包流量监控（联通、电信）
 * 监听网络变化
 * 上次记录的网络为移动网络时，累计流量
 * 保存当前流量值作为下次计算的基准
 */
public class MonthlyProxyThrafficReceiver extends BroadcastReceiver {

    /**
     * Compared with the active network type, and also saved as the last network type. The next
     * event then sees the previous stretch as not mobile and credits nothing.
     */
    private final int wifiType = ConnectivityManager.TYPE_WIFI;
    // 保存到配置中的移动网络类型值
    private final int mobileType = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager = null;
            android.net.NetworkInfo activeNetInfo = null;
            // A failed service lookup leaves activeNetInfo null, and the event is then skipped
            // below rather than thrown.
            try{
                connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                activeNetInfo = connectivityManager.getActiveNetworkInfo();
            }catch (Exception e){
                e.printStackTrace();
            }
            ProxyPreferences preferences=ProxyPreferences.getInstance();
            DebugLog.logDebug("sensen","  month status ="+preferences.getProxyStatus());
            // Disconnected events change neither the baseline nor the saved type. The next
            // connected event therefore measures from the last saved baseline.
            if(activeNetInfo !=null && activeNetInfo.isConnected()){
                checkSimAndRecord(context, preferences, activeNetInfo);
            }
        }
    }

    /**
     * The telecom check runs first. A SIM code that is neither telecom nor unicom records nothing.
     */
    private void checkSimAndRecord(Context context, ProxyPreferences preferences, android.net.NetworkInfo activeNetInfo) {
        String simcode = ProxyPreferences.getInstance().getCurrentStandradSim();
        if(UnicomImsiUtils.isTelecomSim(simcode)){
            ChinanetProxyPreferences chianNetProxyPrefs = ChinanetProxyPreferences.getInstance();
            String chinaNetSim = chianNetProxyPrefs.getAvailableSim();
            // Recording needs both conditions: the proxy's stored SIM equals the current one, and
            // its status equals 1.
            if (chinaNetSim.equals(simcode)
                    && (1 == chianNetProxyPrefs.getProxyStatus())) {
                recordChinaNetTraffic(context, activeNetInfo, chianNetProxyPrefs);

            }
        } else if(UnicomImsiUtils.isUnicomSim(simcode)){
            String unicomSim = ProxyPreferences.getInstance().getCurrentAvailableSim();
            if (unicomSim.equals(simcode)
                    && (1 == preferences.getProxyStatus())) {
                recordUnicomTraffic(context, preferences, activeNetInfo);
            }
        }
    }

    /**
     * Follows the same steps as recordUnicomTraffic, but the delta is handled by a TrafficRecorder
     * against the ChinanetProxyPreferences store.
     */
    private void recordChinaNetTraffic(Context context, android.net.NetworkInfo activeNetInfo,
                                      ChinanetProxyPreferences chianNetProxyPrefs) {
        TrafficStatistics trafficStatistics = TrafficStatistics.getInstance();
        long currentRxBytes = trafficStatistics.getTotalRxBytes();
        TrafficRecorder chinaNetStatistics = new TrafficRecorder();
        int lastNetWorkType = chianNetProxyPrefs.getNetworkType();
        DebugLog.logDebug("sensen", "current Time = "+System.currentTimeMillis() + "  network  " + NetworkUtils.getNetworkTypeName(context));
        // Whether a delta is recorded depends only on the saved previous type, not on the current
        // one. Every non-wifi type is treated as mobile and saved as mobileType.
        if(activeNetInfo.getType() == wifiType){
            if (lastNetWorkType == mobileType) {
                chinaNetStatistics.recordTraffic(currentRxBytes, chianNetProxyPrefs);
             }
             chianNetProxyPrefs.setNetworkType(wifiType);
         }else{
            if (lastNetWorkType == mobileType) {
                DebugLog.logDebug("sensen","MonthlyProxyThrafficReceiver network type 3G ");
                chinaNetStatistics.recordTraffic(currentRxBytes, chianNetProxyPrefs);
              }
            chianNetProxyPrefs.setNetworkType(mobileType);
          }

        DebugLog.logDebug("sensen", "currentRxBytes  = "
                +currentRxBytes +"   CumulativeTraffic = "+ chianNetProxyPrefs.getCurrentCumulativeTraffic());
        // The new baseline is written after recording, so the next mobile stretch is measured from
        // this byte count.
        chianNetProxyPrefs.setTempTraffic(currentRxBytes);

    }

    /**
     * Bytes received since the previous event are credited only when the previous network was
     * mobile. They are added to the daily, monthly and total counters kept in preferences.
     */
    private void recordUnicomTraffic(Context context, ProxyPreferences preferences,
                                     android.net.NetworkInfo activeNetInfo) {
        TrafficStatistics trafficStatistics = TrafficStatistics.getInstance();
        long currentRxBytes = trafficStatistics.getTotalRxBytes();
        int lastNetWorkType = preferences.getNetworkType();
        DebugLog.logDebug("sensen", "current Time = " + System.currentTimeMillis() + "  network  " + NetworkUtils.getNetworkTypeName(context));
        // Example: the saved type is 2 with a baseline of 1000, and the count now reads 5000 on
        // wifi. recordTraffic adds 4000 bytes, and then wifiType is saved.
        if(activeNetInfo.getType() == wifiType){
                if (lastNetWorkType == mobileType) {
                    trafficStatistics.recordTraffic(currentRxBytes, preferences);
                }
                preferences.setNetworkType(wifiType);
            }else{
                if (lastNetWorkType == mobileType) {
                    DebugLog.logDebug("sensen", "MonthlyProxyThrafficReceiver network type 3G ");
                    trafficStatistics.recordTraffic(currentRxBytes, preferences);
                }
                preferences.setNetworkType(mobileType);
            }

        DebugLog.logDebug("sensen", "currentRxBytes  = "
                + currentRxBytes + "   CumulativeTraffic = " + preferences.getCurrentCumulativeTraffic());
        // This must come after recordTraffic, which reads the old baseline with getTempTraffic.
        // Reversing the order would make every delta zero.
        preferences.setTempTraffic(currentRxBytes);
    }
}
