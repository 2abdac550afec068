package com.zaltatro.common.app.debug.impl;

import android.app.Application;

import com.zaltatro.common.app.lifecycle.AppLifecycleListener;
import com.zaltatro.common.utils.DebugLog;

/**
 * Debug-build listener that AppDelegate creates while debug logging is on: it logs the
 * application's create and init steps and the debug events sent to it.
 */
public class DebugApplication implements AppLifecycleListener {

    private static final String TAG = "DebugApplication";

    @Override
    public void onEvent(Object app) {
        DebugLog.logDebug(TAG, "onEvent " + app);
    }

    @Override
    public void onAppInit(Application app) {
        DebugLog.logDebug(TAG, "onAppInit " + app.getPackageName());
    }

    @Override
    public void onAppCreate(Application app) {
        DebugLog.logDebug(TAG, "onAppCreate " + app.getPackageName());
    }
}
