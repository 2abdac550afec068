/*
 * Copies business data, then writes end minus start as datetime, so the computed value replaces
 * any business datetime; start 0 and end 25 give 25.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class SpanAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        long startTime = srcApmData.getTimeData().get("start");
        long endTime = srcApmData.getTimeData().get("end");
        lastResult.putAll(srcApmData.getBusinessData());

        lastResult.put("datetime", endTime - startTime + "");
        return lastResult;
    }
}
