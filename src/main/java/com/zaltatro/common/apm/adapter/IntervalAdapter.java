/*
 * Writes end minus start as datetime, then copies business data, which replaces it if it has a
 * datetime key; start 500 and end 900 give 400.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class IntervalAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        long startTime = srcApmData.getTimeData().get("start");
        long endTime = srcApmData.getTimeData().get("end");

        lastResult.put("datetime", endTime - startTime + "");
        lastResult.putAll(srcApmData.getBusinessData());
        return lastResult;
    }
}
