/*
 * Runs the base download task with its state reporting unchanged and supplies an album cover
 * downloader; the manager uses it for album posters and for small avatars flagged as album-style.
 */
package com.zaltatro.framework.avatar.download.task2;

import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadable;
import com.zaltatro.framework.avatar.download.task3.AbstractDownloadTask;
import com.zaltatro.framework.avatar.download2.AlbumCoverDownload;

public class AlbumDownloadTask extends AbstractDownloadTask {

	public AlbumDownloadTask(AvatarDownloadInfo avatarDownEntity, DownloadListener listener) {
		super(avatarDownEntity, listener);
	}

	@Override
	public AvatarDownloadable createDownloader() {
		return new AlbumCoverDownload();
	}

}
