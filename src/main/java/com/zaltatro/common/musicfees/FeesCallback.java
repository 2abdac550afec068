/*
 * Single-method callback that FeeMainThreadDispatcher invokes on the main thread.
 */
package com.zaltatro.common.musicfees;

public interface FeesCallback {

    /**
     * 回调
     */
    public void onComplete();
}
