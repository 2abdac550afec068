package com.zaltatro.android.app.userfeedback.history.event;

import android.content.BroadcastReceiver;

import com.zaltatro.common.receiver.BroadcastHelper;

/**
 * Listens for feedback-reply messages; unregister stops listening (on exit). Nothing in this build
 * registers it, so unregister finds nothing to remove.
 */
public class FbMsgReceiver {
    private static BroadcastReceiver receiver;

    public static synchronized void unregister() {
        if (receiver != null) {
            BroadcastHelper.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
