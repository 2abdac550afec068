/*
 * Base for cloud sync jobs that run one at a time through CloudTaskScheduler. run() skips the job
 * if the thread was interrupted or the logged-in user differs from ownerId. Otherwise it calls the
 * subclass's execute and then, unless the task runs in a thread pool, asks the scheduler to start
 * the next task after a 10 ms timer.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.common.environment.UserSettings;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CloudSyncTask implements Runnable {

    /**
     * Gates refreshCloud; it starts true, so refreshes happen unless setAutoUpdate(false) is
     * called.
     */
    protected boolean autoUpdate = true;
    /**
     * Set by subclasses to the user the task belongs to and compared with the current user in
     * run().
     */
    protected int ownerId;

    /**
     * 子类继承覆写execute方法来实现云端批量同步处理过程
     */
    public abstract void execute();

    /**
     * 触发云端的更新
     */
    protected void refreshCloud() {
        if (autoUpdate) {
            CloudRefresher.refresh(null, false, true);
        }
    }

    /**
     * 设置是否进行云端云端数据同步
     *
     * @param autoUpdate true-同步；false-不同步
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * 是否是线程池直接执行
     */
    boolean executeInThreadPool = false;

    public void setExecuteInThreadPool(boolean executeInThreadPool) {
        this.executeInThreadPool = executeInThreadPool;
    }

    @Override
    public void run() {
        // Thread.interrupted() also clears the interrupt flag.
        if (Thread.interrupted()) {
            return;
        }

        int currentUserId = UserSettings.getCurrentUserId();
        // A task skipped because the user changed returns before the timer is scheduled, so it
        // does not call runNext.
        if (ownerId != currentUserId) {
            return;
        }
        execute();

        // Thread-pool tasks do not advance the scheduler's queue.
        if (executeInThreadPool)
            return;

        // Each task starts a new Timer thread; the timer task cancels it after firing so the
        // thread ends, then starts the next queued task.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
                       @Override
                       public void run() {
                           t.cancel();
                           CloudTaskScheduler.getInstance().runNext();
                       }
                   }, 10
        );
    }
}
