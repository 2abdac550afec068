package com.zaltatro.framework.avatar.download.task3;

/**
 * One avatar download that an executor runs and that can be cancelled.
 */
public interface DownloadTask2 extends Runnable {

    void cancel();
}
