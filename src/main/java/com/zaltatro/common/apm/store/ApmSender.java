package com.zaltatro.common.apm.store;

import java.util.Map;

public class ApmSender {

    private static String TAG = "ApmSenter";

    private static boolean reportEnabled = false;

    private static boolean enabled = false;

    private static float sampleRate = -1;

    public static void report(final Map<String, String> result) {
    }

    public static void reportWithConfig(final int csccConfigId, final Map<String, String> result, boolean handle){

    }
}
