/*
 * Copies every business data entry into the running result, overwriting keys already present, and
 * returns the same map.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class BusinessDataAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        Map<String, String> businessData = srcApmData.getBusinessData();
        lastResult.putAll(businessData);
        return lastResult;
    }
}
