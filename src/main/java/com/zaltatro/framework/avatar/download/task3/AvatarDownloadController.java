package com.zaltatro.framework.avatar.download.task3;

import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.download.task2.AvatarDownloadManager;

import java.util.concurrent.ExecutorService;

/**
 * One song's avatar download job (its full-screen pictures and small avatar), as the download
 * queue runs it.
 */
public interface AvatarDownloadController {

    boolean createFullTasks();

    boolean createSmallTask();

    void startFullDownload(ExecutorService exec, AvatarDownloadManager.DownloadListener listener);

    void startSmallDownload(ExecutorService exec, AvatarDownloadManager.DownloadListener listener);

    void cancel();

    /**
     * The job queued after this one, or null.
     */
    AvatarDownloadController getParent();

    String getTaskId();

    String getHash();

    AvatarTaskApm getApm();

    boolean isAutoTask();
}
