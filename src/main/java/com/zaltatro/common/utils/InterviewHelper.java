/*
 * notifyInterview ignores its arguments and does nothing, and isInterviewEnabled always returns
 * false.
 */
package com.zaltatro.common.utils;

import android.content.Context;

public class InterviewHelper {
    public static void notifyInterview(Context context, String roomId, Integer interview) {
    }

    public static boolean isInterviewEnabled() {
        return false;
    }
}
