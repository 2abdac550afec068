package com.zaltatro.common.process;

import android.app.ActivityManager;
import android.content.Context;

import com.zaltatro.common.exit.ExitProcessManager;
import com.zaltatro.framework.exit.ExitGlobalBack;
import com.zaltatro.framework.exit.ExitGlobalFore;

import java.util.List;

/**
 * Finds the support process and runs a process's exit.
 */
public class ProcessHelper {

    private static final String SUPPORT_PROCESS_NAME = "com.zaltatro.android.support";

    /**
     * Returns -1 when no support process is running.
     */
    public static int getSupportProcessPid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (SUPPORT_PROCESS_NAME.equals(info.processName)) {
                    return info.pid;
                }
            }
        }
        return -1;
    }

    /**
     * closeAll is the support side's exit, sent by the foreground once its own exit began; the
     * foreground's exit itself passes false.
     */
    public static void exit(Context context, boolean closeAll) {
        ExitProcessManager.ExitAction action = closeAll
                ? ExitGlobalBack.getInstance(context) : ExitGlobalFore.getInstance(context);
        action.exit();
    }
}
