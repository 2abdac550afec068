/*
 * Keeps a single current AvatarDownloadController and runs its small and full avatar downloads on
 * a fixed pool of two threads. submit works under one lock: it drops an auto task that repeats the
 * running one, and otherwise cancels the old task and its queued work before starting the new one.
 * The shared listener turns download callbacks into DAO writes, FullAvatarManager updates and
 * EventBus events, resubmits a finished task's parent, and clears everything once all work is
 * done.
 */
package com.zaltatro.framework.avatar.download;

import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.cache.FullAvatarManager;
import com.zaltatro.framework.avatar.cache.event.AvatarReadyEvent;
import com.zaltatro.framework.avatar.cache.event.AvatarSmallReadyEvent;
import com.zaltatro.framework.avatar.download.task3.AvatarDownloadController;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.database.AuthorAvatarDao;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AvatarDownloadManager {

    //全屏写真/小头像下载线程池
    private ExecutorService executor;

    /**
     * Work queue of the pool. It is unbounded, and clearing it drops runnables the two threads
     * have not yet taken.
     */
    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * Guards currentTask and the queue across submit, cancelAll and onAllFinished.
     */
    private final Object lock = new Object();
    private AvatarDownloadController currentTask;

    private com.zaltatro.framework.avatar.download.task2.AvatarDownloadManager.DownloadListener listener =
            new com.zaltatro.framework.avatar.download.task2.AvatarDownloadManager.DownloadListener() {
        @Override
        public void onTaskSuccess(String taskKey, boolean needNotify, String url, String path, int authorId, String authorName,
                                  RequestDelayInfo requestDelay, AvatarTaskApm avatarTaskApm) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("SmallAvatarDownload", "小头像任务完成(成功):" + taskKey);
            }
            //保存已下载的作者
            AuthorAvatarDao.saveSmallAvatarUrl(url, authorId, authorName);
            // The URL is saved on every success, but only a notifying task selects the author and
            // posts an event.
            if (needNotify) {
                FullAvatarManager.getInstance().setSelectedAuthor(authorId, authorName);
                EventBus.getDefault().post(new AvatarSmallReadyEvent(path, requestDelay, avatarTaskApm));
            }
        }

        @Override
        public void onAlbumSuccess(String taskKey, boolean needNotify, String path, boolean isAutoTask, RequestDelayInfo requestDelay,
                                   AvatarTaskApm avatarTaskApm) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", "全屏写真第一张下载完成:" + taskKey);
            }
            if (needNotify) {
                // Posts the path FullAvatarManager reports as current rather than the downloaded
                // path, and asks for a toast only for non-auto tasks.
                String defaultPath = FullAvatarManager.getInstance().getAvatarPathNow();
                EventBus.getDefault().post(new AvatarReadyEvent(defaultPath, !isAutoTask, requestDelay, avatarTaskApm));
            }
        }

        @Override
        public void onCompleted(String taskKey, boolean needNotify, boolean succeed, boolean isAutoTask, RequestDelayInfo requestDelay,
                                AvatarTaskApm avatarTaskApm, AvatarDownloadController task) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", "全屏写真任务完成:" + taskKey);
            }
            // A notifying failure posts an empty path with downFailed set, so listeners can tell
            // it apart from a ready event.
            if (needNotify && !succeed) {
                AvatarReadyEvent event = new AvatarReadyEvent("", !isAutoTask, requestDelay, avatarTaskApm);
                event.setDownFailed(true);
                EventBus.getDefault().post(event);
            }
            // Goes through submit, so unless the parent is a duplicate, it cancels whatever is
            // current and clears the queue before the parent starts.
            if (task.getParent() != null) {//如果全屏写真队列里有下一个任务
                AvatarDownloadManager.this.submit(task.getParent());
            }
        }

        @Override
        public void onFullSuccess(String taskKey, boolean needNotify, String path, String key, String authorName) {
            if (needNotify) {
                FullAvatarManager.getInstance().addFullAvatarPath(key, authorName, path);
            }
        }

        @Override
        public void onTaskFailure(String taskKey, boolean needNotify, String url, String path, int authorId, String authorName,
                                  RequestDelayInfo requestDelay, AvatarTaskApm avatarTaskApm) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("SmallAvatarDownload", "小头像任务完成(失败):" + taskKey);
            }
            if (needNotify) {
                EventBus.getDefault().post(new AvatarSmallReadyEvent("", requestDelay, avatarTaskApm));
            }
        }

        @Override
        public void onAuthorFinished(String taskKey, String singerName, int authorId) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", String.format("歌手写真任务完成: singerName:%s(%d)", singerName, authorId));
            }
            AuthorAvatarDao.saveAvatarDownloadTime(authorId, singerName);
        }

        @Override
        public void onAllFinished(String taskKey) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", "全屏写真/小头像任务完成:" + taskKey);
            }
            // Once all work ends, the current task is cancelled and dropped, so a later identical
            // auto task is no longer a duplicate.
            synchronized (lock) {
                AvatarDownloadManager.this.clearPending();
            }
        }
    };

    private AvatarDownloadManager() {
        if (executor == null) {
            // Two core and two maximum threads with zero keep-alive; extra work waits in taskQueue
            // rather than spawning more threads.
            executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, taskQueue);
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the instance
     * once under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final AvatarDownloadManager INSTANCE = new AvatarDownloadManager();
    }

    public static AvatarDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void submit(final AvatarDownloadController task) {
        Assertions.checkNotNull(task);

        synchronized (lock) {

            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", "推送全屏写真/小头像任务:" + task.getHash());
            }

            // A duplicate leaves the running task untouched. The new task's three APM labels are
            // passed to forbid, and nothing is started.
            if (isDuplicateTask(task)) {
                AvatarTaskApm avatarTaskApm = task.getApm();
                if (avatarTaskApm != null) {
                    AvatarDownloadApm.getInstance().forbid(avatarTaskApm.getFullLabel());
                    AvatarDownloadApm.getInstance().forbid(avatarTaskApm.getAlbumLabel());
                    AvatarDownloadApm.getInstance().forbid(avatarTaskApm.getSmallLabel());
                }
                return;
            }

            //先清空挂起任务
            clearPending();

            //交换获取最新的任务
            currentTask = task;

            // The small task is started before the full one, and both are tried even if the first
            // has nothing to run.
            final boolean notifyFailed1 = !runSmallTask();
            final boolean notifyFailed2 = !runFullTask();

            // When neither part had anything to download, the task is cancelled and currentTask is
            // reset to null.
            if (notifyFailed1 && notifyFailed2) {
                clearPending();
            }
        }
    }


    /**
     * 取消所有下载。
     */
    public void cancelAll() {
        // Shares the lock with submit, so a cancel never interleaves with a task being swapped in.
        synchronized (lock) {
            clearPending();
        }
    }


    /**
     * Returns true only when currentTask builds full tasks and they are handed to the pool. A
     * false result tells submit that nothing full-screen was started.
     */
    private boolean runFullTask() {
        if (currentTask != null && currentTask.createFullTasks()) {
            currentTask.startFullDownload(executor, listener);
            return true;
        } else {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", "全屏写真无效下载任务,任务完成:" + currentTask.getHash());
            }
        }
        return false;
    }

    /**
     * Same pattern as runFullTask, for the single small-avatar download.
     */
    private boolean runSmallTask() {
        if (currentTask != null && currentTask.createSmallTask()) {
            currentTask.startSmallDownload(executor, listener);
            return true;
        } else {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("SmallAvatarDownload", "小头像无效下载任务,任务完成:" + currentTask.getHash());
            }
        }
        return false;
    }

    /**
     * The queue is cleared first so the pool cannot pick up queued runnables of the task being
     * cancelled.
     */
    private void clearPending() {
        taskQueue.clear();
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     * 队列只拥有一个要被下载的最新任务 判断是否与正在执行的任务相同 相同返回true,否则返回false
     *
     * @param task
     * @return
     */
    private boolean isDuplicateTask(AvatarDownloadController task) {
        // Compares the new task's task id with the current task's hash, ignoring case. Both
        // tasks must be auto tasks, and a null task id never matches.
        boolean isDuplicate = task != null && currentTask != null &&
                currentTask.isAutoTask() && task.isAutoTask()
                && task.getTaskId() != null && task.getTaskId().equalsIgnoreCase(currentTask.getHash());
        if (isDuplicate && DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("FullAvatarDownload", "有同样的全屏写真/小头像任务正在运行，任务终止:" + task.getHash());
        }
        // Example: a new auto task with id "abc" against a running auto task hashed "ABC" returns
        // true. If either task is not auto, the result is false.
        return isDuplicate;
    }
}
