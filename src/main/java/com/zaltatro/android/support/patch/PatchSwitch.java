package com.zaltatro.android.support.patch;

/**
 * Whether hot patching is off; this build applies no patches.
 */
public class PatchSwitch {

    public static boolean isPatchDisabled() {
        return true;
    }
}
