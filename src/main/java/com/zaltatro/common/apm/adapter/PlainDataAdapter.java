/*
 * Passes business data through into the result, adding no timing keys, and returns the same map.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class PlainDataAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        lastResult.putAll(srcApmData.getBusinessData());
        return lastResult;
    }
}
