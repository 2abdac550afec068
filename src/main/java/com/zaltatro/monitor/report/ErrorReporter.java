package com.zaltatro.monitor.report;

import com.zaltatro.common.statistics.upload.ExceptionHandler;
import com.zaltatro.common.utils.DebugLog;

/**
 * Reports an error the app met: always to the log, and to the app's exception report when asked.
 */
public class ErrorReporter {

    public static void report(String message, boolean toServer) {
        DebugLog.logError("ErrorReporter", message);
        if (toServer) {
            ExceptionHandler.getInstance().report(new Exception(message));
        }
    }
}
