package com.zaltatro.android.kuqun;

import android.os.Handler;

/**
 * Handler calls that tolerate a handler that is already gone.
 */
public class HandlerUtil {

    public static void sendEmptyMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
