/*
 * Forwards a flat map of APM values to the statistics channel as a CsccEntity under a given config
 * id; report uses the fixed id 10.
 */
package com.zaltatro.common.apm.store;

import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;
import java.util.Map;

public class ApmSender {

    private static String TAG = "ApmSenter";

    private static boolean reportEnabled = false;

    private static boolean enabled = false;

    private static float sampleRate = -1;

    /**
     * Sends what the adapters gathered over the statistics channel, as ApmStatisticsMgr sends its
     * beans (config id 10).
     */
    public static void report(final Map<String, String> result) {
        reportWithConfig(10, result, false);
    }

    public static void reportWithConfig(final int csccConfigId, final Map<String, String> result, boolean handle){
        // The map is copied into a new HashMap of Object values, so later changes to the caller's
        // map do not reach the sent entity.
        StatisticsSender.sendEntity(new CsccEntity(csccConfigId, null, new HashMap<String, Object>(result), false, 1), false);
    }
}
