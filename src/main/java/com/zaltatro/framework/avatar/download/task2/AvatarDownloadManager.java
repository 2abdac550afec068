/*
 * Coordinates one avatar task's downloads: one optional small-avatar download and a set of
 * full-screen or album downloads keyed by URL. Callers build tasks with createSmallTask and
 * createFullTasks, then start them on an ExecutorService. Each task reports through one of two
 * internal listeners. Under a shared lock, these update the URL map and counters and forward
 * results to a weakly held DownloadListener. The counters yield the first success, per-author
 * completion and whole-queue completion, and onAllFinished is sent by whichever side ends last.
 */
package com.zaltatro.framework.avatar.download.task2;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.cache.AvatarKeyUtil;
import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;
import com.zaltatro.framework.avatar.download.model.AvatarTaskInfo;
import com.zaltatro.framework.avatar.download.task3.AbstractDownloadTask;
import com.zaltatro.framework.avatar.download.task3.AbstractDownloadTask.DownloadState;
import com.zaltatro.framework.avatar.download.task3.AvatarDownloadController;
import com.zaltatro.framework.avatar.download.task3.DownloadTask2;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.lib.common.util.collection.CollectionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AvatarDownloadManager implements AvatarDownloadController {

    /**
     * Receives results for one task id; every callback here is made while the manager's lock is
     * held.
     */
    public interface DownloadListener {
        /**
         * parent is always this manager; isSuccess is true when at least one full or album
         * download succeeded.
         */
        void onCompleted(String taskId, boolean isFullFirst, boolean isSuccess, boolean auto, RequestDelayInfo st, AvatarTaskApm apm,
                         AvatarDownloadController parent);

        void onTaskSuccess(String taskId, boolean notifySmall, String url, String path, int authorId, String authorName, RequestDelayInfo st, AvatarTaskApm apm);

        void onTaskFailure(String taskId, boolean notifySmall, String url, String path, int authorId, String authorName, RequestDelayInfo st, AvatarTaskApm apm);

        /**
         * Fired once the full queue is empty and the small task is finished or absent, by
         * whichever of the two listeners sees that state.
         */
        void onAllFinished(String taskId);

        void onFullSuccess(String taskId, boolean notifyFull, String path, String key, String authorName);

        void onAlbumSuccess(String taskId, boolean fullFirst, String url, boolean auto, RequestDelayInfo st, AvatarTaskApm taskApm);

        /**
         * Fired when the last pending download registered under that name, the album name for
         * album tasks, has reported success or failure.
         */
        void onAuthorFinished(String taskId, String authorName, int authorId);

    }

    /**
     * Held weakly so the manager does not keep the listener alive; once it is collected, results
     * are dropped. Only the first listener passed to either start method is kept.
     */
    private WeakReference<DownloadListener> listenerRef;
    private AvatarTaskInfo taskEntity;
    private AvatarDownloadController parentController;
    /**
     * Number of full and album tasks registered minus those that failed. It equals urlTasks.size()
     * right after creation, and a success only shrinks urlTasks, so the gap between the two counts
     * successes.
     */
    private int activeCount = 0;
    /**
     * Guards both maps, activeCount and the result notifications, since several tasks run on the
     * executor at once.
     */
    private final Object lock = new Object();
    /**
     * Pending full and album tasks keyed by URL; a task is removed on SUCCESS or FAIL, so an empty
     * map means the full queue is done. A repeated URL replaces the earlier task, so each URL runs
     * once.
     */
    private ArrayMap<String, DownloadTask2> urlTasks = new ArrayMap<String, DownloadTask2>();
    /**
     * Pending downloads per author name, decremented for each finished task to detect when that
     * author is done.
     */
    private ArrayMap<String, Integer> countByAuthor = new ArrayMap<String, Integer>();
    /**
     * Counts full and album successes; only used for the isSuccess flag of onCompleted.
     */
    private int successCount = 0;

    /**
     * Handles full-screen and album task results; states other than SUCCESS and FAIL are ignored.
     */
    private AbstractDownloadTask.DownloadListener fullTaskListener = new AbstractDownloadTask.DownloadListener() {

        @Override
        public void onStateChanged(AvatarDownloadInfo down, DownloadState state) {
            String path = down.getSavePath();
            String url = down.getDownloadUrl();
            String authorName = down.getAuthorName();
            String key = down.getKey();
            int authorId = down.getAuthorId();
            int code = down.getErrorCode();
            if (isFinalState(state)) {
                synchronized (lock) {
                    // Removal must come before notifyResult, whose first-success and empty-queue
                    // checks read the map size with this task already gone.
                    urlTasks.remove(url);
                    // Only failures lower activeCount; leaving it unchanged on success is what
                    // lets activeCount minus the map size count successes.
                    if (state == DownloadState.FAIL) {
                        activeCount--;
                    }
                    notifyResult(state, path, key, authorName, authorId, code);
                }

            }
        }
    };

    private DownloadTask2 smallTask;
    /**
     * Handles the single small-avatar result and reports it apart from the full queue.
     */
    private AbstractDownloadTask.DownloadListener smallTaskListener = new AbstractDownloadTask.DownloadListener() {

        @Override
        public void onStateChanged(AvatarDownloadInfo down, DownloadState state) {
            int code = down.getErrorCode();
            if (isFinalState(state)) {
                DownloadListener callback = listenerRef != null ? listenerRef.get() : null;
                if (callback != null) {
                    synchronized (lock) {
                        AvatarTaskApm apm = getApm();
                        // Small errors go into the small slot of the same APM object used for full
                        // errors; a code of zero or less counts as no error.
                        if (code > 0 && apm != null) {
                            apm.setSmallErrorCode(code);
                        }
                        if (state == DownloadState.SUCCESS) {
                            callback.onTaskSuccess(getTaskId(), isNotifySmall(), down.getDownloadUrl(), down.getSavePath(), down.getAuthorId(),
                                    down.getAuthorName(), getRequestDelay(),
                                    apm);
                        }
                        if (state == DownloadState.FAIL) {
                            callback.onTaskFailure(getTaskId(), isNotifySmall(), down.getDownloadUrl(), down.getSavePath(), down.getAuthorId(),
                                    down.getAuthorName(), getRequestDelay(),
                                    apm);
                        }
                        // Marking the small side finished before the check lets the full listener
                        // see it as done too, so whichever side ends last sends onAllFinished.
                        setSmallTaskFinished(true);
                        if (isFullQueueEmpty()) {
                            callback.onAllFinished(getTaskId());
                        }
                    }
                }

            }
        }
    };
    private boolean smallTaskFinished = false;

    public AvatarDownloadManager(AvatarTaskInfo taskEntity) {
        this.taskEntity = taskEntity;
    }

    @Override
    public void startFullDownload(ExecutorService exec, DownloadListener listener) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("FullAvatarDownload", "全屏写真任务开始:" + getTaskId());
        }
        List<DownloadTask2> entities;
        synchronized (lock) {
            // The copy is taken and shuffled under the lock so tasks start in random order, then
            // submitted to the executor outside the lock.
            entities = new ArrayList<DownloadTask2>(
                    urlTasks.values());
            Collections.shuffle(entities);
        }
        if (listenerRef == null) {
            listenerRef = new WeakReference<DownloadListener>(listener);
        }
        for (DownloadTask2 task : entities) {
            exec.execute(task);
        }
    }

    /**
     * Starts the task built by createSmallTask; if none was built, only the listener is recorded.
     */
    @Override
    public void startSmallDownload(ExecutorService exec, DownloadListener listener) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("SmallAvatarDownload", "小头像任务开始:" + getTaskId());
        }
        if (listenerRef == null) {
            listenerRef = new WeakReference<DownloadListener>(listener);
        }
        if (smallTask != null) {
            exec.execute(smallTask);
        }

    }

    @Override
    public boolean createSmallTask() {
        boolean valid = false;
        if (taskEntity.isNeedDownSmallAvatar()) {
            if (taskEntity.isNotifySmall()) {
                AvatarTaskInfo.SmallAvatarInfo small = taskEntity.getSmallAvatarInfo();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logInfo("SmallAvatarDownload", "小头像装配下载任务:" + getTaskId());
                }
                if (small == null || TextUtils.isEmpty(small.getSmallAvatarUrl())) {
                    smallTask = null;
                } else {
                    int authorId = small.getSmallAuthorId();
                    String authorName = small.getSmallAuthorName();
                    String url = small.getSmallAvatarUrl();
                    if (TextUtils.isEmpty(url) || authorId == 0) {
                        smallTask = null;
                    } else {
                        AvatarDownloadInfo entity = new AvatarDownloadInfo(authorId,
                                authorName, url);
                        // Album id and name are copied whenever album info exists, even for small
                        // avatars that are not album-style.
                        AlbumAllInfoEntity albumInfo = taskEntity.getAlbumAllInfo();
                        if (albumInfo != null) {
                            entity.setAlbumId(albumInfo.getAlbumId());
                            entity.setAlbumName(albumInfo.getAlbumName());
                        }
                        if (small.isAlbumSmallAvatar()) {
                            smallTask = new AlbumDownloadTask(entity, smallTaskListener);
                        } else {
                            smallTask = new SmallAvatarDownloadTask(entity, smallTaskListener);
                        }
                        valid = true;
                    }
                }
            } else {
                smallTask = null;
            }
        }

        return valid;
    }

    @Override
    public boolean createFullTasks() {
        AvatarDownloadInfo task;
        boolean isFullDown = false;

        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("FullAvatarDownload", "全屏写真/专辑写真 装配下载任务:" + getTaskId());
        }
        switch (taskEntity.getAvatarType()) {
            case FullScreen:
                if (CollectionUtil.isEmpty(taskEntity.getPathEntities())) {
                    return isFullDown;
                } else {

                    for (AvatarPathEntity entity : taskEntity.getPathEntities()) {
                        List<String> urls = entity.getUrlList();
                        int id = entity.getAuthorId();
                        String name = entity.getAuthorName();
                        if (!CollectionUtil.isEmpty(urls)) {
                            // The lock spans this author's whole URL list so the size difference
                            // below counts only this author's new entries.
                            synchronized (lock) {
                                for (String url : urls) {
                                    if (!TextUtils.isEmpty(url)) {
                                        task = new AvatarDownloadInfo(id, name, url);
                                        DownloadTask2 urlTask;
                                        // A positive album id selects the album photo task saved
                                        // under the album avatar key; otherwise the full avatar
                                        // task is saved under the author key.
                                        if (entity.getAlbumId() > 0) {
                                            task.setAlbumId(entity.getAlbumId());
                                            task.setSavePath(AvatarKeyUtil.albumAvatarKey(task.getAlbumId()));
                                            urlTask = new IdAvatarDownloadTask(task, fullTaskListener);
                                        } else {
                                            task.setSavePath(AvatarKeyUtil.authorKey(id, name));
                                            urlTask = new FullAvatarDownloadTask(task, fullTaskListener);
                                        }

                                        urlTasks.put(url, urlTask);
                                    }
                                }
                                // This author's count is the map's growth since activeCount was
                                // last synced; a URL already present adds nothing.
                                countByAuthor.put(name, urlTasks.size() - activeCount);
                                activeCount = urlTasks.size();
                            }
                        }
                    }
                }

                break;
            case Album:
                // createAlbumTask returns true when the album info cannot be used, which ends with
                // false here; otherwise the break reaches the activeCount check.
                if (createAlbumTask()) {
                    return isFullDown;
                }
                break;
            case None:
                break;
            default:
                Assertions.fail("not support operation");
                break;
        }
        if (activeCount > 0) {
            isFullDown = true;
        }
        return isFullDown;
    }

    /**
     * Registers the album poster download with author id 0 and the album name in the author slot,
     * so notifyResult tracks it under the album name. Returns true when album info is missing or
     * has no URL.
     */
    private boolean createAlbumTask() {
        boolean invalid;
        AlbumAllInfoEntity albumAllInfoEntity = taskEntity.getAlbumAllInfo();
        if (albumAllInfoEntity == null || TextUtils.isEmpty(albumAllInfoEntity.getAlbumUrl())) {
            invalid = true;
        } else {
            synchronized (lock) {
                AvatarDownloadInfo entity = new AvatarDownloadInfo(0, albumAllInfoEntity.getAlbumName(),
                        albumAllInfoEntity.getAlbumUrl());
                entity.setAlbumId(albumAllInfoEntity.getAlbumId());
                entity.setAlbumName(albumAllInfoEntity.getAlbumName());
                entity.setSavePath(AvatarKeyUtil.albumPosterKey(albumAllInfoEntity.getAlbumId()));
                DownloadTask2 albumTask = new AlbumDownloadTask(entity, fullTaskListener);

                urlTasks.put(albumAllInfoEntity.getAlbumUrl(), albumTask);
                countByAuthor.put(albumAllInfoEntity.getAlbumName(), urlTasks.size() - activeCount);
                activeCount = urlTasks.size();

            }
            invalid = false;
        }
        return invalid;
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            cancelSmallTask();
            cancelFullTasks();
        }
    }

    /**
     * Clears both maps after cancelling; activeCount and successCount keep their values.
     */
    private void cancelFullTasks() {
        if (!isFullQueueEmpty()) {
            DownloadTask2 urlTask;
            for (int i = 0; i < urlTasks.size(); i++) {
                urlTask = urlTasks.valueAt(i);
                urlTask.cancel();
            }
            urlTasks.clear();
            countByAuthor.clear();
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", "全屏写真放弃任务:" + getTaskId());
            }
        }

    }

    /**
     * smallTask is nulled even when it already finished, which makes isSmallTaskDone true from
     * then on.
     */
    private void cancelSmallTask() {
        if (!isSmallTaskDone()) {
            if (smallTask != null) {
                smallTask.cancel();
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logInfo("SmallAvatarDownload", "小头像放弃任务:" + getTaskId());
                }
            }

        }
        smallTask = null;
    }

    /**
     * Runs under the lock after the finished task left urlTasks. Callbacks go in this order:
     * per-success notice, first-success notice, author-finished notice, then queue completion and
     * possibly onAllFinished.
     */
    private void notifyResult(DownloadState state, String path, String key, String authorName, int authorId, int code) {
        DownloadListener callback = listenerRef != null ? listenerRef.get() : null;
        if (callback != null) {
            AvatarTaskApm apm = getApm();
            // A positive error code goes to whichever slot the APM has selected, full checked
            // before album; with neither selected it is dropped.
            if (apm != null && code > 0) {
                if (apm.isFullSelected()) {
                    apm.setFullErrorCode(code);
                } else if (apm.isAlbumSelected()) {
                    apm.setAlbumErrorCode(code);
                }
            }
            if (state == DownloadState.SUCCESS) {
                successCount++;
                callback.onFullSuccess(getTaskId(), isNotifyFull(), path, key, authorName);
            }
            // failures lower activeCount, so the difference counts successes: this is the first one
            if (activeCount - urlTasks.size() == 1 && state == DownloadState.SUCCESS) {
                // Example: with three tasks, a first failure leaves activeCount 2 and map size 2,
                // a gap of 0; a following success drops the map to 1, a gap of 1, so only that
                // success fires. The saved path is passed as the url argument.
                callback.onAlbumSuccess(getTaskId(), isNotifyFullFirst(), path, isAutoTask(), getRequestDelay(), getApm());
            }
            if (countByAuthor.containsKey(authorName)) {
                // Success and failure both count as finished; the floor of zero keeps an extra
                // result for the same name from going negative.
                int count = Math.max(0, countByAuthor.get(authorName) - 1);
                countByAuthor.put(authorName, count);
                if (count == 0) {
                    callback.onAuthorFinished(getTaskId(), authorName, authorId);
                }
            }
            // onAllFinished also waits for the small side; if it is still pending, its own
            // listener sends it later.
            if (isFullQueueEmpty()) {
                callback.onCompleted(getTaskId(), isNotifyFullFirst(), successCount > 0, isAutoTask(), getRequestDelay(), getApm(), this);
                if (isSmallTaskDone()) {
                    callback.onAllFinished(getTaskId());
                }
            }
        }
    }

    public boolean isSmallTaskDone() {
        // A missing small task counts as done, so a manager without one finishes on the full queue
        // alone.
        return smallTaskFinished || smallTask == null;
    }

    public void setSmallTaskFinished(boolean isSmallTaskFinished) {
        this.smallTaskFinished = isSmallTaskFinished;
    }

    private boolean isFullQueueEmpty() {
        return urlTasks.size() == 0;
    }

    private boolean isFinalState(DownloadState state) {
        return state == DownloadState.SUCCESS || state == DownloadState.FAIL;
    }

    @Override
    public AvatarDownloadController getParent() {
        return parentController;
    }

    @Override
    public String getTaskId() {
        return taskEntity.getTaskKey();
    }

    @Override
    public String getHash() {
        return taskEntity.getHash();
    }

    @Override
    public AvatarTaskApm getApm() {
        return taskEntity.getFullAvatarApm();
    }

    public RequestDelayInfo getRequestDelay() {
        return taskEntity.getRequestDelay();
    }

    @Override
    public boolean isAutoTask() {
        return taskEntity.isAutoTask();
    }

    public boolean isNotifyFullFirst() {
        return taskEntity.isNotifyFullFirst();
    }

    public boolean isNotifyFull() {
        return taskEntity.isNotifyFull();
    }

    public boolean isNotifySmall() {
        return taskEntity.isNotifySmall();
    }

}
