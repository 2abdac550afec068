/*
 * Reports the screen height in pixels and converts dp to rounded pixels.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;

/**
 * Screen sizes and dp conversion.
 */
public class ScreenUtils {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive values: 3 dp at density 1.5 gives 4.5, then
        // 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
