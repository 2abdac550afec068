/*
 * Runs the base download task with its state reporting unchanged and supplies a small avatar
 * downloader; the manager uses it for small avatars that are not flagged as album-style.
 */
package com.zaltatro.framework.avatar.download.task2;

import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadable;
import com.zaltatro.framework.avatar.download.task3.AbstractDownloadTask;
import com.zaltatro.framework.avatar.download2.SmallAvatarDownload;

public class SmallAvatarDownloadTask extends AbstractDownloadTask {

	public SmallAvatarDownloadTask(AvatarDownloadInfo avatarDownEntity, DownloadListener listener) {
		super(avatarDownEntity, listener);
	}

	@Override
	public AvatarDownloadable createDownloader() {
		return new SmallAvatarDownload();
	}

}
