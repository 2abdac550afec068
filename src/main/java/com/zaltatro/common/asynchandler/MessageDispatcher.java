package com.zaltatro.common.asynchandler;

import android.os.Handler;
import android.os.Message;

/**
 * Hands a message to a handler: a copy goes through the handler's queue (the one being handled
 * is recycled once its handleMessage returns), or, when sync, straight to handleMessage.
 */
public class MessageDispatcher {

    public static void dispatchMessage(Message msg, Handler target) {
        Message copy = Message.obtain(msg);
        copy.setTarget(target);
        copy.sendToTarget();
    }

    public static void dispatchEmptyMessage(int what, Handler target, boolean sync) {
        if (sync) {
            target.handleMessage(target.obtainMessage(what));
        } else {
            target.sendEmptyMessage(what);
        }
    }
}
