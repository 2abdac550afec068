/*
 * Measures this app's traffic through Android's per-uid counters and turns the growth between two
 * readings into stored usage figures. The constructor looks up TrafficStats.getUidRxBytes and
 * getUidTxBytes by reflection on FROYO and later. getTotalRxBytes adds received and sent bytes,
 * reading received bytes from /proc/uid_stat when the reflective method is missing. recordTraffic
 * takes the difference from the stored baseline and adds it to daily, monthly and total counters
 * in ProxyPreferences, restarting the daily and monthly counts when the day or month changes. The
 * receiver calls getTotalRxBytes, then recordTraffic, then saves the new baseline.
 */
package com.zaltatro.common.business.unicom;

import android.os.Build;

import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.preferences.provider.PrefBundle;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PathFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class TrafficStatistics {
    private static TrafficStatistics instance;
    /**
     * Uid of this process, used both as the TrafficStats argument and in the /proc paths.
     */
    private int uid = android.os.Process.myUid();
    private Class<?> trafficStatsClass = null;
    private boolean hasRxMethod = false;
    private boolean hasTxMethod = false;
    private Method getUidRxBytesMethod;
    private Method getUidTxBytesMethod;

    /**
     * A lookup failure leaves the method null and its flag false. If the receive lookup succeeds
     * and the send lookup throws, only hasRxMethod becomes true.
     */
    private TrafficStatistics(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                trafficStatsClass = Class.forName("android.net.TrafficStats");
                getUidRxBytesMethod = trafficStatsClass.getMethod("getUidRxBytes", int.class);
                getUidTxBytesMethod = trafficStatsClass.getMethod("getUidTxBytes", int.class);
            } catch(Exception e) {
            }
        }

        if(trafficStatsClass!=null && getUidRxBytesMethod != null) {
            hasRxMethod = true;
        }else {
            hasRxMethod = false;
        }
        if(trafficStatsClass!=null && getUidTxBytesMethod != null) {
            hasTxMethod = true;
        }else {
            hasTxMethod = false;
        }
        DebugLog.logDebug("sensen", "kugou uid = "+uid);
    }

    /**
     * Lazily created under the class lock, so the reflection lookup runs once per process.
     */
    public static synchronized TrafficStatistics getInstance(){
        if(instance == null){
            instance = new TrafficStatistics();
        }
        return instance;
    }

    // 本应用收发的总字节数，无法获取时返回 0
    public long getTotalRxBytes(){
        // Boxed because Method.invoke returns Object.
        Long all = 0L;
        try {
            if(hasRxMethod) {
                // The methods are static, so reflection ignores the first argument to invoke.
                all = (Long)getUidRxBytesMethod.invoke(trafficStatsClass, uid);
                DebugLog.logDebug("sensen", "getUidRxBytes " + all);
            }else {
                all = readProcRxBytes();
            }
            if(hasTxMethod) {
                // Sent bytes are added whichever source supplied the received bytes.
                all += (Long)getUidTxBytesMethod.invoke(trafficStatsClass, uid);
            }
            DebugLog.logDebug("sensen", "all: " + all);
        } catch (Exception e){

        }
        // If an exception is thrown, the sum so far is kept. Example: a failing send-bytes call
        // leaves only the received count. Negative results are reported as 0.
        return all >= 0 ? all : 0;
    }

    /**
     * The delta is currentRxBytes minus the stored baseline, and only a positive delta is added. A
     * smaller reading adds nothing. Example: baseline 1000, reading 5000, same day with daily 200.
     * The daily count becomes 4200, and the month and total each grow by 4000.
     */
    public void recordTraffic(long currentRxBytes, ProxyPreferences proxyPreferences){
        long recordCurrenttTime = proxyPreferences.getCurrentTime();
        long currentTime = System.currentTimeMillis();
        PrefBundle values = new PrefBundle();
        long tempTraffic = proxyPreferences.getTempTraffic();
        DebugLog.logDebug("unicom", "  tempTraffic  = "+tempTraffic);
        long currentCumulativeTraffic = proxyPreferences.getCurrentCumulativeTraffic();
        if(UnicomImsiUtils.isSameDay(currentTime, recordCurrenttTime)){
            if (currentRxBytes > tempTraffic) {
                currentCumulativeTraffic += (currentRxBytes - tempTraffic);
                DebugLog.logDebug("unicom","currentCumulativeTraffic  = "+currentCumulativeTraffic);
                values.putLong("current_cumulative_traffic", currentCumulativeTraffic);
            }
        }else{
            // The key spelling must match ProxyPreferences.getCurrentTime. On a new day the date
            // moves and the daily count restarts, at zero if nothing is added.
            values.putLong("curren_time", currentTime);
            if(currentRxBytes > tempTraffic){
                // The new day's count is just this delta. Example: baseline 1000, reading 5000, so
                // the daily count is 4000.
                currentCumulativeTraffic = currentRxBytes - tempTraffic;
                DebugLog.logDebug("unicom", "different  currentCumulativeTraffic  = " + currentCumulativeTraffic);
                values.putLong("current_cumulative_traffic", currentCumulativeTraffic);
            }else{
                values.putLong("current_cumulative_traffic", 0L);
            }
        }

        long recordMonthDate = proxyPreferences.getMonthTime();
        long recordMonthTrafficData = proxyPreferences.getMonthCumulativeTraffic();
        if(UnicomImsiUtils.isSameMonth(currentTime, recordMonthDate)){
            if (currentRxBytes > tempTraffic) {
                recordMonthTrafficData += (currentRxBytes - tempTraffic);
                DebugLog.logDebug("unicom","recordMonthTrafficData  = "+recordMonthTrafficData);
                values.putLong("month_cumulative_traffic", recordMonthTrafficData);
            }

        }else{
            // Monthly reset, mirroring the daily one: the month timestamp moves and the count
            // restarts from this delta or 0.
            values.putLong("month_time", currentTime);
            if(currentRxBytes > tempTraffic){
                recordMonthTrafficData = currentRxBytes - tempTraffic;
                DebugLog.logDebug("unicom","different  recordMonthTrafficData  = "+recordMonthTrafficData);
                values.putLong("month_cumulative_traffic", recordMonthTrafficData);
            }else{
                values.putLong("month_cumulative_traffic", 0L);
            }

        }

        // The total is never reset. Its value is read before this batch is written. Example: month
        // 300, no total key yet, delta 100, so the total is 400.
        long recordTotalTrafficData = proxyPreferences.getTotalCumulativeTraffic();
        if(currentRxBytes > tempTraffic){
            recordTotalTrafficData += (currentRxBytes - tempTraffic);
            DebugLog.logDebug("unicom","recordTotalTrafficData  = "+recordTotalTrafficData);
            values.putLong("total_cumulative_traffic", recordTotalTrafficData);
        }
        // The day, month and total values are written in one call, so they change together.
        proxyPreferences.putValues(values);

    }

    // 无法使用 TrafficStats 时，从 /proc/uid_stat 读取 tcp、udp 接收字节数
    private long readProcRxBytes(){
        String tcpInFile = "/proc/uid_stat/" + uid + "/tcp_rcv";
        String udpInFile = "/proc/uid_stat/" + uid + "/udp_rcv";
        // -1 marks a file that was not read.
        long tcpInData = -1;
        long udpInData = -1;

        File f1 = new PathFile(tcpInFile);
        if(f1.exists()) {
            BufferedReader rd = null;
            String line;
            try {
                // Only the first line is parsed. A NumberFormatException is not caught here and
                // passes to getTotalRxBytes, whose catch returns 0.
                rd = new BufferedReader(new FileReader(f1), 10);
                if ((line = rd.readLine()) != null) {
                    tcpInData = Long.valueOf(line);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        File f2 = new PathFile(udpInFile);
        if(f2.exists()) {
            BufferedReader rd = null;
            String line;
            try {
                rd = new BufferedReader(new FileReader(f2), 10);
                if ((line = rd.readLine()) != null) {
                    udpInData = Long.valueOf(line);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A sum that is not positive, such as both files missing (-2), is returned as -1.
        long all = tcpInData+udpInData > 0 ? (tcpInData+udpInData) : -1;
        DebugLog.logDebug("unicom", "getRxBytes = " + all+" uid = "+uid);
        return all;
    }

}
