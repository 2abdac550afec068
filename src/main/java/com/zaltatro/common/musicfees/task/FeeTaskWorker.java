/*
 * Background thread that takes fee tasks off the shared blocking queue one at a time. For a task
 * with a callback it posts the callback to the main thread and then blocks until the task is
 * marked ready, so the next task is not taken before that. stopWorker ends the loop by setting
 * stopped and then interrupting.
 */
package com.zaltatro.common.musicfees.task;

import java.util.concurrent.BlockingQueue;

/**
 * 扣费任务执行
 */
public class FeeTaskWorker extends Thread {
    private final BlockingQueue<FeeTask<?>> taskQueue;
    private FeeTask<?> currentTask;
    private volatile boolean stopped = false;

    public FeeTaskWorker(BlockingQueue<FeeTask<?>> taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void stopWorker() {
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            try {
                //清空当前任务
                clearCurrentTask();
                //获取队列中的第一个任务，有的话则从队列中移除，没有的话，则等待
                FeeTask<?> task = taskQueue.take();
                //设置当前任务
                setCurrentTask(task);
                if (task.getFeesCallback() != null) {
                    //抛到主线程，进行主线程的activity跳转操作
                    FeeMainThreadDispatcher.getInstance().startFeeActivity(task.getFeesCallback());
                    //等待任务就绪
                    task.waitUntilReady();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt during waitUntilReady is caught there and re-flagged, so the next
                // take throws at once and control reaches this check; when stopped is false the
                // loop simply continues.
                if (stopped) {
                    clearCurrentTask();
                    return;
                }
            }
        }
    }

    private synchronized void clearCurrentTask() {
        currentTask = null;
    }

    private synchronized void setCurrentTask(FeeTask<?> task) {
        currentTask = task;
    }
}
