/*
 * Handler on the target's looper that forwards each message to the target. A PooledMessage payload
 * is unwrapped first, and its sync flag chooses between calling the target directly and delivery
 * through MessageDispatcher.
 */
package com.zaltatro.common.asynchandler;

import android.os.Handler;
import android.os.Message;

public class ProxyHandler extends Handler {

    private Handler target;

    public ProxyHandler(Handler target) {
        super(target.getLooper());
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj == null) {
            target.handleMessage(msg);
            return;
        }

        if (msg.obj instanceof PooledMessage == false) {
            target.handleMessage(msg);
            return;
        }

        // The wrapper is swapped for its payload before delivery so the target only sees the
        // payload; the wrapper is cleared only after delivery returns.
        PooledMessage sync = (PooledMessage) msg.obj;
        msg.obj = sync.getPayload();

        if (sync.isSync()) {
            target.handleMessage(msg);
        } else {
            MessageDispatcher.dispatchMessage(msg, target);
        }

        PooledMessage.recycle(sync);
    }

    public void postDelayed(int what, long delay) {
        sendMessageDelayed(obtainMessage(what), delay);
    }
}
