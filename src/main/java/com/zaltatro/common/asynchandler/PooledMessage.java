/*
 * Holds one message's payload and a sync flag; recycle clears both so the holder can be reused.
 */
package com.zaltatro.common.asynchandler;

public class PooledMessage {

    private boolean sync;

    private Object payload;

    public boolean isSync() {
        return sync;
    }

    public Object getPayload() {
        return payload;
    }

    public static void recycle(PooledMessage syncObj) {
        syncObj.payload = null;
        syncObj.sync = false;
    }
}
