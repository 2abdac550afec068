package com.zaltatro.framework.avatar.download.task;

import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;

/**
 * Fetches one avatar file described by an AvatarDownloadInfo.
 */
public interface AvatarDownloadable {

    void setInfo(AvatarDownloadInfo info);

    /**
     * @return whether the file was downloaded and saved
     */
    boolean execute();

    void cancel();

    int getResultCode();
}
