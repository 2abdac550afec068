/*
 * A single background thread takes tasks from the shared queue, runs each download to completion,
 * and hands the task to the deliverer. currentTask, guarded by this object's monitor, lets the
 * timeout watcher cancel the running download from another thread. shutdown sets the flag and
 * interrupts; an interrupt without the flag is ignored and the loop waits again.
 */
package com.zaltatro.framework.lyric;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.BlockingQueue;

public class LyricTaskWorker extends Thread {

	/** 如果中断为true，应结束 */
	private volatile boolean cancelled = false;
	
	/** 任务队列 */
	private final BlockingQueue<LyricDownloadTask> taskQueue;
	
	private final LyricResultDeliverer deliverer;
	
	/**
	 * Set only between take and delivery, so the watcher can cancel only a download that is
	 * actually running.
	 */
	private LyricDownloadTask currentTask;

	public LyricTaskWorker(BlockingQueue<LyricDownloadTask> taskQueue, LyricResultDeliverer delivery) {
		this.taskQueue = taskQueue;
		this.deliverer = delivery;
	}

	public void shutdown() {
		cancelled = true;
		interrupt();
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

		while (true) {
			try {
				// 开始前清除等待任务
				clearCurrentTask();

				// Blocks until the manager adds a task or an interrupt arrives.
				LyricDownloadTask task = taskQueue.take();
				setCurrentTask(task); // 设置当前任务
				DebugLog.logDebug("LyricDownload", "提取任务:" + task.getFileName());
				
				DebugLog.logDebug("LyricDownload", "开始下载:" + task.getFileName());
				task.startDownload();
				DebugLog.logDebug("LyricDownload", "结束下载:" + task.getFileName());
				
				deliverer.deliver(task);
				
				// 完成后清除
				clearCurrentTask();
				
			} catch (InterruptedException e) {
				// An interrupt without shutdown, such as a stray one, just restarts the loop.
				if (cancelled) {
					clearCurrentTask();
					return;
				}
			}
		}
	}

	// 清除当前任务
	private synchronized void clearCurrentTask() {
		currentTask = null;
	}

	// 设置当前任务
	private synchronized void setCurrentTask(LyricDownloadTask task) {
		currentTask = task;
	}

	// 取消当前正在执行的任务
	public synchronized boolean cancelCurrentTask() {
		if (currentTask != null) {
			DebugLog.logDebug("LyricDownload", "等待超时杀掉任务:" + currentTask.getFileName());
			// Cancels only the running download; the task waiting in the queue is left for the
			// next take.
			currentTask.cancelDownload();
			return true;
		}
		return false;
	}
}
