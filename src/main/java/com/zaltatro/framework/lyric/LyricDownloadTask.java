/*
 * Represents one lyric request built from LyricAttributes. The constructor looks up an existing
 * local lyric path. needsNetwork decides whether a network lookup is needed, and may flag the task
 * as an update of a stale file. startDownload runs on the worker thread: it builds a
 * LyricFileDownloader, copies its path, success, cache and request-delay results into the task,
 * and maps its error type to a statistics code. The manager reads those fields on the main thread
 * after delivery.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.CacheRecord;
import com.zaltatro.framework.common.entity.LyricAttributes;
import com.zaltatro.framework.database.LyricDao;
import com.zaltatro.framework.database.LyricOffsetDao;
import com.zaltatro.framework.database.util.MusicHashHelper;

/**
 * 下载任务的抽象
 */

public class LyricDownloadTask {
	
	// 属性信息
	private final LyricAttributes attrs;
	/**
	 * Starts as the locally found path; startDownload replaces it with the downloader's path,
	 * which may be null.
	 */
	private String lyricPath = null;
	private RequestDelayInfo requestDelay;
	/**
	 * A temporary lyric uses the downloader constructor that takes the temp lyric data and is
	 * never checked for updates.
	 */
	private boolean tempLyric = false; // 是否为临时歌词
	private boolean fromCache = false;
	private boolean downloadSuccess = false;
	/**
	 * Stays 0 until mapErrorCode matches an error type.
	 */
	private int errorCode;
	private boolean updateTask = false;
	/** Set by LyricDownloadManager.submitTask: whether the task had a lyric path then. */
	boolean lyricPathAtSubmit = false;

	// 执行器
	private LyricFileDownloader downloader;

	public LyricDownloadTask(LyricAttributes attrs) {
		this.attrs = attrs;
		this.lyricPath = LyricFileFinder.findLyricPath(attrs);
	}

	public boolean isDownloadOk() {
		return downloadSuccess;
	}
	
	public boolean isCacheOnly(){
		return fromCache;
	}

	public LyricDownloadTask(LyricAttributes attrs, boolean isTempLyric) {
		this(attrs);
		this.tempLyric = isTempLyric;
	}

	/**
	 * 执行器中启动网络下载
	 */
	public void startDownload() {
		// needsNetwork is evaluated again here, so it can run checkNeedsUpdate a second time.
		if (!needsNetwork()) {
			LyricDownloaderApm.getInstance().onLocalTask(getFileName());
			return;
		}

		// Returning here leaves the results at their defaults: downloadSuccess stays false and
		// lyricPath is unchanged.
		if (attrs == null || attrs.getFilePath() == null) {
			return;
		}

		Context context = KGCommonApplication.getAppContext();

		String key;
		// Online songs are looked up by "artist - song"; for example, artist A and song B give "A
		// - B", and a null part becomes "null" through string concatenation.
		if (attrs.isOnlineSong()) {
			key = "" + attrs.getArtistName() + " - " + attrs.getSongName();
		} else {
			key = attrs.getFilePath();
			if (StringUtils.isBlank(key)) {
				return;
			}
		}

		long time = attrs.getTime();
		String hash = attrs.getHashValue();

		// A hash is computed only for MP3 files that lack one, and it is stored back in attrs so
		// later tasks for the same attributes reuse it.
		if (TextUtils.isEmpty(hash) && "audio/mpeg".equalsIgnoreCase(attrs.getMimeType())) {
			long extra = attrs.getAudioId();
			MusicHashHelper.setStopHashing(true);
			hash = MusicHashHelper.getHashValue(KGCommonApplication.getAppContext(), extra);
			attrs.setHashValue(hash);
		}

		String customLyricNameString = attrs.getFileName();
		if (tempLyric == false) {
			downloader = new LyricFileDownloader(context, key, time, hash, customLyricNameString, attrs.getRequestType(),
					attrs.getRequestSource());
		} else {
			downloader = new LyricFileDownloader(context, key, time, hash, customLyricNameString, attrs.getTempLyricData(),
					attrs.getRequestType(), attrs.getRequestSource(), true, true);
		}

		// 增加更新标记
		if (isUpdateTask()) {
			// The old path is passed on only for update tasks, so the downloader knows which
			// existing file the new lyric refreshes.
			downloader.setUpdateTask(isUpdateTask());
			downloader.setOldLyricPath(lyricPath); 
		}
	
		LyricDownloaderApm.getInstance().onDownloadStart(getFileName());
		
		// Results are read right after construction, so these fields hold whatever the downloader
		// reports at this point.
		this.lyricPath = downloader.getLyricPath(); // 获得下载的歌词路径或者客户端缓存
		this.downloadSuccess = downloader.isSuccess(); // 是否成功下载
		this.fromCache = downloader.isFromCache(); // 客户端缓存
		this.requestDelay = downloader.getRequestDelayInfo();

		// 映射错误码
		mapErrorCode(downloader.getErrorType());
	}

	/**
	 * 返回歌词路径
	 * @return lyric path or null
	 */
	public String getLyricPath() {
		return lyricPath;
	}

	/**
	 * 返回请求信息
	 */
	public RequestDelayInfo getRequestDelay() {
		return requestDelay;
	}

	/**
	 * 返回歌词文件名称
	 */
	public String getFileName() {
		return attrs.getFileName();
	}

	/**
	 * 是否需要通知重置歌词
	 */
	public boolean isNotifyRequired() {
		return true;
	}

	/**
	 * 是否需要搜索网络
	 */
	public boolean needsNetwork() {
		// Example: a local song with the preference on and a fresh lyric path gives false and is
		// handled locally; with no path it needs the network.
		boolean netRequired = (PlayerPrefs.getInstance().isEqAvailable() || attrs.isOnlineSong());
		if(netRequired && (TextUtils.isEmpty(lyricPath) || attrs.isOnlineSong() || checkNeedsUpdate())){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否需要更新歌词
	 */
	public boolean checkNeedsUpdate(){
		// Only non-temporary tasks that already have a path are checked; the expiry window is
		// 24*3600*1000*2 = 172,800,000 ms.
		if (tempLyric == false && !TextUtils.isEmpty(lyricPath)) {
			int lid = LyricDao.getLyricIdByFileName(lyricPath);
			CacheRecord out = LyricOffsetDao.queryLyricOffset(lyricPath.toLowerCase());
			if (lid > 0 && //  确实有歌词
				LyricDao.isCompressed(lid) == false && // 非压缩文件
				(out == null || out.getOffset() == 0) && // 偏移为0
				LyricDao.isLyricExpired(lid, 24 * 3600 * 1000 * 2) == true) { // 2天没有更新
				// Side effect: a true result also marks the task as an update task, which
				// submitTask and the deliverer rely on.
				setUpdateTask(true);
				return true;
			}
		}	
		return false;
	}
	
	// -------------------------------------
	// 以下方法支持更新任务
	// -------------------------------------
	public boolean isUpdateTask(){
		return updateTask;
	}
	
	private void setUpdateTask(boolean val){
		updateTask = val;
	}
	
	/**
	 * 取消下载
	 */
	public void cancelDownload(){
		if(downloader != null){
			downloader.cancel();
		}
	}
	
	/**
	 * 返回属性
	 */
	public LyricAttributes getAttrs(){
		return attrs;
	}
	
	/**
	 * 返回下载状态
	 */
	public int getDownloadState(){
		// Reports 0 until startDownload has created a downloader.
		return (downloader != null) ? downloader.getState() : 0;
	}

	/**
	 * An error type with no matching case leaves errorCode unchanged.
	 */
	private void mapErrorCode(int code){
		switch(code){
		case LyricFileDownloader.ERROR_NETWORK: errorCode = 17; break;
		
		case LyricFileDownloader.ERROR_NOT_FOUND: errorCode = 15; break;
		
		case LyricFileDownloader.ERROR_SAVE: errorCode = 19; break;
		
		case LyricFileDownloader.ERROR_CANCELLED: errorCode = 16; break;
		
		case 5: errorCode = 16; break;
		}
	}
	
	/**
	 * 错误信息
	 */
	public int getErrorCode(){
		return errorCode;
	}
}
