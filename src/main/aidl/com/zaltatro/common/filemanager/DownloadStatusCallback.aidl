package com.zaltatro.common.filemanager;

/** Conditions of the download manager as a whole: space to clean, downloads stopped, disk full, no target. */
interface DownloadStatusCallback {
    void onFileReady(String fulledFilePath);

    void onStopped(int reason);

    void onDiskFull();

    void onCantCreateTarget();
}
