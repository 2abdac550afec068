package com.zaltatro.framework.lyric;

import android.os.Handler;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.Executor;

/**
 * 歌词结果分发器
 */

public class LyricResultDeliverer {

	/** 用于分发到主线程的执行器 */
	private final Executor executor;
	
	/** 控制器 */
	private final LyricDownloadManager controller;
	
	/**
	 * Creates a new response delivery interface.
	 * @param handler {@link Handler} to post responses on
	 */
	public LyricResultDeliverer(final LyricDownloadManager controller, final Handler handler) {
		this.controller = controller;
		// Make an Executor that just wraps the handler.
		this.executor = new Executor() {
			@Override
			public void execute(Runnable command) {
				// Commands run on the handler's thread. The controller passes the main looper, so
				// handleTask runs on the main thread.
				handler.post(command);
			}
		};
	}

	public void deliver(LyricDownloadTask task) {
		executor.execute(new DeliveryRunnable(task));
	}

	/**
	 * A Runnable used for delivering network responses to a listener on the
	 * main thread.
	 */
	private class DeliveryRunnable implements Runnable {
		
		private final LyricDownloadTask task;

		public DeliveryRunnable(LyricDownloadTask task) {
			this.task = task;
		}
		
		@Override
		public void run() {
			// Update tasks were already shown when submitted, so their worker result is not
			// handled a second time.
			if (!task.isUpdateTask()) { 
				DebugLog.logDebug("LyricDownload", "传递下载结果:" + task.getFileName());
				controller.handleTask(task);
			}
		}
	}
}
