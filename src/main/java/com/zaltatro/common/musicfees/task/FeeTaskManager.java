/*
 * Process-wide singleton that routes fee tasks and owns the worker thread and the sub-task
 * dispatcher. addTask either puts a task on a bounded queue consumed by FeeTaskWorker or runs it
 * on the caller's thread. restart must be called before queued tasks or sub-tasks are processed.
 * It stops any previous worker first but keeps the same queue, so pending tasks survive it.
 */
package com.zaltatro.common.musicfees.task;

import android.annotation.SuppressLint;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.concurrent.ArrayBlockingQueue;

public class FeeTaskManager {
    private static volatile FeeTaskManager instance = null;
    /**
     * Bounded to 12 tasks; when full, add throws IllegalStateException, which addTask catches, so
     * that task is neither run nor passed to onSkipped.
     */
    private final ArrayBlockingQueue<FeeTask<?>> taskQueue = new ArrayBlockingQueue<FeeTask<?>>(12);
    private FeeTaskWorker worker;
    private FeeSubTaskDispatcher dispatcher;

    private FeeTaskManager() {
    }

    @SuppressLint("Assert")
    public static FeeTaskManager getInstance() {
        // The check applies only when assertions are enabled; otherwise any process gets the
        // singleton.
        assert KGCommonApplication.isSupportProcess();
        if (instance == null) {
            synchronized (FeeTaskManager.class) {
                if (instance == null) {
                    instance = new FeeTaskManager();
                }
            }
        }

        return instance;
    }

    public void restart() {
        stop();
        worker = new FeeTaskWorker(taskQueue);
        worker.start();
        dispatcher = new FeeSubTaskDispatcher();
        dispatcher.start();
    }

    public void stop() {
        if (worker != null) {
            worker.stopWorker();
        }
        if (dispatcher != null) {
            dispatcher.stop();
        }
    }

    public void addTask(FeeTask<?> task) {
        assert task != null;
        //子类定义条件，为false则不执行
        if (task.shouldExecute()) {
            if (task.isQueueable()) {
                try {
                    //队列添加到BlockingQueue中，再通过执行线程去消费
                    taskQueue.add(task);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-queueable tasks run synchronously on the calling thread, bypassing the
                // worker, so the worker never posts their callback.
                task.execute();
            }
        } else {
            task.onSkipped();
        }
    }

    public void postSubTask(FeeSubTask subTask) {
        if (dispatcher != null) {
            dispatcher.postSubTask(subTask);
        }
    }
}
