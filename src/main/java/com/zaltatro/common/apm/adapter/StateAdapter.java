/*
 * Copies business data and, only when its state is the string 1, first adds end minus start as
 * datatime, which a business datatime entry would overwrite.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class StateAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        long startTime = srcApmData.getTimeData().get("start");
        long endTime = srcApmData.getTimeData().get("end");
        String state = srcApmData.getBusinessData().get("state");
        if ("1".equals(state)) {
            lastResult.put("datatime", endTime - startTime + "");
        }
        lastResult.putAll(srcApmData.getBusinessData());
        return lastResult;
    }
}
