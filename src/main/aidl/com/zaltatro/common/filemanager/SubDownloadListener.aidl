package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

/** Receives the progress and failures that DownloadManagerProgressListener hands on. */
interface SubDownloadListener {
    void onSubJobUpdated(long fileId, in KGDownloadingInfo info);

    void onSubJobFailed(long fileId, in KGDownloadingInfo info, int errorCode);
}
