package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

/** Progress and state of the download jobs of one holder type. */
interface DownloadCallback {
    void onProgressChanged(long jobID, in KGDownloadingInfo info);

    void onStateChanged(long jobID, in KGDownloadingInfo info, int error);
}
