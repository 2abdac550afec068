/*
 * Static helpers taking a Context. The single-argument startVipInfoActivity forwards with both ids
 * set to 0, and the other overloads perform no work in their bodies.
 */
package com.zaltatro.android.app;

import android.content.Context;

public class NavigationMoreUtils {


    public static void startVipInfoActivity(Context context) {
        startVipInfoActivity(context, 0, 0);
    }

    public static void startVipInfoActivity(Context context, int enterId, int apmEnterId) {

    }

    public static void startVipInfoActivity(Context context, int apmEnterId, String funnelHash, int funnelSourceId) {
    }

    public static void startMonthlyTrafficActivity(String avaiableSim, Context context) {
    }

    public static void startMonthlyTrafficActivity(Context context) {
    }
}
