/*
 * Adds the start-to-end time as delay and the delay_start-to-delay_end span as datetime, then
 * copies business data over both.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class DelayAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        Map<String, Long> timeData = srcApmData.getTimeData();
        Map<String, String> businessData = srcApmData.getBusinessData();

        // start and end must both be present; a missing one unboxes null and throws, which
        // ApmTranslator catches.
        long startTime = timeData.get("start");
        long endTime = timeData.get("end");
        lastResult.put("delay", endTime - startTime + "");

        try {
            long startDelayTime = 0;
            if (timeData.get("delay_start") != null) {
                startDelayTime = timeData.get("delay_start");
            }
            long endDelayTime = 0;
            if (timeData.get("delay_end") != null) {
                endDelayTime = timeData.get("delay_end");
            }
            // A missing or zero bound reports 0 rather than a span from or to zero; delay_start
            // 1000 with delay_end 1450 gives 450.
            if (startDelayTime==0||endDelayTime==0){
                startDelayTime=0;
                endDelayTime=0;
            }
            lastResult.put("datetime", endDelayTime - startDelayTime + "");
        } catch (Exception e) {
            lastResult.put("datetime", "0");
            e.printStackTrace();
        }

        lastResult.putAll(businessData);
        return lastResult;
    }
}
