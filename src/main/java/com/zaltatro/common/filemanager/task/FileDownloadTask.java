/*
 * Tracks one file's download on behalf of every job that wants it, and drives a DownloadEngine
 * task for them. Jobs sit in a map keyed by job id: addJob and removeJob change the map, then
 * startNewJob or stopJobs use the current state to start, re-tune or stop the engine task. The
 * engine reports back through onStateChanged and updateStatus, which update size, speed and
 * current URL, pass the state to every job, and drop all jobs on failure. When no URL is valid
 * yet, the URL source is started and updateUrl later launches the download, unless the engine was
 * already started in P2P mode. Per-host results feed the manager's host preference, which can also
 * reorder URLs.
 */
package com.zaltatro.common.filemanager.task;

import android.net.Proxy;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.FileManagerFacade;
import com.zaltatro.common.filemanager.database.FileDownloadDao;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadOption;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.SpeedPriority;
import com.zaltatro.common.filemanager.downloadengine.StatInfo;
import com.zaltatro.common.filemanager.downloadengine.entity.HTTPStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.URLStatInfo;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.FileTaskParams;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.protocol.RequestOptions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FileDownloadTask {
	private final static String logTag = FileDownloadTask.class.getSimpleName();
	private FileTaskParams fileInfo;
	private DownloadEngine downloadEngine;
	private Engine.Callback callback;
	/**
	 * One job per id; adding a second job with the same id replaces the first, and it does not
	 * count as new.
	 */
	private HashMap<Long, DownloadJob> jobs;
	/**
	 * Starts at STOP, and changes only in startNewJob, stopJobs, onStateChanged and setState.
	 */
	private FileDownloadState state;
	/**
	 * May be null; every use checks for null except updateUrl and applyUrlInfo, which need it set.
	 */
	private FileTask urlMaker;
	private long downloadSize;
	private long speedNow;
	private long speedAvg;
	/**
	 * Latches: set in updateStatus and never cleared in this class.
	 */
	private boolean unhealthy;
	private StatInfo statInfo;
	private String musicHash;
	private int quality;
	private String fileHash;
	private String fileKey;
	private String fileName;
	private String extName;
	private RequestOptions feeOption;
	/**
	 * Read by getElapsedMs; zeroed on stop, success and failure.
	 */
	private long startNanos;
	/**
	 * Set from elapsedRealtime when a URL-based start happens; reportUrlFailure uses it for its
	 * 4000 ms window.
	 */
	private long startTime;
	private DownloadManager manager;
	private String currentUrl;
	/**
	 * Network codes joined together; a code whose first char repeats the last char of the history
	 * is not added.
	 */
	private String netTypeHistory = "";
	private boolean hasFirstData;
	/**
	 * Set when the engine was started before any URL existed; it lets restartDownload and
	 * updateUrl run without URLs and marks P2P statistics.
	 */
	private boolean p2pStarted;
	/**
	 * Set on the first failure and never reset.
	 */
	private boolean hasError = false;
	/**
	 * Entries are unique, compared without case.
	 */
	private ArrayList<String> sources = new ArrayList<String>();

	public FileDownloadTask(DownloadManager mgr) {
		jobs = new HashMap<Long, DownloadJob>();
		state = FileDownloadState.FILE_DOWNLOAD_STATE_STOP;
		manager = mgr;
	}

	/**
	 * A null job, or one whose id is already present, reaches startNewJob as null, so no holder
	 * type is announced as new, but the start logic still runs on the current state.
	 */
	public int addJob(DownloadJob j) {
		DownloadJob newJob = null;
		if (j != null) {
			DownloadJob old = jobs.put(j.getJobId(), j);
			if (old == null) {
				newJob = j;
			}
		}
		return startNewJob(newJob);
	}

	/**
	 * Removing first means stopJobs sees the map without this job and stops the engine only if it
	 * is now empty.
	 */
	public int removeJob(DownloadJob j, int reason) {
		if (j != null) {
			jobs.remove(j.getJobId());
		}
		return stopJobs(reason);
	}

	/**
	 * Returns 0 when a download was started or has already succeeded, 2 when no URL is valid and
	 * P2P may not be used, and 1 when the task is already downloading or in any other state.
	 */
	public int startNewJob(DownloadJob newJob) {
		int[] newHolderTypes;
		if (newJob != null) {
			newHolderTypes = new int[] { newJob.getHolder().getHolderTypeCode() };
		} else {
			newHolderTypes = new int[0];
		}
		boolean hasDownload = false;
		boolean isKTV = false;
		// The new job is already in the map, so it counts here too.
		for (DownloadJob job : jobs.values()) {
			if (job.getHolder().getHolderTypeCode() == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD
					.getCode()) {
				hasDownload = true;
			} else if (job.getHolder().getHolderTypeCode() == FileHolderType.FILE_HOLDER_TYPE_KTV
					.getCode()) {
				isKTV = true;
			}
		}
		// KTV jobs leave the behavior untouched; otherwise any download holder makes it "download"
		// and 1, else "play" and 0.
		if (!isKTV) {
			if (urlMaker != null && urlMaker instanceof SongUrlTask) {
				SongUrlTask maker = (SongUrlTask) urlMaker;
				RequestOptions fee = maker.getFeeOption();
				if (fee != null) {
					fee.withBehavior(hasDownload ? "download" : "play");
				}
			}
			fileInfo.setBehavior(hasDownload ? 1 : 0);
		}
		int i;
		switch (state) {
		case FILE_DOWNLOAD_STATE_DOWNLOADING:
			refreshOption();
			manager.notifyHolderTypes(getFileKey(), getFileId(), getQuality(),
					newHolderTypes);
			i = 1;
			break;
		// An already finished file is reported at once through the callback, with error 200 and
		// without touching the engine; callback must be set.
		case FILE_DOWNLOAD_STATE_SUCCEEDED:
			String key;
			key = String.valueOf(this.getFileInfo().getFileId());
			this.callback.onStatusChanged(key, this.buildStatusInfo());
			DownloadStateInfo info;
			info = new DownloadStateInfo();
			info.setKey(key);
			info.setState(FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
					.ordinal());
			info.setError(200);
			this.callback.onStateChanged(key, info);
			i = 0;
			break;
		// STOP and FAILED prepare a fresh engine task, then fall through into WAITING with no
		// break, so the start logic below runs as well.
		case FILE_DOWNLOAD_STATE_STOP:
		case FILE_DOWNLOAD_STATE_FAILED:
			if (urlMaker != null && !urlMaker.isUrlValid()) {
				urlMaker.start(isOnlyCache());
			}
			downloadEngine.prepareTask(fileInfo);
			state = FileDownloadState.FILE_DOWNLOAD_STATE_WAITING;
			speedNow = 0;
			currentUrl = null;
			p2pStarted = false;
		case FILE_DOWNLOAD_STATE_WAITING:
			startNanos = System.nanoTime();
			hasFirstData = false;
			manager.notifyHolderTypes(getFileKey(), getFileId(), getQuality(),
					newHolderTypes);
			// No valid URL yet: the URL source is asked to fetch one, and the download either
			// waits for updateUrl or starts without a URL in P2P mode.
			if (urlMaker != null && !urlMaker.isUrlValid()) {
				if (urlMaker != null && !urlMaker.isUrlValid()) {
					urlMaker.start(isOnlyCache());
				}
				// Super quality in file class 1 skips the P2P start when the config flag equals 1.
				boolean sqDisableP2PPriority = fileInfo.getFileClassId() == 1
						&& (fileInfo.getQuality() == SongQuality.QUALITY_SUPER
								.getValue())
						&& (ConfigManager.getInstance().getInt(ConfigKeys.SQ_DISABLE_P2P_PRIORITY) == 1);

				// Returning 2 leaves the state at WAITING; the download then starts from updateUrl
				// once the URL arrives.
				if (!manager.isStatSampled() || !canUseP2P() || isAccelerated()
						|| getFileInfo().hasCharged() || sqDisableP2PPriority) {
					i = 2;
				} else {
					final String nettype = NetworkUtils
							.getNetworkTypeStatCode(KGCommonApplication
									.getAppContext());
					appendNetType(nettype);

					// Set before buildDownloadOption so the option carries the P2P flag; startTime
					// is left as it was on this path.
					p2pStarted = true;
					preferDownloadUrl();
					downloadEngine
							.startDownload(fileInfo, buildDownloadOption());
					i = 0;
				}
			} else {
				// A valid URL is copied into fileInfo, and blank extension, size and bitrate
				// fields are filled from the URL source.
				if (urlMaker != null) {
					fileInfo.setDownUrls(urlMaker.getUrls());
					applyUrlInfo();
				}
				final String nettype = NetworkUtils
						.getNetworkTypeStatCode(KGCommonApplication
								.getAppContext());
				appendNetType(nettype);
				startTime = SystemClock.elapsedRealtime();
				preferDownloadUrl();
				boolean success = downloadEngine
						.startDownload(fileInfo, buildDownloadOption());

				DebugLog.logDebug(logTag, "checkstart "
						+ getFileInfo().getFileId() + " checkStart startDownload "
						+ success);
				i = 0;
			}
			break;
		default:
			i = 1;
			break;
		}
		return i;
	}

	/**
	 * With jobs still present only the engine option is recomputed, since a holder's leaving may
	 * change the priority. The engine task is stopped, and its progress saved, only when no jobs
	 * remain and the state is DOWNLOADING or WAITING. Always returns 0.
	 */
	public int stopJobs(int reason) {
		if (!jobs.isEmpty()) {
			downloadEngine.updateOption(buildDownloadOption(),
					fileInfo.getFileId());
		} else {
			switch (state) {
			case FILE_DOWNLOAD_STATE_DOWNLOADING:
			case FILE_DOWNLOAD_STATE_WAITING:
				downloadEngine.stopDownload(fileInfo.getFileId(),
						reason);
				saveProgress();
				state = FileDownloadState.FILE_DOWNLOAD_STATE_STOP;
				break;
			default:
				break;
			}
			// Timers are zeroed whenever the map is empty, even if nothing was running.
			startNanos = 0;
			startTime = 0;
		}
		return 0;
	}

	public void refreshOption() {
		downloadEngine.updateOption(buildDownloadOption(),
				fileInfo.getFileId());
	}

	public long getFileId() {
		return fileInfo.getFileId();
	}

	public FileTaskParams getFileInfo() {
		return fileInfo;
	}

	public void setDownloadEngine(DownloadEngine engine) {
		this.downloadEngine = engine;
	}

	public void setCallback(Engine.Callback mCallback) {
		this.callback = mCallback;
	}

	public FileDownloadState getState() {
		return state;
	}

	public void setState(FileDownloadState stateNow) {
		state = stateNow;
	}

	public void setUrlMaker(FileTask mUrlMaker) {
		urlMaker = mUrlMaker;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	/**
	 * Prefers the URL source's URL, then the first stored download URL, and returns null when
	 * neither exists.
	 */
	public String getUrl() {
		String url = null;
		if (urlMaker != null)
			url = urlMaker.getUrl();
		if (TextUtils.isEmpty(url)) {
			String[] urls = this.getFileInfo().getDownUrls();
			if (urls != null && urls.length > 0)
				url = urls[0];
		}
		return url;
	}

	public String getExtName() {
		return extName;
	}

	/**
	 * A blank extension falls back by quality: low gives "m4a", high and highest give "mp3". Any
	 * other quality returns the blank value as is.
	 */
	public String getFileExt() {
		if (TextUtils.isEmpty(extName)) {
			switch (SongQuality.fromValue(quality)) {
			case QUALITY_LOW:
				return "m4a";
			case QUALITY_HIGH:
			case QUALITY_HIGHEST:
				return "mp3";
			default:
				break;
			}
		}
		return extName;
	}

	/**
	 * In create this runs before fileInfo exists, so the extension reaches fileInfo through the
	 * FileTaskParams constructor instead.
	 */
	public void setExtName(String extName) {
		this.extName = extName;
		if (fileInfo != null) {
			fileInfo.setExtName(extName);
		}
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public long getSpeedNow() {
		return speedNow;
	}

	public long getSpeedAvg() {
		return speedAvg;
	}

	public String getTempPath() {
		return fileInfo.getTempPath();
	}

	public HashMap<Long, DownloadJob> getJobs() {
		return jobs;
	}

	/**
	 * The order follows the map's iteration order, not the order in which jobs were added.
	 */
	public FileHolderType[] getHolderTypes() {
		FileHolderType[] types = new FileHolderType[jobs.size()];
		int i = 0;
		for (DownloadJob job : jobs.values()) {
			types[i++] = FileHolderType.fromCode(job.getHolder().getHolderTypeCode());
		}
		return types;
	}

	/**
	 * ORs all codes together, so duplicates don't change the result; for example, codes 1 and 4
	 * give 5.
	 */
	static public int mergeHolderTypes(FileHolderType[] holderTypes) {
		int m = 0;
		for (FileHolderType h : holderTypes)
			m |= h.getCode();
		return m;
	}

	public String getMusicHash() {
		return musicHash;
	}

	public void setMusicHash(String musicHash) {
		this.musicHash = musicHash;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int qualityType) {
		this.quality = qualityType;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String filekey) {
		this.fileKey = filekey;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String filename) {
		this.fileName = filename;
	}

	public boolean isFirstDataReady() {
		return hasFirstData;
	}

	public boolean isUnhealthy() {
		return unhealthy;
	}

	public void setFeeOption(RequestOptions newFeeOption) {
		feeOption = newFeeOption;
	}

	/**
	 * The state is stored first, then work for that state runs, then every job gets the new state,
	 * and on failure the jobs are flushed last.
	 */
	public void onStateChanged(FileDownloadState newState, int error,
			DownloadStateInfo info) {
		DebugLog.logDebug(logTag, getFileInfo().getFileId() + " changed from "
				+ state + " to " + newState);
		state = newState;
		// Statistics of a task that was started in P2P mode get setPureP2P(2).
		if (info.getStatistics() != null && info.getStatistics().getP2PStatistics() != null && p2pStarted) {
			info.getStatistics().getP2PStatistics().setPureP2P(2);
		}
		if (newState == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
			downloadSize = this.getFileInfo().getFileSize();
			startNanos = 0;
			startTime = 0;
			reportHttpStats(info);
		} else if (newState == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED) {
			startNanos = 0;
			startTime = 0;
			hasError = true;
			reportHttpStats(info);
			// After a failure with no URLs, the size is reset to 0 in memory and in the database,
			// so a later attempt learns it again.
			if (!getFileInfo().hasDownUrls()) {
				getFileInfo().setFileSize(0);
				FileDownloadDao.updateSizes(getFileId(), 0, 0);
			}
		} else if (newState == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
			// The first size the engine reports is kept and stored together with the bytes
			// downloaded so far.
			if (getFileInfo().getFileSize() == 0 && info != null
					&& info.getStatistics() != null) {
				long size = info.getStatistics().getFileSize();
				if (size > 0) {
					getFileInfo().setFileSize(size);
					FileDownloadDao.updateSizes(getFileId(), downloadSize, size);
				}
			}
			if (info.getStatistics() != null && info.getStatistics().getHttpStatistics() != null) {
				HTTPStatistics http = info.getStatistics().getHttpStatistics();
				String url = http.getUrl();
				if (!TextUtils.isEmpty(url)) {
					// The reported URL may list several URLs split by commas; only the first is
					// kept, so "a,b" becomes "a".
					int comma = url.indexOf(',');
					if (comma >= 0) {
						url = url.substring(0, comma);
					}
				}
				if (!TextUtils.isEmpty(url)) {
					currentUrl = url;
				} else {
					currentUrl = null;
				}
			}
		}
		if (jobs != null) {
			for (DownloadJob job : jobs.values()) {
				job.setState(newState);
			}
		}
		// Each job gets the error code and leaves its queue; the map is then cleared, so a later
		// stopJobs finds no jobs.
		if (newState == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED) {
			for (DownloadJob job : jobs.values()) {
				job.reportError(error);
				job.removeFromQueue();
			}
			jobs.clear();
		}
	}

	/**
	 * Each URL with error code 0 counts as a host success; any other code is reported as a
	 * failure, with its cause mapped by mapStatCode.
	 */
	private void reportHttpStats(DownloadStateInfo info) {
		if (info.getStatistics() != null && info.getStatistics().getHttpStatistics() != null) {
			HTTPStatistics httpStatistics = info.getStatistics().getHttpStatistics();
			URLStatInfo[] statInfos = httpStatistics.getUrlStatInfos();
			int length = statInfos != null ? statInfos.length : 0;
			DebugLog.logDebug(logTag, fileInfo.getFileId()
					+ " http statistics size=" + length);
			if (statInfos != null) {
				for (URLStatInfo statInfo : statInfos) {
					if (statInfo.getErrorCode() == 0) {
						recordHost(statInfo.getUrl());
					} else {
						reportUrlFailure(statInfo.getUrl(),
								mapStatCode(statInfo.getErrorCode()));
					}
				}
			}
		}
	}

	/**
	 * Copies the engine's counters, fills the size only while it is still 0, and then lets every
	 * job report its state.
	 */
	public void updateStatus(DownloadStatusInfo info) {
		downloadSize = info.getDownloadSize();
		speedNow = info.getSpeedNow();

		// 标记当前下载任务为“最近下载速度过慢”
		if (info.isHealthy() == false && unhealthy == false && speedNow < 51200) {
			unhealthy = true;
			DebugLog.logDebug("dev-downloadvip", "isUsedUnHealthy:"
					+ unhealthy + "speedNow:" + speedNow);
		}

		speedAvg = info.getSpeedAvg();
		statInfo = info.getStatInfo();
		if (fileInfo.getFileSize() == 0) {
			fileInfo.setFileSize(info.getFileSize());
		}
		if (info.isFirstDataReady() && !hasFirstData)
			hasFirstData = true;
		for (DownloadJob job : jobs.values()) {
			job.reportState();
		}
	}

	public void setTempPath(String path) {
		if (fileInfo != null) {
			fileInfo.setTempPath(path);
			FileManagerFacade.updateFilePath(getFileId(), path);
		}
	}

	/**
	 * Needs stored URLs or an earlier P2P start. It returns true even when the engine reports that
	 * the start failed, which is only logged.
	 */
	public boolean restartDownload() {
		boolean restarted;
		if (fileInfo.hasDownUrls() || p2pStarted) {
			preferDownloadUrl();
			boolean success = downloadEngine.startDownload(fileInfo,
					buildDownloadOption());
			DebugLog.logDebug(logTag, "restart startDownload " + success);
			restarted = true;
		} else {
			restarted = false;
		}
		return restarted;
	}

	/**
	 * Requires urlMaker. A non-empty URL overwrites the stored URLs and the size. A task already
	 * started in P2P mode is only told about the update; otherwise a download starts when there is
	 * a URL or P2P is allowed. Returns false only when neither holds.
	 */
	public boolean updateUrl() {
		String url = urlMaker.getUrl();
		boolean run = false;
		boolean hasUrl = false;
		if (!TextUtils.isEmpty(url)) {
			hasUrl = true;
			run = true;
			fileInfo.setDownUrls(urlMaker.getUrls());
			fileInfo.setFileSize(urlMaker.getFileSize());
			DebugLog.logDebug("AppP2P",
					"updateUrl()  filesize " + fileInfo.getFileSize()
							+ ", bitrate " + fileInfo.getBitrate());
		} else {
			if (canUseP2P())
				run = true;
		}
		if (p2pStarted) {
			downloadEngine.onUrlUpdated(fileInfo, hasUrl);
		} else if (run) {
			final String nettype = NetworkUtils
					.getNetworkTypeStatCode(KGCommonApplication.getAppContext());
			appendNetType(nettype);
			startTime = SystemClock.elapsedRealtime();
			preferDownloadUrl();
			boolean success = downloadEngine
					.startDownload(fileInfo, buildDownloadOption());

			DebugLog.logDebug(logTag, "updateUrl startDownload " + success);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Only fills blank fields: the extension when empty, the size when 0 and the source's size is
	 * positive, the bitrate when 0 and the source type is positive.
	 */
	public void applyUrlInfo() {
		if (!TextUtils.isEmpty(urlMaker.getUrl())) {
			if (TextUtils.isEmpty(getExtName())
					&& !TextUtils.isEmpty(urlMaker.getFileHash())) {
				setExtName(urlMaker.getFileHash());
			}
			if (fileInfo.getFileSize() == 0 && urlMaker.getFileSize() > 0) {
				fileInfo.setFileSize(urlMaker.getFileSize());
			}
			if (fileInfo.getBitrate() == 0 && urlMaker.getSourceType() > 0) {
				fileInfo.setBitrate((int) urlMaker.getSourceType());
			}
		}
	}

	/**
	 * Estimates the bitrate as size times 8 over duration; for example, 4,800,000 bytes over 240
	 * seconds give 160,000. It runs only while downloading, with a duration of at least 60
	 * seconds, an unknown bitrate and a known size.
	 */
	public void reportBitrate(int durationSeconds) {
		if (state == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
				&& durationSeconds >= 60
				&& getFileInfo().getBitrate() == 0
				&& getFileInfo().getFileSize() > 0) {
			long bitrate = (getFileInfo().getFileSize() * 8L) / durationSeconds;
			downloadEngine.setBitrate(String.valueOf(getFileId()),
					(int) bitrate);
		}
	}

	public String getEngineInfo() {
		return downloadEngine.getTaskInfo(String.valueOf(getFileId()));
	}

	/**
	 * Deletes temp data and its info files, then zeroes the downloaded bytes; the zero is stored
	 * only when the size is known.
	 */
	public void resetDownload() {
		String tempPath = getTempPath();
		if (FileUtils.hasExcludedSuffix(tempPath))
			FileUtils.deletePathRecursively(tempPath);
		deleteTempFiles(getTempPath());
		downloadSize = 0;
		saveProgress();
	}

	/**
	 * Nothing is stored while the file size is still 0.
	 */
	public void saveProgress() {
		if (getFileInfo().getFileSize() > 0) {
			FileManagerFacade.updateDownloadProgress(getFileInfo()
					.getFileId(), getDownloadSize(), getFileInfo().getFileSize());
		}
	}

	/**
	 * The holder priority with the smallest ordinal wins, starting from SLOW, so an empty map
	 * gives SLOW. Speed-up needs a download holder plus acceleration or a charged file.
	 */
	private DownloadOption buildDownloadOption() {
		SpeedPriority p = SpeedPriority.DOWN_SPEED_PRIORITY_SLOW;
		boolean isPlaying = false;
		boolean isDownload = false;
		for (DownloadJob job : jobs.values()) {
			FileHolderType holderType = FileHolderType.fromCode(job.getHolder()
					.getHolderTypeCode());
			switch (holderType) {
			case FILE_HOLDER_TYPE_LISTEN:
			case FILE_HOLDER_TYPE_KTVLISTEN:
			case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
			case FILE_HOLDER_TYPE_MV_PLAY:
				isPlaying = true;
				break;
			case FILE_HOLDER_TYPE_DOWNLOAD:
				isDownload = true;
				break;
			}
			SpeedPriority c = getSpeedPriority(holderType);
			if (c.ordinal() < p.ordinal()) {
				p = c;
			}
		}
		boolean isSpeedUp = false;
		if (isDownload) {
			if (isAccelerated() || getFileInfo().hasCharged()) {
				isSpeedUp = true;
			}
		}
		return new DownloadOption(p, isPlaying, isSpeedUp, p2pStarted,
				getFileInfo().getMaxSpeed());
	}

	/**
	 * Priority holders get ULTIMATE. Throttled playback-like holders get FAST, download-like ones
	 * NORMAL, and the rest SLOW. When not throttled, they get ULTIMATE, FAST, NORMAL for OFFLINE,
	 * and SLOW for the rest.
	 */
	private SpeedPriority getSpeedPriority(FileHolderType holderType) {
		SpeedPriority c;
		if (manager.isPriorityHolder(holderType.getCode())) {
			c = SpeedPriority.DOWN_SPEED_PRIORITY_ULTIMATE;
		} else if (manager.isThrottled(holderType.getCode())) {
			switch (holderType) {
			case FILE_HOLDER_TYPE_LISTEN:
			case FILE_HOLDER_TYPE_KTVLISTEN:
			case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
			case FILE_HOLDER_TYPE_MV_PLAY:
			case FILE_HOLDER_TYPE_CACHE:
			case FILE_HOLDER_TYPE_SPEECH:
			case FILE_HOLDER_TYPE_KUQUN_GAOJIAN:
				c = SpeedPriority.DOWN_SPEED_PRIORITY_FAST;
				break;
			case FILE_HOLDER_TYPE_DOWNLOAD:
			case FILE_HOLDER_TYPE_RINGTONE:
			case FILE_HOLDER_TYPE_KTV:
			case FILE_HOLDER_TYPE_GAME:
			case FILE_HOLDER_TYPE_MV_DOWNLOAD:
			case FILE_HOLDER_TYPE_MUSIC_EXT:
			case FILE_HOLDER_TYPE_KTV_TRACKER_DOWN:
				c = SpeedPriority.DOWN_SPEED_PRIORITY_NORMAL;
				break;
			default:
				c = SpeedPriority.DOWN_SPEED_PRIORITY_SLOW;
				break;
			}
		} else {
			switch (holderType) {
			case FILE_HOLDER_TYPE_LISTEN:
			case FILE_HOLDER_TYPE_KTVLISTEN:
			case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
			case FILE_HOLDER_TYPE_MV_PLAY:
			case FILE_HOLDER_TYPE_CACHE:
			case FILE_HOLDER_TYPE_SPEECH:
			case FILE_HOLDER_TYPE_KUQUN_GAOJIAN:
				c = SpeedPriority.DOWN_SPEED_PRIORITY_ULTIMATE;
				break;
			case FILE_HOLDER_TYPE_DOWNLOAD:
			case FILE_HOLDER_TYPE_RINGTONE:
			case FILE_HOLDER_TYPE_KTV:
			case FILE_HOLDER_TYPE_GAME:
			case FILE_HOLDER_TYPE_MV_DOWNLOAD:
			case FILE_HOLDER_TYPE_MUSIC_EXT:
			case FILE_HOLDER_TYPE_KTV_TRACKER_DOWN:
				c = SpeedPriority.DOWN_SPEED_PRIORITY_FAST;
				break;
			case FILE_HOLDER_TYPE_OFFLINE:
				c = SpeedPriority.DOWN_SPEED_PRIORITY_NORMAL;
				break;
			default:
				c = SpeedPriority.DOWN_SPEED_PRIORITY_SLOW;
				break;
			}
		}
		return c;
	}

	/**
	 * True only when exactly one job exists and it is a cache holder; the loop inspects just that
	 * one entry.
	 */
	private boolean isOnlyCache() {
		boolean justcache = false;
		if (jobs.size() == 1) {
			for (DownloadJob job : jobs.values()) {
				if (job.getHolder().getHolderTypeCode() == FileHolderType.FILE_HOLDER_TYPE_CACHE
						.getCode()) {
					justcache = true;
				}
				break;
			}
		}
		return justcache;
	}

	public String getNetType() {
		return netTypeHistory;
	}

	/**
	 * A null history is replaced by the code; for example, appending "2", "2", "3" gives "23".
	 */
	public void appendNetType(String netType) {
		if (!TextUtils.isEmpty(netType)) {
			if (netTypeHistory == null) {
				netTypeHistory = netType;
			} else if (netTypeHistory.length() > 0) {
				if (netTypeHistory.charAt(netTypeHistory.length() - 1) != netType
						.charAt(0)) {
					netTypeHistory += netType;
				}
			} else {
				netTypeHistory += netType;
			}
		}
	}

	/**
	 * Returns 0 while startNanos is 0, meaning not started or already stopped.
	 */
	public long getElapsedMs() {
		long l = 0;
		if (startNanos != 0) {
			l = (System.nanoTime() - startNanos) / 1000000;
		}
		return l;
	}

	/**
	 * The behavior "download" maps to 1 and anything else to 0, and a non-empty URL becomes a
	 * one-element array. When fileId is positive and a database record exists, its size and
	 * downloaded bytes override the fileSize argument.
	 */
	public static FileDownloadTask create(DownloadManager mgr, long fileId,
			long fileSize, int quality, String musicHash, String fileHash, String url, String p2pHash,
			String tmpPath, String fileKey, String fileName, String extName, boolean monthlyPay, int fileClassId,
			String module, String behavior, String albumId, boolean hasCharged, boolean isFree,
			int bitrate, long maxSpeed) {
		FileDownloadTask rFile = new FileDownloadTask(mgr);
		rFile.setFileHash(fileHash);
		rFile.setMusicHash(musicHash);
		rFile.setQuality(quality);
		rFile.setFileKey(fileKey);
		rFile.setFileName(fileName);
		rFile.setExtName(extName);
		int numBehavior = 0;
		if ("download".equals(behavior)) {
			numBehavior = 1;
		}
		String[] urls = null;
		if (!TextUtils.isEmpty(url)) {
			urls = new String[] { url };
		}
		rFile.fileInfo = new FileTaskParams(fileId, tmpPath, fileSize, urls, p2pHash, fileHash, quality,
				extName, monthlyPay, fileClassId, module, numBehavior, albumId, hasCharged, isFree, bitrate, maxSpeed);
		if (fileId > 0) {
			KGFileDownloadInfo downloadinfo = FileManagerFacade
					.getDownloadInfoById(fileId);
			if (downloadinfo != null) {
				rFile.fileInfo.setFileSize(downloadinfo.getFileSize());
				rFile.downloadSize = downloadinfo.getDownloadSize();
			}
		}
		return rFile;
	}

	/**
	 * The recent speed is filled from the average speed, and the valid size equals the downloaded
	 * bytes.
	 */
	public DownloadStatusInfo buildStatusInfo() {
		DownloadStatusInfo info;
		info = new DownloadStatusInfo();
		info.setKey(getFileKey());
		info.setDownloadSize(downloadSize);
		info.setFileSize(getFileInfo().getFileSize());
		info.setSpeedAvg(getSpeedAvg());
		info.setSpeedNow(getSpeedNow());
		info.setUnhealthy(isUnhealthy());
		info.setSpeedRecent(getSpeedAvg());
		info.setState(getState().ordinal());
		info.setValidSize(downloadSize);
		return info;
	}

	/**
	 * Sets an error only when the URL source has a non-zero error; the detail reads
	 * "type;trackerId;trackerKey".
	 */
	public void fillErrorInfo(DownloadStateInfo info) {
		if (urlMaker != null) {
			int errorType = urlMaker.getErrorCode();
			if (errorType != 0) {
				int errorCode = mapErrorCode(errorType);
				info.setError(errorCode);
				String errorDetail = String.valueOf(errorType) + ';'
						+ urlMaker.getTrackerId() + ';'
						+ urlMaker.getTrackerKey();
				info.setErrorDetail(errorDetail);
			}
		}
	}

	/**
	 * Unlisted types map to 6; for example, 8 gives 15 and 12 gives 19.
	 */
	private int mapErrorCode(int trackerErrorType) {
		int errorCode = 6;
		switch (trackerErrorType) {
		case 5:
			errorCode = 13;
			break;
		case 6:
		case 7:
			errorCode = 6;
			break;
		case 8:
			errorCode = 15;
			break;
		case 9:
			errorCode = 14;
			break;
		case 10:
			errorCode = 16;
			break;
		case 11:
			errorCode = 18;
			break;
		case 12:
			errorCode = 19;
			break;
		case 20:
			errorCode = 20;
			break;
		case 21:
			errorCode = 21;
			break;
		}
		return errorCode;
	}

	/**
	 * For "/a/b.tmp" this deletes "/a/b.tmp.info" and "/a/info_b.tmp.info"; with no slash the
	 * index is -1, so the prefix is empty. Any exception is swallowed.
	 */
	public static void deleteTempFiles(String tempPath) {
		if (!TextUtils.isEmpty(tempPath)) {
			try {
				FileUtils.deletePathRecursively(tempPath + ".info");
				int index = tempPath.lastIndexOf('/');
				String newInfoPath = tempPath.substring(0, index + 1) + "info_"
						+ tempPath.substring(index + 1) + ".info";
				FileUtils.deletePathRecursively(newInfoPath);
			} catch (Exception e) {
			}
		}
	}

	public boolean hasFailed() {
		return hasError;
	}

	/**
	 * Builds "type:source", just "type", ":source" or an empty string, and skips it if an entry
	 * already matches without case.
	 */
	public void addSource(String sourceType, String source) {
		String info = "";
		if (!TextUtils.isEmpty(sourceType)) {
			info = sourceType;
		}
		if (!TextUtils.isEmpty(source)) {
			info += ":" + source;
		}
		for (String i : sources) {
			if (info.equalsIgnoreCase(i)) {
				return;
			}
		}
		sources.add(info);
	}

	public String[] getSources() {
		return sources.toArray(new String[0]);
	}

	/**
	 * Class 1 needs quality 1 or 2, and class 8 needs a positive quality. Beyond that it needs a
	 * P2P hash, no default proxy host, an allowed network, and a URL source whose error code is 0,
	 * 5, 6, 8 or 9.
	 */
	private boolean canUseP2P() {
		boolean useP2P = false;
		switch (this.getFileInfo().getFileClassId()) {
		case 1:
			if (this.getQuality() >= 1 && this.getQuality() <= 2) {
				useP2P = true;
			}
			break;
		case 8:
			if (this.getQuality() > 0) {
				useP2P = true;
			}
			break;
		}
		if (useP2P) {
			if (TextUtils.isEmpty(this.getFileInfo().getP2pHash())) {
				useP2P = false;
			} else if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
				useP2P = false;
			} else {
				int mobileP2PMode = downloadEngine.getMobileP2PMode();
				int net = NetworkUtils.getNetworkTypeCodeAlt(KGCommonApplication
						.getAppContext());
				// Network code 2 is always allowed. Otherwise the mobile mode must be non-zero,
				// the network not 4, not mode 2 with network 3, and the proxy manager must report
				// that it can't be used.
				boolean netAllowed = net == 2
						|| (mobileP2PMode != 0
								&& net != 4
								&& !(mobileP2PMode == 2 && net == 3) && !UnicomProxyManager
									.canUseUnicomProxy());
				if (!netAllowed || urlMaker == null) {
					useP2P = false;
				} else {
					switch (urlMaker.getErrorCode()) {
					case 0:
					case 5:
					case 6:
					case 8:
					case 9:
						break;
					default:
						useP2P = false;
						break;
					}
				}
			}
		}
		return useP2P;
	}

	/**
	 * Needs the server flag to be non-zero and a logged-in VIP user.
	 */
	private boolean isAccelerated() {
		boolean isServerFlagOn = ConfigManager.getInstance().getInt(ConfigKeys.VIP_SPEED_UP) != 0;
		boolean isVip = UserSettings.hasUserId() && UserSettings.isVip();
		return isServerFlagOn && isVip;
	}

	/**
	 * Only the first stored URL is blamed.
	 */
	public void reportFailure(int failCause) {
		String[] urls = fileInfo.getDownUrls();
		if (urls != null && urls.length > 0) {
			reportUrlFailure(urls[0], failCause);
		}
	}

	/**
	 * Reorders the URLs by host preference once, and only when some job is a KTVLISTEN holder.
	 */
	private void preferDownloadUrl() {
		for (DownloadJob job : jobs.values()) {
			if (job.getHolder().getHolderTypeCode() == FileHolderType.FILE_HOLDER_TYPE_KTVLISTEN
					.getCode()) {
				String[] urls = fileInfo.getDownUrls();
				String[] dUrls = manager.getHostPreference().sortByPriority(urls);
				DebugLog.logDebug(logTag, " preferDownloadUrl src="
								+ Arrays.toString(urls) + ", dec="
								+ Arrays.toString(dUrls));
				fileInfo.setDownUrls(dUrls);
				break;
			}
		}
	}

	/**
	 * A non-zero cause always counts as a failure. Cause 0 counts only when startTime is set and
	 * more than 4000 ms have passed since it. A malformed URL is logged and nothing is recorded.
	 */
	private void reportUrlFailure(String url, int failCause) {
		boolean fail = true;
		if (failCause == 0) {
			fail = false;
			if (startTime != 0L) {
				if (SystemClock.elapsedRealtime() - startTime > 4000) {
					fail = true;
				} else {
					fail = false;
				}
			}
		}
		DebugLog.logDebug(logTag, " fail=" + fail + ", host=" + url
				+ ", failCause=" + failCause);
		if (fail) {
			try {
				URL urlSche = new URL(url);
				manager.getHostPreference().onFail(urlSche.getHost(), failCause);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 10 maps to 1, 111 to 2, and anything else to -1.
	 */
	private int mapStatCode(int errorCode) {
		int i;
		switch (errorCode) {
		case 10:
			i = 1;
			break;
		case 111:
			i = 2;
			break;
		default:
			i = -1;
			break;
		}
		return i;
	}

	/**
	 * Credits the URL's host; a malformed URL is only logged.
	 */
	private void recordHost(String url) {
		try {
			URL urlSche = new URL(url);
			manager.getHostPreference().onSuccess(urlSche.getHost());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
