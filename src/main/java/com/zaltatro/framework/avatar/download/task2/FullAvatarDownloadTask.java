/*
 * Runs the base download task with its state reporting unchanged and supplies a full avatar
 * downloader; the manager uses it for full-screen URLs with no positive album id, saved under the
 * author key.
 */
package com.zaltatro.framework.avatar.download.task2;

import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadable;
import com.zaltatro.framework.avatar.download.task3.AbstractDownloadTask;
import com.zaltatro.framework.avatar.download2.FullAvatarDownload;

public class FullAvatarDownloadTask extends AbstractDownloadTask {

    public FullAvatarDownloadTask(AvatarDownloadInfo avatarDownEntity,
                                  DownloadListener listener) {
        super(avatarDownEntity, listener);
    }

    @Override
    public AvatarDownloadable createDownloader() {
        return new FullAvatarDownload();
    }


}
