/*
 * Moves a FeesCallback from the fee worker thread to the main thread. startFeeActivity stores the
 * callback in a field and posts an empty message to a Handler on the main looper. handleMessage
 * reads the field when the message arrives, calls onComplete there and logs how long it took. The
 * callback travels in a shared field rather than in the message, so each delivered message runs
 * whichever callback was stored last.
 */
package com.zaltatro.common.musicfees.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.musicfees.FeesCallback;
import com.zaltatro.common.utils.DebugLog;

/**
 * 从扣费耗时线程切换到Ui线程
 */
public class FeeMainThreadDispatcher implements Handler.Callback {
    private static final int MSG_WHAT_START_FEE_ACTIVITY = 1;

    private static FeeMainThreadDispatcher instance;
    private Handler handler;
    private FeesCallback feesCallback;

    public static FeeMainThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new FeeMainThreadDispatcher();
        }

        return instance;
    }

    private FeeMainThreadDispatcher() {
        // The Handler is bound to the main looper with this object as its callback, so
        // handleMessage runs on the main thread whichever thread posts.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void startFeeActivity(FeesCallback feesInterface) {
        feesCallback = feesInterface;
        handler.sendEmptyMessage(MSG_WHAT_START_FEE_ACTIVITY);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_START_FEE_ACTIVITY:
                if (feesCallback != null) {
                    long startTime = System.currentTimeMillis();
                    DebugLog.logDebug("musicfees", "--startActivity--" + startTime);
                    feesCallback.onComplete();
                    DebugLog.logDebug("musicfees", "--startActivity--" + System.currentTimeMillis() + " | " + (System.currentTimeMillis() - startTime));
                }

                break;
        }
        return false;
    }

}
