package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

/**
 * One step of turning an event's recorded times and data into report parameters: gets the map the
 * previous step returned and returns it with its own entries.
 */
public abstract class BaseApmAdapter {

    public abstract Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult);
}
