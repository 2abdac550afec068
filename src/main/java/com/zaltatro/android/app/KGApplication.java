package com.zaltatro.android.app;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.common.utils.ArtistMatcher;

/**
 * The app's Application side as the screens reach it: getContext, getAppContext, showMsg and
 * showToast come from KGCommonApplication.
 */
public class KGApplication extends KGCommonApplication {

    public static KGCommonApplication getInstance() {
        return (KGCommonApplication) appContext;
    }

    /**
     * The main process runs under the package's own name; others carry a suffix.
     */
    public static boolean isMainProcess() {
        return appContext.getPackageName().equals(processName);
    }

    /**
     * True when the process started under one of the app's own activities, as when the system
     * restores its task, rather than from the launcher.
     */
    public static boolean isRestore() {
        return startedByProcessFlag == 1;
    }

    /**
     * Loads the singer name list that the identify screens split results with, off the main
     * thread, before its first use.
     */
    public static void preload() {
        ArtistMatcher.getInstance(appContext);
    }

    public static void releaseOnExit() {
        resetInitState();
    }
}
