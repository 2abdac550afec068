/*
 * Handler on the target's looper that differs from ProxyHandler in one way: messages with a null
 * or non-PooledMessage object go through MessageDispatcher instead of straight to the target.
 */
package com.zaltatro.common.asynchandler;

import android.os.Handler;
import android.os.Message;

public class WrappedHandler extends Handler {

    private Handler target;

    public WrappedHandler(Handler target) {
        super(target.getLooper());
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj == null) {
            MessageDispatcher.dispatchMessage(msg, target);
            return;
        }
        if (msg.obj instanceof PooledMessage == false) {
            MessageDispatcher.dispatchMessage(msg, target);
            return;
        }

        // Unwrapped as in ProxyHandler: when sync is true the target is called on this thread,
        // otherwise MessageDispatcher delivers it.
        PooledMessage sync = (PooledMessage) msg.obj;
        msg.obj = sync.getPayload();

        if (sync.isSync()) {
            target.handleMessage(msg);
        } else {
            MessageDispatcher.dispatchMessage(msg, target);
        }

        PooledMessage.recycle(sync);
    }

    public void sendDelayed(int what, long delay) {
        sendMessageDelayed(obtainMessage(what), delay);
    }

    /**
     * Pending messages with this code are removed first, so an earlier sendDelayed with the same
     * what does not also fire later.
     */
    public void dispatch(int what) {
        removeMessages(what);
        MessageDispatcher.dispatchEmptyMessage(what, target, false);
    }
}
