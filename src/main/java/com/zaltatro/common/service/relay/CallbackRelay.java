/*
 * Holds one process-wide CommonCallback in a static field and passes player instance codes and
 * status changes to it. Calls made before setCallback, or after it is set to null, do nothing.
 */
package com.zaltatro.common.service.relay;

import com.zaltatro.common.player.PlayControl;
import com.zaltatro.common.service.CommonCallback;
import com.zaltatro.common.statistics.upload.ExceptionHandler;

public class CallbackRelay {
    private static CommonCallback callback = null;

    public static void setCallback(CommonCallback commonCallback) {
        callback = commonCallback;
    }

    public static void notifyInstance(PlayControl playControl) {
        try {
            // Sends the PlayControl's hashCode as the instance code. Any exception is reported to
            // ExceptionHandler and printed, not rethrown.
            if (callback != null)
                callback.onInstanceCode(playControl.hashCode());
        } catch (Exception e) {
            ExceptionHandler.getInstance().report(e);
            e.printStackTrace();
        }
    }

    public static void notifyStatus(int status) {
        try {
            if (callback != null)
                callback.onStatusChanged(status);
        } catch (Exception e) {
            ExceptionHandler.getInstance().report(e);
            e.printStackTrace();
        }
    }
}
