/*
 * Adds end minus start as datatime, then copies business data, which overwrites datatime if it has
 * that key; start 40 and end 100 give 60.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class DataTimeAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        long startTime = srcApmData.getTimeData().get("start");
        long endTime = srcApmData.getTimeData().get("end");
        lastResult.put("datatime", endTime - startTime + "");
        lastResult.putAll(srcApmData.getBusinessData());
        return lastResult;
    }
}
