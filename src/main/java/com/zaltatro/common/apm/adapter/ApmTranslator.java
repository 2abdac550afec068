/*
 * Turns one recorded ApmData into a flat string map by running the adapter chain registered for
 * its type code in order, then hands the map to ApmSender.report.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.store.ApmSender;
import com.zaltatro.common.apm.cache.model.ApmData;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class ApmTranslator {
    static ApmTranslator instance;

    /**
     * Creates the translator on first call and returns that same instance afterward.
     */
    public static ApmTranslator getInstance() {
        if (instance == null) {
            instance = new ApmTranslator();
        }
        return instance;
    }

    AdapterRegistry registry = new AdapterRegistry();

    private ApmTranslator() {
    }

    public void translate(String type, ApmData apmData) {
        Class<? extends BaseApmAdapter>[] adapters = registry.getAdapters().get(type);
        Map<String, String> result = new HashMap<>();
        result.put("type", type);
        for (Class<? extends BaseApmAdapter> clazz : adapters) {
            try {
                // Each adapter is built fresh by reflection and needs an accessible no-argument
                // constructor; a failure here or in adapt is printed and the loop continues with
                // the map as it stood, including any partial writes.
                BaseApmAdapter baseApmAdapter = clazz.newInstance();
                result = baseApmAdapter.adapt(apmData, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, String> finalResult = result;
        ApmSender.report(finalResult);
        DebugLog.logDebug("autoapm", "translate result.size() :  " + result.size());
    }
}
