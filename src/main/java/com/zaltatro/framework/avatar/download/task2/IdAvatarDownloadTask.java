/*
 * Runs the base download task with its state reporting unchanged and supplies an album photo
 * downloader; the manager uses it for full-screen URLs whose path entity has a positive album id.
 */
package com.zaltatro.framework.avatar.download.task2;

import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadable;
import com.zaltatro.framework.avatar.download.task3.AbstractDownloadTask;
import com.zaltatro.framework.avatar.download2.AlbumPhotoDownload;

public class IdAvatarDownloadTask extends AbstractDownloadTask {

	public IdAvatarDownloadTask(AvatarDownloadInfo avatarDownEntity, DownloadListener listener) {
		super(avatarDownEntity, listener);
	}

	@Override
	public AvatarDownloadable createDownloader() {
		return new AlbumPhotoDownload();
	}

}
