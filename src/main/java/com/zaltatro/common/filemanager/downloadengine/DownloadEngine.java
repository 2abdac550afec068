package com.zaltatro.common.filemanager.downloadengine;

import com.zaltatro.common.filemanager.downloadengine.transfer.TaskManager;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileTaskParams;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The download engine of the file manager. Each file is one task of the HTTP transfer
 * (transfer.TaskManager), keyed by its file id as a decimal string; its states and progress reach
 * the callback given here. There are no peers, proxies or MV caches in this transfer: the calls about
 * them leave the downloads as they are.
 */
public class DownloadEngine {

	private final Engine.Callback callback;
	private final TaskManager taskManager;
	/** Ids of the files whose transfer has been started and has not ended. */
	private final HashSet<String> running = new HashSet<String>();
	private final HashMap<String, Integer> bitrates = new HashMap<String, Integer>();
	private long maxSpeed = -1L;

	public DownloadEngine(Engine.Callback callback, Engine.NatListener natListener) {
		this.callback = callback;
		this.taskManager = new TaskManager(new Engine.Callback() {
			@Override
			public void onStateChanged(String key, DownloadStateInfo info) {
				int state = info.getState();
				if (state == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal()
						|| state == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal()) {
					synchronized (running) {
						running.remove(key);
					}
				}
				DownloadEngine.this.callback.onStateChanged(key, info);
			}

			@Override
			public void onStatusChanged(String key, DownloadStatusInfo info) {
				DownloadEngine.this.callback.onStatusChanged(key, info);
			}
		});
	}

	/** Starts (or restarts) the transfer of the file from its first URL. */
	public boolean startDownload(FileTaskParams params, DownloadOption option) {
		if (!params.hasDownUrls()) {
			return false;
		}
		synchronized (running) {
			running.add(String.valueOf(params.getFileId()));
		}
		return taskManager.submit(params);
	}

	public boolean startJob(FileTaskParams params) {
		return startDownload(params, null);
	}

	/** A task is started by startDownload; nothing is needed before. */
	public void prepareTask(FileTaskParams params) {
	}

	/** New URLs arrived for a running task: it starts over from the first of them. */
	public void onUrlUpdated(FileTaskParams params, boolean hasUrl) {
		if (hasUrl) {
			startDownload(params, null);
		}
	}

	public void updateOption(DownloadOption option, long fileId) {
	}

	public void stopDownload(long fileId, int reason) {
		stopJob(fileId);
	}

	public void stopJob(long fileId) {
		synchronized (running) {
			running.remove(String.valueOf(fileId));
		}
		taskManager.cancel(fileId);
	}

	public void deleteTask(long fileId) {
		stopJob(fileId);
	}

	/** The error is already reported through the callback; the task ends with deleteTask. */
	public void handleError(long fileId, int error) {
	}

	public void clearTasks() {
		synchronized (running) {
			running.clear();
		}
		taskManager.cancelAll();
	}

	public boolean isActive() {
		synchronized (running) {
			return !running.isEmpty();
		}
	}

	/** Stops every transfer: the engine starts afresh (the background service does so when it is created). */
	public void reset() {
		clearTasks();
	}

	/** Nothing is held back between transfers, so there is nothing to resume. */
	public void resume() {
	}

	public String getTaskInfo(String key) {
		boolean active;
		synchronized (running) {
			active = running.contains(key);
		}
		Integer bitrate = bitrates.get(key);
		return "task=" + key + " running=" + active + " bitrate=" + (bitrate == null ? 0 : bitrate)
				+ " maxSpeed=" + maxSpeed;
	}

	public void setBitrate(String key, int bitrate) {
		bitrates.put(key, bitrate);
	}

	public void setMaxSpeed(long maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setUserInfo(int userID, int vipType, String token) {
	}

	public void setServers(String servers) {
	}

	public void refreshNetwork() {
	}

	public void refreshProxy() {
	}

	public void setProxy(String host, int port) {
	}

	/** 0: no P2P on mobile networks. */
	public int getMobileP2PMode() {
		return 0;
	}

	/** 0: the URL is fetched directly, not through a proxy. */
	public int checkProxyUrl(String key, String url) {
		return 0;
	}

	public void setMinFreeSpace(long size) {
	}

	public void trimCache(String path, long size) {
	}

	public void setCacheMaxSpace(String path, long size) {
	}

	/** The HTTP transfer keeps no MV cache, so no MV file is known. */
	public long[] getMvFileIds(String mvHash, String mp3Hash) {
		return new long[0];
	}

	public String getMvFilePath(String mvHash, String mp3Hash) {
		return null;
	}

	/** An MV URL is played as it is. */
	public String resolveMvUrl(String url, String mvHash, long fileSize, String extName) {
		return url;
	}
}
