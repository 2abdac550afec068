/*
 * Tracks one avatar download through WAITING, DOWNLOADING and then SUCCESS or FAIL, or ABORTED if
 * it is stopped before it starts. run() gets its downloader from the subclass, hands it the
 * download info and reports the final state to the listener. cancel() can come from another
 * thread: it aborts a task that is still waiting, cancels a downloader that is already running,
 * and drops the listener so no callback follows.
 */
package com.zaltatro.framework.avatar.download.task3;

import com.zaltatro.framework.avatar.download.task.AvatarDownloadable;
import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;

public abstract class AbstractDownloadTask implements DownloadTask2 {

	private AvatarDownloadInfo downloadInfo;
	private DownloadState state;
    private AvatarDownloadable downloader;

	private DownloadListener listener;

    private final Object stateLock = new Object();

	public AbstractDownloadTask(AvatarDownloadInfo downloadInfo, DownloadListener listener) {
		this.downloadInfo = downloadInfo;
		this.listener = listener;
		setState(DownloadState.WAITING);
	}

	/**
	 * Only acts while WAITING. Once run() has set DOWNLOADING this does nothing, so stopping a
	 * running task depends on downloader.cancel().
	 */
	public void abort() {
        if (state == DownloadState.WAITING) {
            setState(DownloadState.ABORTED);
        }
	}

	@Override
	public void cancel() {
		abort();
	    if (downloader != null) {
	        downloader.cancel();
	    }
		listener = null;
	}

	@Override
	public void run() {
	    // The downloader is assigned before the abort check, so a cancel() that arrives during
	    // execute() can reach it through the field.
	    downloader = createDownloader();

		if (state == DownloadState.ABORTED) {
			return;
		}
		setState(DownloadState.DOWNLOADING);
        downloader.setInfo(downloadInfo);
		boolean result = downloader.execute();

		if (result) {
			updateState(DownloadState.SUCCESS);
		} else {
			// The error code is stored before updateState so the listener sees it on the FAIL
			// callback.
			downloadInfo.setErrorCode(downloader.getResultCode());
			updateState(DownloadState.FAIL);
		}
		// 清除listener
		listener = null;
	}

	private void setState(DownloadState state) {
		synchronized (stateLock) {
			this.state = state;
		}
	}

	/**
	 * Only SUCCESS and FAIL go through here and notify the listener. WAITING, DOWNLOADING and
	 * ABORTED are set silently.
	 */
	private void updateState(DownloadState state) {
		setState(state);
		// The listener is read into a local so a cancel() that nulls the field between the check
		// and the call cannot cause a null dereference.
		DownloadListener current = listener;
		if (current != null) {
			current.onStateChanged(downloadInfo, this.state);
		}
	}

    public abstract AvatarDownloadable createDownloader();

	public interface DownloadListener {
		void onStateChanged(AvatarDownloadInfo downloadInfo, DownloadState state);
	}

	public enum DownloadState {
		WAITING,
		DOWNLOADING,
		ABORTED,
		FAIL,
		SUCCESS
	}

}
