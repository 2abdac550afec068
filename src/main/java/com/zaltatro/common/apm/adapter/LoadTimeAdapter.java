/*
 * Adds end minus start as datetime, the loadtime_start-to-loadtime_end span as loadtime and the
 * delay_start-to-delay_end span as delay, then copies business data over all three.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class LoadTimeAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        Map<String, Long> timeData = srcApmData.getTimeData();
        Map<String, String> businessData = srcApmData.getBusinessData();

        // start and end are required: a missing one throws before any key is written here, and
        // ApmTranslator catches it.
        long startTime = timeData.get("start");
        long endTime = timeData.get("end");
        lastResult.put("datetime", endTime - startTime + "");

        try {
            long startLoadTime = 0;
            if (timeData.get("loadtime_start") != null) {
                startLoadTime = timeData.get("loadtime_start");
            }
            long endLoadTime = 0;
            if (timeData.get("loadtime_end") != null) {
                endLoadTime = timeData.get("loadtime_end");
            }
            // Each optional pair is all or nothing: if either bound is absent or zero both become
            // zero, so loadtime is 0; loadtime_start 5000 and loadtime_end 5320 give 320.
            if (startLoadTime == 0||endLoadTime==0){
                startLoadTime=0;
                endLoadTime=0;
            }
            lastResult.put("loadtime", endLoadTime - startLoadTime + "");
        } catch (Exception e) {
            lastResult.put("loadtime", "0");
            e.printStackTrace();
        }

        // Kept in its own try block so a failure in the delay pair leaves the loadtime value
        // already written.
        try {
            long startDelayTime = 0;
            if (timeData.get("delay_start") != null) {
                startDelayTime = timeData.get("delay_start");
            }
            long endDelayTime = 0;
            if (timeData.get("delay_end") != null) {
                endDelayTime = timeData.get("delay_end");
            }
            if (startDelayTime==0||endDelayTime==0){
                startDelayTime=0;
                endDelayTime=0;
            }
            lastResult.put("delay", endDelayTime - startDelayTime + "");
        } catch (Exception e) {
            lastResult.put("delay", "0");
            e.printStackTrace();
        }

        lastResult.putAll(businessData);
        return lastResult;
    }
}
