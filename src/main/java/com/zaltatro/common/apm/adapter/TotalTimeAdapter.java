/*
 * Writes only end minus start under the TOTLE_TIME key and copies no business data; start 1000 and
 * end 1750 give 750.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class TotalTimeAdapter extends BaseApmAdapter {
    final String totalTimeKey = "TOTLE_TIME";

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        long startTime = srcApmData.getTimeData().get("start");
        long endTime = srcApmData.getTimeData().get("end");
        lastResult.put(totalTimeKey, endTime - startTime + "");
        return lastResult;
    }
}
