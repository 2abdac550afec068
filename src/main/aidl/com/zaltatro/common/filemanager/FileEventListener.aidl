package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;

/** Events of the files that the download manager stores. */
interface FileEventListener {
    void onFileStored(String userKey, in KGFile fileInfo, int downloadType, in int[] holderTypes);

    void onFileHolderChanged(String userKey, in KGFile fileInfo, in int[] oldHolders, int newHolder, boolean success);

    void onHolderFileKeysChanged(int holderType, in String[] add, in String[] del);

    void onFileDownloaded(String userKey, in KGFile fileInfo, int downloadType, in int[] holderTypes, in DownloadStatistics stat);

    void onFileDownloadFailed(String userKey, in KGFile fileInfo, int downloadType, in int[] holderTypes, int errorCode, in DownloadStatistics stat);
}
