/*
 * Keeps an app id and key in private static fields, assigned when the class loads.
 */
package com.zaltatro.common.push;

public class PushConstants {
    private static String appKey;

    private static String appId;

    static {
        appId = "YOUR_APP_ID";
        appKey = "YOUR_APP_KEY";
    }

    public static void init() {
    }

    public static void release() {
    }
}
