/*
 * Keeps process-wide play-state timing in static fields: setCurrentState records the latest state,
 * and startStatistic adopts it as the tracked type and restarts the start time.
 */
package com.zaltatro.common.statistics;

import com.zaltatro.common.utils.DebugLog;

public class PlayTimeStatistic {
    private static int currentType = -1;
    private static long startTime = 0;
    private static int currentState = -1;

    public static void setCurrentState(int state) {
        DebugLog.logDebug("playtime-stat", "setCurrentState: " + state);
        currentState = state;
    }

    public static void startStatistic() {
        // A start is taken on the first call, and later only when the state has changed and the
        // clock has moved past the previous start; a call with an unchanged state does nothing.
        if (currentType == -1 || currentType != currentState) {
            DebugLog.logDebug("playtime-stat", "startStatistic");
            long time = System.currentTimeMillis();
            if (currentType == -1) {
                startTime = time;
                currentType = currentState;
            } else {
                if (currentType != currentState) {
                    if (time > startTime) {
                        startTime = time;
                        currentType = currentState;
                    }
                }
            }
            DebugLog.logDebug("playtime-stat","startStatistic----time = " + (time - startTime) + "currentType = " + currentType + "---currentState = " + currentState);
        }
    }
}
