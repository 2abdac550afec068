package com.zaltatro.android.support.patch;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Keeps the last error a patch of the given version caused, for the next crash report.
 */
public class PatchErrorReporter {

    public static void savePatchError(int patchVersion, String message) {
        KGCommonApplication.getAppContext().getSharedPreferences("patch_error", Context.MODE_PRIVATE).edit()
                .putInt("version", patchVersion).putString("message", message).apply();
    }
}
