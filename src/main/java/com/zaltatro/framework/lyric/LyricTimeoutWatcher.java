/*
 * A daemon thread is started for each queued network task. After ten seconds, if that same task is
 * still at the head of the queue and the worker has not taken it, the thread cancels the worker's
 * current download so the worker can move on. An interrupt from the manager ends it early without
 * cancelling.
 */
package com.zaltatro.framework.lyric;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.BlockingQueue;

public class LyricTimeoutWatcher extends Thread {

	private final LyricTaskWorker dispatcher;
	private final BlockingQueue<LyricDownloadTask> taskQueue;
	private final LyricDownloadTask waitingTask;

	public LyricTimeoutWatcher(LyricTaskWorker dispatcher, BlockingQueue<LyricDownloadTask> taskQueue,
			LyricDownloadTask waitingTask) {
		// As a daemon, a pending timer does not keep the process alive.
		setDaemon(true);
		this.dispatcher = dispatcher;
		this.taskQueue = taskQueue;
		this.waitingTask = waitingTask;
	}

	@Override
	public void run() {
		try {
			DebugLog.logDebug("LyricDownload", "开始超时计时:" + waitingTask.getFileName());
			// Ten-second grace period for the download that is currently running.
			Thread.sleep(10000L);
			DebugLog.logDebug("LyricDownload", "结束超时计时:" + waitingTask.getFileName());

			// 等待的任务仍在队列中才杀掉当前任务
			if (waitingTask == null || taskQueue.peek() != waitingTask) {
				// Reached when the worker has already taken the task or a newer one replaced it;
				// the check is by object identity.
				DebugLog.logDebug("LyricDownload", "等待未超时:" + waitingTask.getFileName());
				return;
			}
			// 杀掉超时任务
			dispatcher.cancelCurrentTask();

		} catch (InterruptedException e) {
			DebugLog.logDebug("LyricDownload", "提前结束超时计时:" + waitingTask.getFileName());
		}
	}

}
