/*
 * Holds one type's business values and time values as assembled by ApmCache.
 */
package com.zaltatro.common.apm.cache.model;

import java.util.HashMap;
import java.util.Map;

public class ApmData {
    String type;
    Map<String, String> businessData = new HashMap<>();
    Map<String, Long> timeData = new HashMap<>();

    /**
     * The arguments replace the default empty maps as given, so either map may be null when
     * ApmCache had nothing for the key.
     */
    public ApmData(String type,Map<String, String> businessData, Map<String, Long> timeData) {
        this.type=type;
        this.businessData = businessData;
        this.timeData = timeData;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getBusinessData() {
        return businessData;
    }

    public Map<String, Long> getTimeData() {
        return timeData;
    }
}
