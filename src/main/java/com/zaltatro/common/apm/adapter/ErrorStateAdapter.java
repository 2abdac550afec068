/*
 * Converts the business error_code into state, te and fs keys and adds end minus start as
 * datetime; no other business data is copied.
 */
package com.zaltatro.common.apm.adapter;

import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.Map;

public class ErrorStateAdapter extends BaseApmAdapter {

    @Override
    public Map<String, String> adapt(ApmData srcApmData, Map<String, String> lastResult) {
        long startTime = srcApmData.getTimeData().get("start");
        long endTime = srcApmData.getTimeData().get("end");

        // A null business map or a missing error_code both become the empty string, which keeps
        // the String switch from receiving null and counts as success.
        String errorType = "";
        if (null != srcApmData.getBusinessData()) {
            errorType = srcApmData.getBusinessData().get("error_code");
            if (null == errorType) errorType = "";
        }

        // Empty gives state 1; codes 1 through 4 give state 0 with fs equal to the code and a
        // fixed te; any other code adds none of these keys.
        switch (errorType) {
            case "":
                lastResult.put("state", "1");
                break;
            case "1":
                lastResult.put("state", "0");
                lastResult.put("te", "E1");
                lastResult.put("fs", "1");
                break;
            case "2":
                lastResult.put("state", "0");
                lastResult.put("te", "E4");
                lastResult.put("fs", "2");
                break;
            case "3":
                lastResult.put("state", "0");
                lastResult.put("te", "E6");
                lastResult.put("fs", "3");
                break;
            case "4":
                lastResult.put("state", "0");
                lastResult.put("te", "E6");
                lastResult.put("fs", "4");
                break;
        }

        lastResult.put("datetime", String.valueOf(endTime - startTime));
        return lastResult;
    }
}
