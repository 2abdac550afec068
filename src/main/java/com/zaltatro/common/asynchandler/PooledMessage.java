package com.zaltatro.common.asynchandler;

import java.util.LinkedList;

public class PooledMessage {

    private static LinkedList<PooledMessage> pool = new LinkedList<PooledMessage>();

    private boolean sync;

    private Object payload;

    public boolean isSync() {
        return sync;
    }

    public Object getPayload() {
        return payload;
    }

    public static void recycle(PooledMessage syncObj) {
        synchronized (pool) {
            syncObj.payload = null;
            syncObj.sync = false;
            if (!pool.contains(syncObj)) {
                pool.add(syncObj);
            }
        }
    }
}
