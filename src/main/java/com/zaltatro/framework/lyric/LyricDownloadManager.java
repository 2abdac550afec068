/*
 * Loads lyrics for the song that is playing. submitTask first resets the display through the
 * listener. A local task is then handled at once. A network task goes into a one-slot queue that a
 * LyricTaskWorker thread drains, and a LyricTimeoutWatcher gives the waiting task ten seconds
 * before it cancels the worker's current download. Finished tasks go through LyricResultDeliverer,
 * which posts them to the main looper and calls handleTask. handleTask loads the lyric only if the
 * listener still reports that file as current, then records statistics and reports to the
 * listener.
 */
package com.zaltatro.framework.lyric;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.LyricTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LyricDownloadManager {
	
	/** 下载回调，在主线程中调用 */
	public static interface DownloadListener {
		
		/**
		 * Called from handleTask on the main thread; data is null when loading failed, and success
		 * reflects the network download, not the parse.
		 */
		void onDownloadResult(LyricParseResult data, RequestDelayInfo requestInfo, boolean success, String fileName);
		
		/**
		 * Called synchronously at the start of every submitTask, before the task is handled or
		 * queued.
		 */
		void onLyricReset(boolean displayTips);
		
		/**
		 * Gate used by handleTask; returning false makes the result count as discarded and never
		 * reach onDownloadResult.
		 */
		boolean isCurrentSong(String fileName);
	}
	
	private final DownloadListener listener;
	private final LyricLock lyricLock;
	/**
	 * Statistics state sent with the trace event: 0 by default, 1 when a lyric loaded, 2 when a
	 * cache-only result had no download and no path; the later check can overwrite 1 with 2.
	 */
	private int resultState;
	
	/** 与当前播放器交互的任务队列，容量为1 */
	private final ArrayBlockingQueue<LyricDownloadTask> taskQueue = new ArrayBlockingQueue<LyricDownloadTask>(1);
	
	/** 执行下载任务的线程 */
	private LyricTaskWorker downloader;
	
	private LyricTimeoutWatcher timeoutWatcher;
	
	/** 用于结果的分发 */
	private final LyricResultDeliverer deliverer = new LyricResultDeliverer(this, new Handler(Looper.getMainLooper()));
	
	
	public LyricDownloadManager(DownloadListener listener){
		this.listener = listener;
		this.lyricLock = LyricLock.getInstance();
	}
	
	/** 启动下载控制器 */
	public void start() {
		// Stopping first means a repeated start shuts down the previous worker before a new one
		// begins taking from the same queue.
		stop();
		downloader = new LyricTaskWorker(taskQueue, deliverer);
		downloader.start();
		DebugLog.logDebug("LyricDownload", "启动歌词下载控制器");
	}
	
	/** 停止下载控制器 */
	public void stop() {
		if (downloader != null) {
			downloader.shutdown();
		}
		DebugLog.logDebug("LyricDownload", "停止歌词下载控制器");
	}
	
	/** 推送一个下载任务 */
	public void submitTask(LyricDownloadTask task) {
		// Captured before any download can replace lyricPath, so the trace can report whether a
		// local file existed at submit time.
		task.lyricPathAtSubmit = !TextUtils.isEmpty(task.getLyricPath());
		DebugLog.logDebug("LyricDownload", "推送一个歌词任务:" + task.getFileName());

		if(task.isNotifyRequired()){
			DebugLog.logDebug("LyricDownload", "通知重置歌词:" + task.getFileName());
		}
		listener.onLyricReset(task.isNotifyRequired());
		
		String key = task.getFileName();
		LyricDownloaderApm.getInstance().onTaskStart(key);
		
		if (task.needsNetwork()) {
			DebugLog.logDebug("LyricDownload", "网络任务:" + task.getFileName());
			// An update task already has a stale but usable local file, so it is shown right away;
			// the queued download then refreshes the file, and the deliverer skips handleTask for
			// update tasks so the display is not handled twice.
			if(task.isUpdateTask()){
				handleTask(task);
				DebugLog.logDebug("LyricDownload", "更新任务:" + task.getFileName());
			}
			
			// 加入等待队列
			startTimeout(downloader, taskQueue, task);
			// The queue holds one task, so clearing first lets the newest task replace an older
			// one that is still waiting; add would throw if the slot were full.
			taskQueue.clear();
			taskQueue.add(task);
			
		} else {
			LyricDownloaderApm.getInstance().onLocalTask(key);
			DebugLog.logDebug("LyricDownload", "本地任务:" + task.getFileName());
			// Runs in the caller's thread, which handleTask expects to be the main thread.
			handleTask(task);
		}
	}

	/**
	 * 在主线程中调用，传递下载结果
	 */
	void handleTask(LyricDownloadTask task) {
		// 判断是否在主线程
		assertMainThread();

		// Reset on each call because the field is shared across tasks.
		resultState = 0; // 特殊情况的统计
		
		// 仅当下载歌词与播放歌词一致才处理
		LyricDownloaderApm downloaderApm = LyricDownloaderApm.getInstance();
		
		if (listener.isCurrentSong(task.getFileName())) {
			DebugLog.logDebug("LyricDownload", "与当前播放歌曲一致:" + task.getFileName());
			
			LyricParseResult info = null;
			try {
				DebugLog.logDebug("zlx_dev8", "lyric path: " + task.getLyricPath());
				// Any throwable from loading is swallowed, so a crash in loading is reported like
				// a missing lyric.
				info = lyricLock.loadLyric(task.getLyricPath());
			} catch (Throwable e) {
				DebugLog.logError("zlx_dev8", "lyric WTF!!!!!");
				e.printStackTrace();
			}
			if (info == null) {
				// The error code is the one mapped in startDownload; it stays 0 if no download ran
				// or no error type matched.
				downloaderApm.onFail(task.getFileName(), task.getErrorCode());
				DebugLog.logDebug("LyricDownload", "歌词下载失败:" + task.getFileName());
				
			} else {
				DebugLog.logDebug("LyricDownload", "歌词下载成功:" + task.getFileName());
				resultState = 1; // 下载成功
				// A lyric that loaded but failed to parse counts as a failure, attributed to
				// online or local origin only when an APM record exists for the file.
				if (info.failed) {
					DebugLog.logDebug("LyricDownload", "歌词解析失败:" + task.getFileName());
					LyricDownloaderApm.LyricApm apm = downloaderApm.getApm(task.getFileName());
					if (apm != null){
						if(apm.isOnline){
							downloaderApm.onFail(task.getFileName(), 18); // 来自在线歌词
						} else {
							downloaderApm.onFail(task.getFileName(), 19); // 来自本地歌词
						}
					}
				
				} else {
					downloaderApm.onSuccess(task.getFileName());
				}
			}
			
			DebugLog.logDebug("LyricDownload", "通知显示歌词:" + task.getFileName());
			// Example: a task served from the client cache that did not download and has a blank
			// path ends with resultState 2.
			if (task.isCacheOnly() && !task.isDownloadOk() && StringUtils.isBlank(task.getLyricPath())) {
				resultState = 2; // 在线缓存
			}
			
			if (task.getAttrs().isTraceEnabled()) {
				BackgroundServiceUtil.trace(new LyricTask(KGCommonApplication.getAppContext(), EasyTraceEvents.LYRIC_DISPLAY,
						task.getLyricPath(), "" + LyricDao.getLyricIdByFileName(task.getLyricPath()),
						task.lyricPathAtSubmit, resultState));
			}
			
			// Reported even when info is null, so the listener also sees failures.
			listener.onDownloadResult(info, task.getRequestDelay(), task.isDownloadOk(), task.getFileName());
			
		} else {
			downloaderApm.onDiscard(task.getFileName());
		}
	}

	/***
	 * 要求在主线程中
	 */
	private void assertMainThread() {
		assert Looper.myLooper() == Looper.getMainLooper();
	}
	
	// --------------------------------------
	// 以下为等待超时计时
	// --------------------------------------
	private void startTimeout(LyricTaskWorker dispatcher, BlockingQueue<LyricDownloadTask> taskQueue, LyricDownloadTask waitingTask){
		// Only one watcher runs at a time, and it belongs to the task that is waiting now.
		cancelTimeout();
		
		timeoutWatcher = new LyricTimeoutWatcher(dispatcher, taskQueue, waitingTask);
		timeoutWatcher.start();
	}
	
	private void cancelTimeout(){
		if(timeoutWatcher != null){
			// The interrupt makes the watcher's sleep throw, so it ends without cancelling
			// anything.
			timeoutWatcher.interrupt();
		}
	}
}
