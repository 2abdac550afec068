package com.zaltatro.common.utils;

import android.os.Build;

/**
 * What a report of a native (.so) crash carries about the device: ABI, system version and model.
 */
public class NativeCrashInfo {

    public static String getInfo() {
        return "abi:" + Build.CPU_ABI + " sdk:" + Build.VERSION.SDK_INT + " release:" + Build.VERSION.RELEASE
                + " model:" + Build.MODEL;
    }
}
