/*
 * Runs FeeSubTask objects one after another on a dedicated HandlerThread. start creates the thread
 * and a Handler on its looper; postSubTask queues a message carrying the task, and handleMessage
 * runs it on that thread. Exceptions are caught so that one failing task does not end the thread.
 * Before start, postSubTask does nothing; stop discards pending tasks and quits the looper.
 */
package com.zaltatro.common.musicfees.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;

public class FeeSubTaskDispatcher implements Handler.Callback {
    private static final int MSG_WHAT_NORMAL_SUB_TASK = 65537;

    private HandlerThread thread;
    private Handler handler;

    public void start() {
        thread = new HandlerThread("FeeSubTaskDispatcher");
        thread.start();
        // getLooper blocks until the new thread has prepared its looper and returns null only if
        // the thread is not alive.
        if (thread.getLooper() != null) {
            handler = new Handler(thread.getLooper(), this);
        } else {
            DebugLog.logErrorRemote("FeeSubTaskDispatcher", "FeeSubTaskDispatcher thread not start");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_NORMAL_SUB_TASK:
                try {
                    FeeSubTask task = (FeeSubTask) msg.obj;
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    public void postSubTask(FeeSubTask subTask) {
        if (handler != null) {
            handler.obtainMessage(MSG_WHAT_NORMAL_SUB_TASK, subTask).sendToTarget();
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeMessages(MSG_WHAT_NORMAL_SUB_TASK);
        }
        if (thread != null && thread.isAlive()) {
            Looper looper = thread.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
