package com.zaltatro.android.support.patch;

/**
 * The hot patch the running app has applied. This build applies none.
 */
public class PatchInfo {

    public static String getPatchId() {
        return "0";
    }
}
