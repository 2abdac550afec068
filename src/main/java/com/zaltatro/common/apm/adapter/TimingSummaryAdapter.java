/*
 * Summarises a timed session into sum_time, isReBoot, versionCode, online_time and has_net_time.
 * The two sums come from gathering start plus every time entry whose key has a given prefix,
 * sorting that list ascending and adding the gaps between neighbours, so each equals the largest
 * collected time minus the smallest. Business data is read only for the reboot check and
 * version_code and is not copied into the result.
 */
package com.zaltatro.common.apm.adapter;

import android.util.Log;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.ArrayList;
import java.util.Map;

public class TimingSummaryAdapter extends BaseApmAdapter {
    final String sumTimeKey = "sum_time";
    final String onlineTimeKey = "online_time";
    final String versionCodeKey = "versionCode";
    final String rebootKey = "isReBoot";
    final String hasNetTimeKey = "has_net_time";

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        Map<String, Long> timeData = srcApmData.getTimeData();
        Map<String, String> businessData = srcApmData.getBusinessData();

        long startTime = timeData.get("start");
        long endTime = timeData.get("end");
        lastResult.put(sumTimeKey, endTime - startTime + "");


        lastResult.put(rebootKey, isReboot(businessData) + "");
        // When version_code is absent this stores a null value, which the HashMap built by
        // ApmTranslator accepts.
        lastResult.put(versionCodeKey, businessData.get("version_code"));

        lastResult.put(onlineTimeKey, calcOnlineTime(timeData) + "");
        lastResult.put(hasNetTimeKey, calcHasNetTime(timeData) + "");

        return lastResult;
    }

    /**
     * Collects start and every checkTime-prefixed entry; start 100 with checkTime values 400 and
     * 250 sorts to 100, 250, 400 and sums 150 + 150 = 300.
     */
    private long calcOnlineTime(Map<String, Long> timeData) {
        ArrayList<Long> onLineTime = new ArrayList<>();
        long startTime = timeData.get("start");
        onLineTime.add(startTime);
        for (Map.Entry<String, Long> entry : timeData.entrySet()) {
            if (entry.getKey().startsWith("checkTime")) {
                onLineTime.add(entry.getValue());
            }
        }
        Log.d("autoapm", "排序前 ");
        logTimes(onLineTime);
        sortTimes(onLineTime);
        Log.d("autoapm", "排序后 ");
        logTimes(onLineTime);

        long sum = 0;
        long endTime = timeData.get("end");
        Log.d("autoapm", "startTime: " + startTime);
        Log.d("autoapm", "endTime: " + endTime);
        Log.d("autoapm", "endTime-startTime: " + (endTime - startTime));
        for (int i = 0; i < onLineTime.size() - 1; i++) {
            Log.d("autoapm", "getOnlineTime: " + (onLineTime.get(i + 1) - onLineTime.get(i)));
            sum = sum + onLineTime.get(i + 1) - onLineTime.get(i);
        }
        return sum;
    }

    /**
     * Same gap sum as calcOnlineTime but over network_state-prefixed entries; with no such entries
     * the list holds only start and the result is 0.
     */
    private long calcHasNetTime(Map<String, Long> timeData) {
        ArrayList<Long> hasNetTime = new ArrayList<>();
        long startTime = timeData.get("start");
        hasNetTime.add(startTime);
        for (Map.Entry<String, Long> entry : timeData.entrySet()) {
            if (entry.getKey().startsWith("network_state")) {
                hasNetTime.add(entry.getValue());
            }
        }
        sortTimes(hasNetTime);

        long sum = 0;
        for (int i = 0; i < hasNetTime.size() - 1; i++) {
            sum = sum + hasNetTime.get(i + 1) - hasNetTime.get(i);
        }
        return sum;
    }

    private void logTimes(ArrayList<Long> onLineTime) {
        for (Long temp : onLineTime) {
            Log.d("autoapm", "排序: " + temp);
        }
    }

    /**
     * Bubble sort in place, ascending; each outer pass moves the largest remaining value to the
     * end, and equal values keep their order.
     */
    private void sortTimes(ArrayList<Long> onLineTime) {
        for (int i = 0; i < onLineTime.size(); i++) {
            for (int j = 0; j < onLineTime.size() - i - 1; j++) {
                if (onLineTime.get(j) > onLineTime.get(j + 1)) {
                    Long temp = onLineTime.get(j);
                    onLineTime.set(j, onLineTime.get(j + 1));
                    onLineTime.set(j + 1, temp);
                }
            }
        }
    }

    // A start-time recorded at the beginning that is later than the one at the end means the phone rebooted
    private int isReboot(Map<String, String> businessData) {
        String phone_start_time_at_start = businessData.get("phone_start_time_at_start");
        String phone_start_time_at_end = businessData.get("phone_start_time_at_end");

        // Either value missing or not a number makes parseLong throw, which is logged and read as
        // no reboot, returning 0.
        try {
            long start = Long.parseLong(phone_start_time_at_start);
            long end = Long.parseLong(phone_start_time_at_end);
            if (start > end) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("autoapm", "isReboot: " + e.getLocalizedMessage());
        }
        return 0;
    }
}
