package com.zaltatro.common.exit;

import android.content.Context;

/**
 * Keeps the pids of the processes that are exiting (-1 once one is gone), in the app's
 * preferences so either process can read them.
 */
public class ExitProcessManager {

    private static final String PREFS = "exit_process";

    /**
     * One process's part of exiting the app (ExitGlobalFore, ExitGlobalBack).
     */
    public interface ExitAction {
        void exit();
    }

    public static void setForegroundPid(Context context, int pid) {
        savePid(context, "foreground_pid", pid);
    }

    public static void setBackgroundPid(Context context, int pid) {
        savePid(context, "background_pid", pid);
    }

    private static void savePid(Context context, String key, int pid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, pid).commit();
    }
}
