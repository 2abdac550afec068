/*
 * Scans device storage for audio files and registers them through CommonServiceUtil, and answers
 * whether songs and files are present on the device. Every scan entry point takes mScanLock and
 * calls onPreparedScan first, which resets the counters and flags and loads the known-song caches.
 * Files then flow through scanDeepPaths, filterAndScanFile, scanFile and processAndioInfo, with
 * saveScanSongs flushing results in batches. onScanEnd forces a final save and notifies listeners,
 * so it must follow onPreparedScan. The static helpers decide local presence from file, holder and
 * download records plus a real path check, caching results in FileStateCache; other helpers repair
 * the download folder and the stored filter paths.
 */
package com.zaltatro.framework.scan;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Song4LyricSearch;
import com.zaltatro.android.common.entity.SongFolder;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.scan.FailedScanStore;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskScheduler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.util.MediaQueryHelper;
import com.zaltatro.framework.netmusic.recommend.SongHolder;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanUtil {
	private static final String LOG_TAG = "vz-ScanUtil";
	/**
	 * Lazily created shared instance; getInstance keeps the first Context it is given, and all
	 * scan state below lives in that one object.
	 */
	private static ScanUtil mSelf = null;
	/**
	 * Holds the folder list of the scanFolder call in progress; it is filled at the start of that
	 * call and emptied before onScanEnd.
	 */
	private final ArrayList<String> mPaths = new ArrayList<String>(0);
	/**
	 * Lower-cased folder paths already covered by the competitor or media-library passes of
	 * onScanAll; isFileNeedScan rejects them so the root pass does not scan them twice, and
	 * onScanAll empties the set when it finishes.
	 */
	private HashSet<String> mScanedForlderPaths = new HashSet<String>(0);
	private HashSet<String> mUserFilterForlderPaths;
	/**
	 * Paths of songs the database already knows, filled by LocalMusicDao.getScanFileCache.
	 * scanFile looks files up here by lower-cased path and counts hits as found without parsing
	 * them again.
	 */
	private final Set<String> mExitSongsFilePathCache = new HashSet<String>();
	/**
	 * Media-library folders chosen for the current full scan, keyed by lower-cased path with the
	 * original path as value; filterAndScanFile uses the keys to skip files the media pass already
	 * handled.
	 */
	private final HashMap<String,String> musicFolders = new HashMap<String, String>(); //媒体库文件夹
	/**
	 * Database songs whose files are gone, loaded in onPreparedScan and purged by scanAllAudios.
	 * It is a copy-on-write list, so the index loop in clearFileNoExistSongs works on a stable
	 * view.
	 */
	private final List<LocalMusic> fileNoExitSongs = new CopyOnWriteArrayList<LocalMusic>();
	private HashSet<String> mRepeatMounts = null; //重复的SD卡路径
	private final Context mContext;
	private String mCurrentRootDir = null;
	private String mRootCacheDir = null;

	public static final int SCAN_ALL = 0;
	public static final int SCAN_FOLDER = 1;

	private final HashSet<ScanListener> mListeners = new HashSet<ScanUtil.ScanListener>();
	/**
	 * Zero-length array used only as a monitor, so listener add, remove and every notification
	 * loop are serialized against each other.
	 */
	private final byte[] listenerLock = new byte[0];
	private boolean isScanning = false;
	private boolean isScanningUsbFolder = false;
	/**
	 * Set by stopScan and cleared only in onPreparedScan; the scan loops test it at each directory
	 * and file and return early, leaving the rest of the tree unscanned.
	 */
	private boolean isStopped = false;
	private boolean isAbort = false;
	private FailedScanStore mScanPathRecorder;
	private final String STRING_CACHE_DIR = "cache/";
	/**
	 * Serializes whole scans: the background thread of scanAllAudios and the synchronous
	 * scanFolder, scanFirstSomeFolder and scanPCUsbAndCompetitorFolder all hold it. Nested calls
	 * into scanFolder re-enter it because Java monitors are reentrant.
	 */
	private final byte[] mScanLock = new byte[0];

	private boolean isAutoScan = false;
	private boolean isUserAdd = true;	//是否用户手动添加

	private final TaskScheduler.ScheduledTask scanTask = TaskScheduler.getInstance().createTask();

	public interface ScanListener {
		void onScanStart2();

		void onScanProgressChanged(int saveSongs, int parseFileSongs, int totalSongs);

		void onScanCompletion2(int saveSongs);

		void onScanSpecialResult2();
	}

	/**
	 * Check-then-create with no locking; later calls ignore their context argument once the
	 * instance exists.
	 */
	public static ScanUtil getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new ScanUtil(context);
		}

		return mSelf;
	}

	public ScanUtil(Context context) {
		mContext = context;
	}

	public void addScanStateListener(ScanListener l) {
		synchronized (listenerLock) {
			mListeners.add(l);
		}

	}

	public void removeScanStateListener(ScanListener l) {
		synchronized (listenerLock) {
			mListeners.remove(l);
		}
	}

	/**
	 * Reports false while a USB/competitor folder scan runs (isScanningUsbFolder), and false once
	 * stopScan has been called even if the worker has not yet returned.
	 */
	public boolean isScanning() {
		DebugLog.logInfoAll("Scan", "isStopped: " + isStopped + " isScanning: " + isScanning +
				" isScanningUsbFolder: " + isScanningUsbFolder);
		return !isStopped && this.isScanning && !this.isScanningUsbFolder ;
	}

	public void stopScan() {
		DebugLog.logInfoAll("scan", "stopScan");
		isStopped = true;
	}

	/**
	 * Sets isAbort before stopping, which keeps the auto-scan-interrupted setting true after
	 * scanAllAudios or scanFirstSomeFolder returns. It also finishes the failed-path recorder
	 * early.
	 */
	public void abortScan() {
		isAbort = true;
		stopScan();
		if (mScanPathRecorder != null) {
			mScanPathRecorder.finishScan();
		}
	}


	private int scanFileCount;

	public int getScanFileCount() {
		return scanFileCount;
	}

	private int scanSuccessNumber;//扫描到的歌曲数量

	public int getScanSuccessNumber() {
		return scanSuccessNumber;
	}

	public void setScanSuccessNumber(int scanSuccessNumber) {
		this.scanSuccessNumber = scanSuccessNumber;
	}

	private int scanHaveSavedNumber; //保存到数据库中的歌曲数量

	public int getScanHaveSavedNumber() {
		return scanHaveSavedNumber;
	}

	public void setHaveScanSavedNumber(int scanHaveSavedNumber) {
		this.scanHaveSavedNumber = scanHaveSavedNumber;
	}

	private int scanFailedNumber;//扫描失败的歌曲数量

	public int getScanFailedNumber() {
		return scanFailedNumber;
	}

	private ArrayList<String> storageInfos;

	/**
	 * Counts songs newly parsed in this scan (cache hits excluded). saveScanSongs compares it with
	 * scanHaveSavedNumber to decide when enough unsaved songs have accumulated.
	 */
	private int canSavedNumber;

	private long lastSaveTime = 0;
	/**
	 * Folder-mode progress: every scanned file and directory bumps progress and resets max to
	 * progress + 200, so the ratio approaches but never reaches 100%.
	 */
	private int max = 0;
	private int progress = 0 ;
	private long alreadyScanFileSize = 0;
	private String textInfo = null;

	/**
	 * Paths of found songs, appended by scanFile and read one by one through getNextScanPath;
	 * guarded by synchronizing on the list itself.
	 */
	private List<String> textInfoHistoryList = new ArrayList<String>();
	private int textInfoHistoryIndex = 0;
	private long maxSize = 0;

	public String getScanPath() {
		return textInfo;
	}

	/**
	 * Returns the history entry at the read index and then advances the index. A negative index
	 * yields the first entry and an index beyond size yields the last; at an index exactly equal
	 * to size no branch matches and "" is returned. An empty history also yields "".
	 */
	public String getNextScanPath() {
		String resultString = "";
		synchronized (textInfoHistoryList) {
			if (textInfoHistoryList.size() > 0) {
				if ((textInfoHistoryIndex >= 0) && (textInfoHistoryIndex < textInfoHistoryList.size())) {
						resultString = textInfoHistoryList.get(textInfoHistoryIndex);
				} else if (textInfoHistoryIndex < 0) {
						resultString = textInfoHistoryList.get(0);
				} else if (textInfoHistoryIndex > textInfoHistoryList.size()) {
						resultString = textInfoHistoryList.get(textInfoHistoryList.size() -1);
				}
			}
			textInfoHistoryIndex ++;
		}

		return resultString;
	}

	/**
	 * SCAN_ALL measures bytes read against the used space summed by countScanStorage, capped at 99
	 * so only completion shows 100; for example 300 MB of 1000 MB gives 30. Other types use
	 * progress/max; progress 50 gives max 250 and 20%.
	 */
	public int getScanPersent(int scanType) {
		int percent = 0;
		if (scanType == SCAN_ALL) {
			if (maxSize != 0) {
				percent = (int) (alreadyScanFileSize / (double) maxSize * 100);
				if (percent > 99) {
					percent = 99;
				}
			}
		} else {
			if (max == 0) {
				percent = 0;
			} else {
				percent = progress * 100 / max;
			}
		}
		return percent;
	}

	/**
	 * isScanning is set for every scan, but listeners hear onScanStart2 only when isScanAll is
	 * true.
	 */
	public void onScanStart(boolean isScanAll) {
		isScanning = true;
		synchronized (listenerLock) {
			if (isScanAll) {
				Iterator<ScanListener> iter = mListeners.iterator();
				while (iter.hasNext()) {
					ScanListener l = iter.next();
					if (l != null) {
						l.onScanStart2();
					}
				}
			}
		}
	}

	public void onScanProgressedChanged(int saveSongs, int parseFileSongs, int totalSongs) {
		synchronized (listenerLock) {
			Iterator<ScanListener> iter = mListeners.iterator();
			while (iter.hasNext()) {
				ScanListener l = iter.next();
				if (l != null) {
					l.onScanProgressChanged(saveSongs, parseFileSongs, totalSongs);
				}
			}
		}
	}

	public void onScanCompletion(int saveSongs) {
		isScanning = false;
		DebugLog.logInfoAll("scan", " onScanCompletion ----: " + saveSongs);
		synchronized (listenerLock) {
			Iterator<ScanListener> iter = mListeners.iterator();
			while (iter.hasNext()) {
				ScanListener l = iter.next();
				if (l != null) {
					l.onScanCompletion2(saveSongs);
				}
			}
		}
	}

	/**
	 * Fires only when the scan was not stopped, at least one song was found and the special file
	 * list is not empty.
	 */
	public void onScanSpecialResult() {
		if(!isStopped && this.scanSuccessNumber > 0 && !CommonServiceUtil.isSpecialFilesEmpty()){ //如果停止扫描直接 return
			synchronized (listenerLock) {
				Iterator<ScanListener> iter = mListeners.iterator();
				while (iter.hasNext()) {
					ScanListener l = iter.next();
					if (l != null) {
						l.onScanSpecialResult2();
					}
				}
			}
		}
	}

	public boolean isAutoScan() {
		return isAutoScan;
	}

	/**
	 * Must run before any file is scanned: it clears the stop and abort flags, zeroes the
	 * counters, empties the caches, starts the service-side scan, notifies listeners and creates
	 * the failed-path recorder that processAndioInfo and onScanEnd rely on.
	 */
	private void onPreparedScan(boolean isScanAll) {
		DebugLog.logInfoAll("scan", "准备扫描");
		isStopped = false;
		isAbort = false;
		// The counters and caches are cleared before getScanFileCache refills the caches at the
		// end of this method; reversing the order would wipe the fresh data.
		clear();
		clearCacheData();
		CommonServiceUtil.startScan(false, false);
		onScanStart(isScanAll);
		scanTask.start();
		mScanPathRecorder = new FailedScanStore(mContext);
		mUserFilterForlderPaths = MusicUtils.getExcludedPaths(mContext);
		//检查重复的SD卡路径
		ArrayList<HashSet<String>> mountGroups = ExternalStorageScanner.getMountGroups();
		// Group 0 of the mount groups is the set of duplicate SD-card mount paths; isFileNeedScan
		// and isInRepeatStorages use it to avoid scanning one card twice.
		mRepeatMounts = mountGroups.get(0);
		storageInfos = MusicUtils.getSdcardPaths();
		if ((mRepeatMounts != null) && (mRepeatMounts.size() > 0)
				&& isScanAll) {
			// Database entries under duplicate mounts are removed only for a full scan, since a
			// folder scan covers just part of the storage.
			LocalMusicDao.clearRepeatMountsFile(mRepeatMounts);
		}
		// Fills both the known-path cache and the missing-song list in one query; scanAllAudios
		// then purges the missing songs.
		LocalMusicDao.getScanFileCache(mExitSongsFilePathCache, fileNoExitSongs);
	}

	/**
	 * The forced saveScanSongs(true) flushes any songs left below the batch threshold before
	 * listeners receive the saved total. The special-result check runs only when isShowToast is
	 * true. The method needs mScanPathRecorder, so it is valid only after onPreparedScan.
	 */
	private void onScanEnd(boolean isShowToast, boolean addNewMark) {
		CommonServiceUtil.notifyScanEnd(isShowToast, addNewMark);

		saveScanSongs(true);

		if (isShowToast) {
			onScanSpecialResult();
		}
		onScanCompletion(scanHaveSavedNumber);
		DebugLog.logInfoAll(LOG_TAG, "扫描完成");
		mScanPathRecorder.finishScan();
		scanTask.finish();
		// isUserAdd returns to true so a later scan that does not set it defaults to user-added
		// songs.
		isUserAdd = true;
		fileNoExitSongs.clear();
	}

	/**
	 *
	 * @param isUseFilter 是否限制歌曲长度
	 * @param isScanSpecialResult 是否通知特殊扫描结果
	 * @param isAutoScan 是否是自动扫描
	 * @param isUserAdd 是用户手动添加，还是音乐源自动添加
	 */
	public void scanAllAudios(final boolean isUseFilter, final boolean isScanSpecialResult, final boolean isAutoScan, final boolean isUserAdd) {
		// Returns at once; the work runs on a new thread that waits on mScanLock, so a second call
		// queues behind the scan in progress.
		DebugLog.logInfoAll(LOG_TAG, "scanAllAudios isUseFilter " + isUseFilter + ",isScanSpecialResult " + isScanSpecialResult
				 + ",isAutoScan " + isAutoScan + ", isUserAdd " + isUserAdd);
		this.isAutoScan = isAutoScan;
		this.isUserAdd = isUserAdd;
		LibraryManager.loadLibrary();
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized (mScanLock) {
					DebugLog.logInfoAll(LOG_TAG, "scanAllAudios run ");
					long startTime = SystemClock.elapsedRealtime();
					// The interrupted flag is raised before scanning and lowered only after a
					// normal finish, so a process death or abort mid-scan leaves it true.
					if (isAutoScan()) {
						GeneralSetting.getInstance().setAutoScanInterrupted(true);
					}
					onPreparedScan(true);
					// Songs whose files vanished are removed from songs, download tasks, file
					// records and state caches before the walk, so the new scan starts from a
					// consistent database.
					LocalMusicDao.batchDeleteAudioFromKGSongs(fileNoExitSongs);
					DownloadTaskDao.deleteDownloadTaskByFileIds(fileNoExitSongs);
					clearFileNoExistSongs(fileNoExitSongs);
					LocalMusicDao.clearFilterFolderFile();
					onScanAll(isUseFilter, false);
					onScanEnd(isScanSpecialResult, false);
					DebugLog.logErrorAll("scan", "扫描完成 耗时：" + (SystemClock.elapsedRealtime() - startTime));
					DebugLog.logInfo("TestinExternalLog", "TestinLog-Event>>>> " + "ID Scan, Key scanall, Value " + (SystemClock.elapsedRealtime() - startTime));
					DebugLog.logInfo("TestinExternalLog", "TestinLog-Event>>>> " + "ID Scan, Key scancount, Value " + scanSuccessNumber);
					// isAbort stays false after a plain stopScan, so a stopped but not aborted
					// auto scan still clears the interrupted flag.
					if (isAutoScan() && !isAbort) {
						GeneralSetting.getInstance().setAutoScanInterrupted(false);
					}

					// The APM timing record is sent only for auto scans that were not stopped; the
					// string codes are passed through unchanged.
					if(!isStopped){
						if(isAutoScan){
							// 统计一个timer
							ApmReporter reporter = ApmReporter.getInstance();
							reporter.recordStart(ApmDataEnum.APM_SCAN, startTime);
							Bundle bundle = new Bundle();
							bundle.putString("state_1", "3");
							bundle.putString("sap", isAutoScan ? "1" : "2");
							bundle.putString("sf", getScanSuccessNumber() + "");
							reporter.addBundle(ApmDataEnum.APM_SCAN, bundle);
							reporter.recordTimeout(ApmDataEnum.APM_SCAN, -2);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * For each missing song, the file record is cancelled, download tasks are removed, the
	 * newly-added mark is dropped and the FileStateCache entry is removed so later presence checks
	 * query again. Null entries are skipped.
	 */
	private void clearFileNoExistSongs(List<LocalMusic> fileNoExitSongs) {
		if (fileNoExitSongs != null) {
			for (int i = 0; i < fileNoExitSongs.size(); i++) {
				LocalMusic music = fileNoExitSongs.get(i);
				if (music != null) {
					FileServiceFacade.cancelFileKeepRealFile(music.getFileId(), 6, true);
					DownloadTaskDao.deleteDwonloadBySongFileId(music.getSongId(),
							music.getFileId(), 0);
					BackgroundServiceUtil.removeNewAddKGSongId(music.getKgSongId());
					KGFile file = music.getFile();
					if (file != null) {
						FileStateCache.removeExistState(file.getFileKey());
					}
				}
			}
		}
	}

	/**
	 * 是否位于SD卡路径或重复挂载路径下
	 */
	private boolean isInRepeatStorages(String filePath) {

		// Checks the SD-card roots first and then the duplicate mounts, returning true on the
		// first match.
		boolean isContain = false;

		//自动扫描过滤sd卡路径
		isContain = isPathInStorages(filePath, storageInfos);
		if (isContain) {
			return true;
		}

		isContain = isPathInStorages(filePath, mRepeatMounts);

		return isContain;
	}

	/**
	 * Case-insensitive prefix test, so "/Storage/Emulated/0/a" matches root "/storage/emulated/0".
	 * It is a plain string prefix, so "/storage/sdcard10" also matches "/storage/sdcard1". An
	 * empty path or a null collection gives false.
	 */
	public static boolean isPathInStorages(String filePath, Collection<String> pathes) {

		boolean isContain = false;

		if (TextUtils.isEmpty(filePath) || pathes == null) {
			return false;
		}

		Iterator<String> it = pathes.iterator();
		String temppath;
		while (it.hasNext()) {
			temppath = it.next();
			if (filePath.toLowerCase().startsWith(temppath.toLowerCase())) {
				isContain = true;
				break;
			}
		}

		return isContain;
	}

	/**
	 * Runs three passes in order: competitor paths (top-level files only), media-library folders
	 * (top-level files only), then a recursive walk of each storage root. The first two record
	 * their folders in mScanedForlderPaths so the root walk skips them.
	 */
	private void onScanAll(boolean isLengthLimite, boolean addNewMark){
		final ArrayList<String> storages = storageInfos;
		ArrayList<SongFolder> scanlocalfolders = MediaQueryHelper.getLocalSongs(mContext);//以系统媒体库文件夹为扫描目标
		String folderPath;
		boolean isInRepeatStorage;
		// A media folder is kept only if it exists, is not a competitor path and is not under an
		// SD-card root or duplicate mount per isInRepeatStorages.
		for (SongFolder folder : scanlocalfolders) {
			if (FileUtils.pathExists(folder.getPath())) {
				folderPath = folder.getPath();
				isInRepeatStorage = isInRepeatStorages(folderPath);
				DebugLog.logInfoAll("vz-ScanUtil", "folderPath: " + folderPath + " isInRepeatStorages: " + isInRepeatStorage);
				if (!competitorPathsArray.contains(folderPath)) {
					if (!isInRepeatStorage) {
						musicFolders.put(folderPath.toLowerCase(), folderPath);
					}
				}
			}
		}

		File mscanfile;
		Set<File> scanFiles = new HashSet<File>();
		// Each existing storage root is queued for the final pass, and its used space is added to
		// maxSize, the denominator of the SCAN_ALL percentage.
		for (String info : storages) {
			mscanfile = new PathFile(info);
			if (mscanfile.exists()) {
				scanFiles.add(mscanfile);
				countScanStorage(info);
			}
		}

		DebugLog.logInfoAll(LOG_TAG, "======onScanAll竞品路径======");

		for (String path : competitorPathsArray) {
			DebugLog.logInfoAll(LOG_TAG, "竞品路径：" + "--" + path);
			mscanfile = new PathFile(path);
			if((mscanfile != null) && mscanfile.exists()){
				scanMusicFileAtDirectory(mscanfile, isLengthLimite, addNewMark, true);
			}
			// 记录已扫描的目录，根目录扫描时跳过
			if (!mScanedForlderPaths.contains(path) &&
					!storages.contains(path)) {
				// Storage roots themselves are not recorded, since recording one would make
				// isFileNeedScan reject the whole root walk.
				mScanedForlderPaths.add(path.toLowerCase());
			}
		}

		DebugLog.logInfoAll(LOG_TAG, "======onScanAll媒体库======");

		// The loop locks musicFolders while iterating. A ConcurrentModificationException is logged
		// and the loop goes on with the next hasNext call.
		synchronized (musicFolders) {
			Set<Map.Entry<String, String>> entrySet = musicFolders.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				try {
					folderPath = iterator.next().getValue();
					DebugLog.logInfoAll(LOG_TAG, "媒体库：" + "--" + folderPath);
					mscanfile = new PathFile(folderPath);
					if((mscanfile != null) && mscanfile.exists()){
						scanMusicFileAtDirectory(mscanfile, isLengthLimite, addNewMark, false);
					}

					// 记录已扫描的目录，根目录扫描时跳过
					if (!mScanedForlderPaths.contains(folderPath) &&
							!storages.contains(folderPath)) {
						mScanedForlderPaths.add(folderPath.toLowerCase());
					}
				} catch (ConcurrentModificationException e) {
					e.printStackTrace();
				}
			}
		}

		DebugLog.logInfoAll(LOG_TAG, "======onScanAll扫描根目录======");

		Iterator<File> iterator = scanFiles.iterator();
		while (iterator.hasNext()) {
			mscanfile = iterator.next();
			DebugLog.logInfoAll("scan", "根目录：" + "--" + mscanfile.getAbsolutePath());
			// 从最低层级开始计算
			folderLayerCounter = 0;
			// The layer counter is reset per root, so each root may be walked up to ten levels
			// deep.
			scanDeepPaths(mscanfile, isLengthLimite, false, false, true, addNewMark, false, "");
		}

		mScanedForlderPaths.clear();
	}

	/**
	 * isNotifiedState is passed as isScanAll, so it controls both the start notification and the
	 * duplicate-mount cleanup. isDeep chooses a full recursive walk, or a walk limited to the
	 * folder's own files.
	 */
	public void scanFolder(boolean isNotifiedState, final boolean isLengthLimite, ArrayList<String> paths,
						   boolean isScanSpecialResult, boolean isFilterPCUsbFolder, boolean isAddNewMark, boolean isUserAdd, boolean isDeep) {
		this.isUserAdd = isUserAdd;
		synchronized (mScanLock) {
			onPreparedScan(isNotifiedState);
			mPaths.addAll(paths);
			int folderCount = paths.size();
			for (int i = 0; i < folderCount; i++) {
				final String path = paths.get(i);
				// A stop request or an empty entry ends the loop, and the remaining paths are not
				// scanned; onScanEnd still runs.
				if (isStopped || TextUtils.isEmpty(path)) {
					break;
				}
				final File file = new PathFile(path);
				if (isDeep) {
					this.folderLayerCounter = 0;
					// Deep mode forces scanning (isScanForce true), which skips the .nomedia check
					// and, in scanDeepPaths, always asks the file system whether an entry is a
					// directory.
					scanDeepPaths(file, isLengthLimite, true, true, false, false, isFilterPCUsbFolder, "");
				} else {
					// Starting the counter at 9 makes the given folder layer 10; any subfolder
					// would be layer 11 and is rejected, so only files directly inside the folder
					// are scanned.
					this.folderLayerCounter = 9;
					scanDeepPaths(file, isLengthLimite, false, true, true, false, isFilterPCUsbFolder, "");
				}
			}
			mPaths.clear();
			onScanEnd(isScanSpecialResult, isAddNewMark);
		}
	}

	/**
	 * 自动扫描: 1.系统媒体库中的文件夹 2.配置中的竞品路径
	 */
	public void scanFirstSomeFolder()
	{
		// Holds mScanLock through the nested scanFolder call, which re-enters the same monitor.
		// isAutoScan is set to true here and is not reset by this method.
		synchronized (mScanLock) {
			long starttime = SystemClock.elapsedRealtime();
			isAutoScan = true;
			isUserAdd = true;
			LibraryManager.loadLibrary();
			if (isAutoScan()) {
				GeneralSetting.getInstance().setAutoScanInterrupted(true);
			}
			mRepeatMounts = ExternalStorageScanner.getMountGroups().get(0);
			storageInfos = MusicUtils.getSdcardPaths();
			HashSet<String> folders = new HashSet<String>();
			HashSet<String> lowerfolderPaths = new HashSet<String>();
			ArrayList<SongFolder> scanlocalfolders = MediaQueryHelper.getLocalSongs(mContext);//以系统媒体库文件夹为扫描目标
			String folderPath;
			for (SongFolder folder : scanlocalfolders) {
				if (FileUtils.pathExists(folder.getPath())) {
					folderPath = folder.getPath();
					DebugLog.logError("scan", "media---" + folderPath);
					String lowerfolderPath = folderPath.toLowerCase();

					// Folders are deduplicated case-insensitively through lowerfolderPaths, while
					// the first spelling seen is the one kept for scanning.
					if (!isInRepeatStorages(folderPath)) {
						if (!lowerfolderPaths.contains(lowerfolderPath)) {
							folders.add(folderPath);
							lowerfolderPaths.add(lowerfolderPath);
						}
					}
				}
			}

			// Config competitor paths join the media folders under the same storage and duplicate
			// filters; the map values are not used here.
			Map<String, String> competitorPahts = getAutoScanCompetitorPathsMapFromConfig();
			for (String path : competitorPahts.keySet()) {
				DebugLog.logError("scan", "config:" + path);
				String lowerfolderPath = path.toLowerCase();
				//自动扫描过滤sd卡路径
				if (!isInRepeatStorages(path)) {
					if (!lowerfolderPaths.contains(lowerfolderPath)) {
						folders.add(path);
						lowerfolderPaths.add(path.toLowerCase());
						DebugLog.logDebug("scan", "competitor path:" + path);
					}
				}
			}
			ArrayList<String> paths = new ArrayList<String>(folders);
			if (folders.size() > 0) {
				File mscanfile;

				Iterator<String> iterator = folders.iterator();
				while (iterator.hasNext()) {
					String info = iterator.next();
					mscanfile = new PathFile(info);
					if (mscanfile.exists()) {
						countScanStorage(info);
					}
				}
				DebugLog.logDebug("scan", "pc competitor scan floder size:" + folders.size());
				// A shallow scan with the start notification on, the special result off, the
				// per-folder filter on and no new mark.
				scanFolder(true, true, paths, false, true, false, isUserAdd, false);
				if (isAutoScan() && !isAbort) {
					GeneralSetting.getInstance().setAutoScanInterrupted(false);
				}

				if(!isStopped){
					// 统计一个timer
					ApmReporter reporter = ApmReporter.getInstance();
					reporter.recordStart(ApmDataEnum.APM_SCAN, starttime);
					Bundle bundle = new Bundle();
					bundle.putString("state_1", "1");
					bundle.putString("sap", isAutoScan ? "1" : "2");
					bundle.putString("sf", getScanSuccessNumber() + "");
					reporter.addBundle(ApmDataEnum.APM_SCAN, bundle);
					reporter.recordTimeout(ApmDataEnum.APM_SCAN, -2);
				}
			}
		}
	}

	/**
	 * 扫描USB目录及竞品目录
	 */
	public void scanPCUsbAndCompetitorFolder(){
		// isScanningUsbFolder stays true for the whole method, so isScanning() reports false while
		// this scan runs.
		synchronized (mScanLock) {
			long starttime = SystemClock.elapsedRealtime();
			isScanningUsbFolder = true;
			isUserAdd = true;
			HashSet<String> extMountFolders = ExternalStorageScanner.getMountGroups().get(1);
			ArrayList<String> folderPaths = new ArrayList<String>();
			// Group 1 of the mount groups supplies the external mount roots; each gets the
			// "kugoumusic/" suffix that isPCUsbRootDir later recognizes.
			for(String floder : extMountFolders){
				folderPaths.add(floder + "kugoumusic/");
				DebugLog.logInfoAll("scan", "usbpath:" + floder + "kugoumusic/");
			}

			Map<String, String> competitorPahts = getCompetitorPathsMapFromConfig();
			HashSet<String> cancelPahts = MusicUtils.getIncludedPaths(mContext);
			for(String floderPath : competitorPahts.keySet()){
				// Paths returned by MusicUtils.getIncludedPaths are left out; every other
				// competitor path is added.
				if(cancelPahts.contains(floderPath)){
					continue;
				}else{
					folderPaths.add(floderPath);
					DebugLog.logInfoAll("scan", "competitor path:" + floderPath);
				}
			}
			if (folderPaths.size() > 0) {
				DebugLog.logInfoAll("scan", "pc competitor scan floder size:" + folderPaths.size());
				// A deep, forced scan with no start notification and the new mark on; the
				// isFilterPCUsbFolder argument is passed through to scanFile.
				ScanUtil.getInstance(KGCommonApplication.getAppContext()).scanFolder(false, false, folderPaths,
						 false, true, true, isUserAdd, true);
				if(!isStopped){
					// 统计一个timer
					ApmReporter reporter = ApmReporter.getInstance();
					reporter.recordStart(ApmDataEnum.APM_SCAN, starttime);
					Bundle bundle = new Bundle();
					bundle.putString("state_1", "4");
					bundle.putString("sap", "1");
					bundle.putString("sf", getScanSuccessNumber() + "");
					reporter.addBundle(ApmDataEnum.APM_SCAN, bundle);
					reporter.recordTimeout(ApmDataEnum.APM_SCAN, -2);
				}
			}
			// Cleared only on normal return; an exception from scanFolder would leave isScanning()
			// reporting false.
			isScanningUsbFolder = false;
		}
	}

	/**
	 * Used bytes = (total blocks − free blocks) × block size; 1000 blocks with 400 free at 4096
	 * bytes adds 2,457,600. The long cast comes before the multiply so large volumes do not
	 * overflow int. Failures are logged and add nothing.
	 */
	private void countScanStorage(String path) {
		try {
			StatFs sf = new StatFs(path);
			int code = sf.getBlockCount() - sf.getAvailableBlocks();
			long res = (long) sf.getBlockSize() * code;
			if (res > 0) {
				maxSize += res;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 媒体库扫描不是递归，只扫描该文件夹下的文件
	 */
	private void scanMusicFileAtDirectory(File scanfile, boolean isLengthLimite, boolean addNewMark, boolean isCompetitorPath) {
		// Only plain files are passed on; subfolders are ignored. Competitor folders pass their
		// own path with "/" as currentRootPath so successes are counted against that competitor
		// entry.
		if (scanfile.isDirectory()) {
			File[] files = scanfile.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (!f.isDirectory()) {
						this.folderLayerCounter = 0;
						if (isCompetitorPath) {
							scanDeepPaths(f, isLengthLimite, false, true, true, addNewMark, false, scanfile.getAbsolutePath() + "/");
						} else {
							scanDeepPaths(f, isLengthLimite, false, true, true, addNewMark, false, "");
						}
					}
				}
			}
		}
	}

	/**
	 * A forced save always flushes. Otherwise at least 10 parsed songs must be unsaved and more
	 * than 5 s must have passed since the last save; for example 25 parsed, 12 saved and 6 s
	 * elapsed triggers a save. The flushed count goes to listeners as the progress delta.
	 */
	private void saveScanSongs(boolean saved) {
		long time = System.currentTimeMillis();
		if (saved || ((canSavedNumber-scanHaveSavedNumber >= 10) && (time-lastSaveTime > 5000))) {
			int size = CommonServiceUtil.restoreDeletedSongs();
			scanHaveSavedNumber += size;
			onScanProgressedChanged(size, scanSuccessNumber, scanFileCount);
			lastSaveTime = System.currentTimeMillis();
		}
	}

	/**
	 * Resets every counter, including the history read index, but keeps the history list;
	 * clearCacheData empties the list.
	 */
	public void clear() {
		scanSuccessNumber = 0;
		scanFailedNumber = 0;
		max = 0;
		progress = 0;
		alreadyScanFileSize = 0;
		textInfo = null;

		synchronized (textInfoHistoryList) {
			textInfoHistoryIndex = 0;
		}
		scanFileCount = 0;
		maxSize = 0;
		scanHaveSavedNumber = 0;
		canSavedNumber=0;
		filterSongNumber = 0;
	}

	private void clearCacheData() {
		synchronized (textInfoHistoryList) {
			textInfoHistoryList.clear();
			textInfoHistoryIndex = 0;
		}
		mExitSongsFilePathCache.clear();
		fileNoExitSongs.clear();
		musicFolders.clear();
		mScanedForlderPaths.clear();
	}

	/**
	 * Rejects hidden folders, paths contained in a duplicate mount path, .nomedia folders (only
	 * below KitKat and only when not forced), cache folders, ScanFilter matches, the app's
	 * favorite and ring folders, and folders already scanned this run. Anything else returns true.
	 */
	private boolean isFileNeedScan(String folderPath, String folderName, boolean forceScan) {
		String path = folderPath.toLowerCase();
		if (!StringUtils.isEmpty(folderName)) {
			if (folderName.startsWith(".")) {
				return false;
			}
		}
		if (mRepeatMounts != null && mRepeatMounts.size() > 0) {
			Iterator<String> iterator = mRepeatMounts.iterator();
			String tempPath;
			while (iterator.hasNext()) {
				tempPath = iterator.next().toString();
				DebugLog.logInfoAll("scan", tempPath);
				if (tempPath.contains(path)) {
					return false;
				}
			}
		}
		if (!forceScan) {
			File nomedia = new PathFile(folderPath, ".nomedia");
			if (nomedia != null && nomedia.exists() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				DebugLog.logInfoAll("scan", "scan nomedia : " + nomedia.getAbsolutePath());
				return false;
			}
		}

		//缓存目录扫描过滤
		if (path.endsWith(STRING_CACHE_DIR) && (!path.equalsIgnoreCase(mCurrentRootDir)) && (!path.equalsIgnoreCase(mRootCacheDir))
				&& !path.endsWith("kugou/" + STRING_CACHE_DIR)) {
			// A path ending in "cache/" is skipped unless it equals the root or root cache dir or
			// ends in "kugou/cache/".
			return false;
		}

		if (ScanFilter.containsExcludedKeyword(path)) {
			return false;
		}

		if (ScanFilter.isWeChatCachePath(path, folderName)){
			return false;
		}

		//收藏目录不扫描
		if (StoragePaths.FavoriteDir.equalsIgnoreCase(path)) {
			return false;
		}

		if (StoragePaths.KugouRingRecordDir.equalsIgnoreCase(path)) {
			return false;
		}
		if (StoragePaths.KugouRingDiyDir.equalsIgnoreCase(path)) {
			return false;
		}

		// folderPath is lower-cased first, so this lookup matches the lower-cased entries
		// onScanAll records.
		if (mScanedForlderPaths.size() > 0 && mScanedForlderPaths.contains(path)) {
			return false;
		}

		return true;
	}

	/**
	 * 判断用户过滤目录
	 */
	private boolean isUserFilterFile(String path) {
		// Exact string match against the user's excluded folders, so the caller must pass the
		// folder path with its trailing "/".
		if (mUserFilterForlderPaths != null) {
			return mUserFilterForlderPaths.contains(path);
		}
		return false;
	}

	/**
	 * 过滤并扫描单个文件，返回是否为音乐文件
	 *
	 * @param isFilterPCUsbFolder 是否过滤根目录kugoumusic下的歌曲
	 */
	private boolean filterAndScanFile(File subFile, boolean isLengthlimite, boolean isScanForce, boolean isScanningMediaFolder,
									  boolean isFilter, boolean addnew, boolean isFilterPCUsbFolder, String currentRootPath) {
		// Only when ScanFilter.isExcludedFile returns true is the file fully scanned (isGetFile
		// true), after the parent-folder checks, and the method returns true. Otherwise scanFile
		// only adds the file's size and path to the progress data, and the method returns false.
		if (ScanFilter.isExcludedFile(subFile)) {
			String path = subFile.getParent() + "/";
			//媒体库已经扫描过，直接跳过
			if (!isScanningMediaFolder && musicFolders.containsKey(path.toLowerCase())){
				DebugLog.logInfoAll("scan", "no scan 1--------" + subFile.getAbsolutePath());
				return true;
			}
			if (!isFileNeedScan(path, "", isScanForce)) {
				DebugLog.logInfoAll("scan", "no scan 2--------" + subFile.getAbsolutePath());
				return true;
			}
			//用户添加的过滤目录不再扫描
			if (isUserFilterFile(path)) {
				DebugLog.logInfoAll("scan", "no scan 3--------" + subFile.getAbsolutePath());
				return true;
			}
			// Files whose parent ends in "kugoumusic/" are always registered with the new mark,
			// whatever addnew says.
			boolean isPCUsbRootDir = isPCUsbRootDir(path);
			if (isPCUsbRootDir) {
				scanFile(subFile, isLengthlimite, true, isFilter, true, isFilterPCUsbFolder, currentRootPath);
			} else {
				scanFile(subFile, isLengthlimite, true, isFilter, addnew, isFilterPCUsbFolder, currentRootPath);
			}
			return true;
		} else {
			scanFile(subFile, isLengthlimite, false, isFilter, addnew, isFilterPCUsbFolder, currentRootPath);
			return false;
		}
	}

	/**
	 * Plain suffix test on the parent path, which ends in "/".
	 */
	private boolean isPCUsbRootDir(String path) {
		return path.endsWith("kugoumusic/");
	}

	/**
	 * Shared depth counter: scanDeepPaths increments it on entering a directory and gives up
	 * beyond 10; callers set its start value to set the depth allowed.
	 */
	private int folderLayerCounter = 0; // 目录层级计数器,超过10层不扫描

	/**
	 * Walks a directory tree. A path that is not a directory goes straight to filterAndScanFile.
	 * After each directory or file it tries a batched save and advances progress.
	 */
	private void scanDeepPaths(File rootDir, boolean isLengthlimite, boolean isScanForce,
							   boolean isScanningMediaFolder, boolean isFilter, boolean addnew, boolean isFilterPCUsbFolder, String currentRootPath){

		if(isStopped || rootDir == null){
			return ;
		}

		if (rootDir.isDirectory()) {
			String cursorDirPath = rootDir.getAbsolutePath() + "/";
			// The counter is raised before the filter check, so a rejected folder still uses up a
			// layer until the caller restores the saved value.
			folderLayerCounter ++;
			if (folderLayerCounter > 10) {
				return;
			}
			if (!isFileNeedScan(cursorDirPath, rootDir.getName(), isScanForce)) {
				DebugLog.logInfoAll("vz-ScanUtil" ,"过滤目录 " + cursorDirPath);
				return;
			}
			DebugLog.logInfoAll("scan", "扫描目录 " + rootDir.getAbsolutePath());

			boolean filteSubFile = false;//false--不过滤子目录下自建的文件夹
			boolean filterBoolean = isUserFilterFile(cursorDirPath);//是否过滤用户添加的过滤文件夹
			final String[] filenames = rootDir.list();

			if (filenames != null && filenames.length > 0) {
				boolean tooManyinFolder = false;
				// In folders with over 500 entries and no forced scan, a name without "." is
				// assumed to be a folder, which avoids a file-system call per entry. A file with
				// no extension then reaches the non-directory branch on recursion and is still
				// scanned.
				if (filenames.length > 500) {
					tooManyinFolder = true;
				}
				for (String name : filenames) {
					if ((isStopped) || (rootDir == null) || (name == null)) {
						return;
					}
					File subFile = new PathFile(rootDir, name);

					boolean isCursorDirPath = false;
					// 文件过多时按有无扩展名判断是否为目录
					if (tooManyinFolder && !isScanForce) {
						isCursorDirPath = subFile.getName().indexOf(".") == -1 ? true : false;
					} else {
						isCursorDirPath = subFile.isDirectory();
					}
					// In a user-excluded folder, files are skipped but subfolders are still
					// walked.
					if (filterBoolean && !isCursorDirPath) {
						DebugLog.logInfoAll("vz-ScanUtil", "filter scan : " + subFile.getAbsolutePath());
					} else if (isCursorDirPath) {
						//cursorDirPath文件夹
						int tempLayerCounter = folderLayerCounter;
						// The depth counter is saved and restored around the recursive call, so
						// sibling folders start from the same depth.
						scanDeepPaths(subFile, isLengthlimite, isScanForce, isScanningMediaFolder, isFilter, addnew, isFilterPCUsbFolder, currentRootPath);
						folderLayerCounter = tempLayerCounter;
					} else if (!filteSubFile) {//cursorDirPath文件夹下的文件
						boolean isfileScanned = filterAndScanFile(subFile, isLengthlimite, isScanForce, isScanningMediaFolder,
								isFilter, addnew, isFilterPCUsbFolder, currentRootPath);
						// Only files that went through the full scan advance progress here.
						if (isfileScanned) {
							progress++;
							max = progress + 200;
						}
					}
				}
			}
		} else {
			filterAndScanFile(rootDir, isLengthlimite, isScanForce, isScanningMediaFolder, isFilter, addnew, isFilterPCUsbFolder, currentRootPath);
		}

		saveScanSongs(false);
		progress++;

		max = progress + 200;
	}

	/**
	 * Does nothing once stopped. Every file adds its size to the SCAN_ALL progress and becomes the
	 * current path, but only isGetFile files are counted, looked up or parsed.
	 */
	private void scanFile(File f, boolean isLengthlimite, boolean isGetFile, boolean isFilter, boolean addnew, boolean isFilterPCUsbFolder, String currentRootPath) {
		if(isStopped || f == null){
			return ;
		}
		String path = f.getAbsolutePath();
		String lowerPath = path.toLowerCase();

		alreadyScanFileSize += f.length();

		textInfo = path;

		if (isGetFile) {
			// A file already in the database counts as found and enters the history, but does not
			// raise canSavedNumber because nothing new needs saving.
			if ((mExitSongsFilePathCache != null) && mExitSongsFilePathCache.contains(lowerPath)) {
				scanSuccessNumber ++;
				competitorScanSuccessNumIncreaseOne(currentRootPath);
				synchronized (textInfoHistoryList) {
					textInfoHistoryList.add(path);
				}
			} else {
				boolean result = processAndioInfo(path, isLengthlimite, isFilter, addnew);
				if (result) {
					scanSuccessNumber ++;
					canSavedNumber++;
					competitorScanSuccessNumIncreaseOne(currentRootPath);
					synchronized (textInfoHistoryList) {
						textInfoHistoryList.add(path);
					}
				} else {
					scanFailedNumber ++;
				}
			}

			// scanFileCount counts every file sent for full scanning, found or failed, and is
			// reported as the total in progress events.
			scanFileCount++;
		}
	}

	/**
	 * Marks an existing entry for update and counts it like a newly parsed song, including toward
	 * the next batched save.
	 */
	private void scanDeleteSongs(long id, String path, String hash, String currentRootPath) {
		CommonServiceUtil.markForUpdate(id, path, hash);
		scanSuccessNumber ++;
		canSavedNumber++;
		competitorScanSuccessNumIncreaseOne(currentRootPath);
	}

	/**
	 * The result codes come from CommonServiceUtil.scanFile: 1 means the song was registered, 2
	 * raises the filtered count, anything else is a failure. Exceptions are logged and count as
	 * failure.
	 */
	private boolean processAndioInfo(String path,
									 boolean isLengthlimite, boolean isFilter, boolean addnew) {
		try {
			// The path is recorded before isFailed is consulted, so the check sees whatever state
			// that record leaves; only a path not reported as failed is parsed.
			mScanPathRecorder.recordFailedPath(path);

			if (!mScanPathRecorder.isFailed(path)) {
				int resultint = CommonServiceUtil.scanFile(path, isLengthlimite, isFilter, addnew, isUserAdd);
				if (resultint == 1) {
					return true;
				} else if (resultint == 2){
					filterSongNumber++;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public static void setupLocalMarkByNetSong(List<KGSong> songs) {
		setupLocalMarkByNetSong(songs, true);
	}

	/**
	 * A song is local if any file with its hash qualifies; otherwise files with the same display
	 * name are tried. The downloaded flag and state code are then written on each non-null song.
	 */
	public static void setupLocalMarkByNetSong(List<KGSong> songs, boolean isIgnoreCache) {

		for (int i = 0; i < songs.size(); i++) {
			KGSong song = songs.get(i);
			if (song != null) {
                boolean isExist = false;
                if (isIgnoreCache) {
                    isExist = isMusicLocal(song.toMusic());
                } else {
                    isExist = isMusicLocalOrCached(song.toMusic());
                }
				if (!isExist) {
					//查询hash不存在则去查询歌曲名
					List<KGFile> mlist = FileDao.getByMusicName(song.getDisplayName());
					// isIgnoreCache picks the strict check (isFileLocal) or the wider one that
					// also accepts cached or listened copies.
					if (mlist != null) {
						for (KGFile mfile : mlist) {
                            if (isIgnoreCache) {
                                isExist = isFileLocal(mfile);
                            } else {
                                isExist = isFileLocalOrCached(mfile);
                            }

							if (isExist) {
								break;
							}
						}
					}
				}
				if (isExist) {
					song.setDownloaded(true);
					song.setDownloadState(2);
				} else {
					song.setDownloaded(false);
					song.setDownloadState(0);
				}
			}
		}
	}

	/**
	 * Same flow as setupLocalMarkByNetSong for SongHolder items, except that the name fallback
	 * always uses the strict isFileLocal.
	 */
	public static void setupLocalMarkBySearchVersionNetSong(List<SongHolder> songs, boolean isIgnoreCache) {

		for (int i = 0; i < songs.size(); i++) {
			KGSong song = songs.get(i).getSong();
			if (song != null) {
				boolean isExist = false;
				if (isIgnoreCache) {
					isExist = isMusicLocal(song.toMusic());
				} else {
					isExist = isMusicLocalOrCached(song.toMusic());
				}
				if (!isExist) {
					//查询hash不存在则去查询歌曲名
					List<KGFile> mlist = FileDao.getByMusicName(song.getDisplayName());
					if (mlist != null) {
						for (KGFile mfile : mlist) {
							isExist = isFileLocal(mfile);
							if (isExist) {
								break;
							}
						}
					}
				}
				if (isExist) {
					song.setDownloaded(true);
					song.setDownloadState(2);
				} else {
					song.setDownloaded(false);
					song.setDownloadState(0);
				}
			}
		}
	}

    /**
     * The hash check accepts cached copies, while the display-name fallback accepts only strictly
     * local files.
     */
    public static void setupLocalMarkByLyricSearchResult(List<Song4LyricSearch> songs) {
        for (KGSong song : songs) {
            boolean isExist = isMusicLocalOrCached(song.toMusic());
            if (!isExist) {
                //查询hash不存在则去查询歌曲名
                List<KGFile> mlist = FileDao.getByMusicName(song.getDisplayName());
                if (mlist != null) {
                    for (KGFile mfile : mlist) {
                        isExist = isFileLocal(mfile);
                        if (isExist) {
                            break;
                        }
                    }
                }
            }

            if (isExist) {
                song.setDownloaded(true);
                song.setDownloadState(2);
            } else {
                song.setDownloaded(false);
                song.setDownloadState(0);
            }
        }
    }

	/**
	 * Sets only the downloaded flag, using strict checks, and returns the same list instance.
	 */
	public static List<KGSong> computeDownloadSongs(List<KGSong> songs){

		for (KGSong song : songs) {
			boolean isExist = isMusicLocal(song.toMusic());
			if (!isExist) {
				//查询hash不存在则去查询歌曲名
				List<KGFile> mlist = FileDao.getByMusicName(song.getDisplayName());
				if (mlist != null) {
					for (KGFile mfile : mlist) {
						isExist = isFileLocal(mfile);
						if (isExist) {
							break;
						}
					}
				}
			}
			song.setDownloaded(isExist);
		}

		return songs;
	}

	public static void setupLocalMark(List<KGMusicForUI> musics) {
		setupLocalMark(musics, -1);
	}
    public static void setupLocalMark(List<KGMusicForUI> musics, int playlistId) {
        setupLocalMark(musics, playlistId, true);
    }

	/**
	 * 批量setupLocalMark
	 */
	public static void setupLocalMark(List<KGMusicForUI> musics, int playlistId, boolean isIgnoreCache) {
		// Exits without touching any item when AudioIdentifySwitch is enabled.
		if (musics == null) {
			return;
		}
		if (AudioIdentifySwitch.isEnabled()) {
			return;
		}
        try {
			// Every hash is gathered first so one getByMusicHashes query serves the whole list
			// instead of one query per song.
			List<String> musicHashList = new ArrayList<String>();
			for (int i = 0; i < musics.size(); i++) {
				KGMusicForUI music = musics.get(i);
				if (music != null && !TextUtils.isEmpty(music.getHash())) {
					musicHashList.add(music.getHash());
				}
			}
			Map<String, List<KGFile>> lists = FileDao.getByMusicHashes(musicHashList);
			List<KGMusicForUI> unfinished = new ArrayList<KGMusicForUI>();
			List<Long> filesId = new ArrayList<Long>();
			KGFile minfo = null;
			List<KGMusicForUI> musicsList = new ArrayList<KGMusicForUI>();
			if (lists != null) {
				// For each song, the highest-quality local file with its hash is chosen; with
				// local files of quality 1 and 3 the quality-3 file wins. Songs with no match go
				// to unfinished for the name pass. If the hash query returns null, this pass and
				// unfinished stay empty.
				for (int i = 0; i < musics.size(); i++) {
					KGMusicForUI music = musics.get(i);
					String hash = music != null ? music.getHash() : null;
					minfo = null;
					if (lists != null && !TextUtils.isEmpty(hash)) {
						List<KGFile> mlist = lists.get(hash);
						if (mlist != null) {
                            boolean isExist = false;
							for (KGFile mfile : mlist) {
                                if (isIgnoreCache) {
                                    isExist = isFileLocal(mfile);
                                } else {
                                    isExist = isFileLocalOrCached(mfile);
                                }
								if (isExist) {
									if (minfo == null) {
										minfo =  mfile;
									} else {
										// Ties keep the earlier file, since only a strictly higher
										// quality replaces it.
										if (minfo.getQuality() < mfile.getQuality()) {
											minfo =  mfile;
										}
									}
								}
							}
						}
					}
					if (minfo == null) {
						unfinished.add(music);
					}
					updateKGMusicForUILocalFields(music, minfo, playlistId);
					if(music != null && playlistId > 0){
						filesId.add(music.getSongId());
						musicsList.add(music);
					}
				}
			}


			// Second pass: one query fetches files for all unfinished names, which are then shared
			// among the unfinished songs.
			List<String> filenames = new ArrayList<String>();
			for (KGMusicForUI u : unfinished) {
				filenames.add(u.getName());
			}
			List<KGFile> files = FileDao.getByMusicNames(filenames);
			if (files != null && files.size() != 0) {
				for (KGMusicForUI music : unfinished) {
					minfo = null;
					String name = music.getName();
					List<KGFile> temps = new ArrayList<KGFile>();
					// A file whose name equals the song name, or whose path contains it, moves
					// from the shared pool to this song, so one file can serve at most one song;
					// earlier songs in the list claim files first.
					Iterator<KGFile> iter = files.iterator();
					while (iter.hasNext()) {
						KGFile file = iter.next();
						if (file != null
								&& (name.equals(file.getName()) || (null != file.getPath() && file.getPath()
								.contains(name)))) {
							temps.add(file);
							iter.remove();
						}
					}
					boolean islocal = false;
					if (temps != null) {
						for (KGFile f : temps) {
                            if (isIgnoreCache) {
                                islocal = isFileLocal(f);
                            } else {
                                islocal = isFileLocalOrCached(f);
                            }
							if (islocal) {
								// An exact name match wins at once; otherwise the highest-quality
								// local candidate is kept.
								if(f.getName() != null && f.getName().equals(music.getName())){
									minfo = f;
									break;
								} else{
									if (minfo == null) {
										minfo = f;
									} else {
										if (minfo.getQuality() < f.getQuality()) {
											minfo = f;
										}
									}
								}
							}
						}
					}
					updateKGMusicForUILocalFields(music, minfo, playlistId);
					if(music != null && playlistId > 0){
						filesId.add(music.getSongId());
						musicsList.add(music);
					}
				}
			}

			// For playlist calls, unfinished songs get the playlist's stored local flag by song
			// id. The id may already have been replaced by the matched file's song id in the
			// second pass.
			Map<Integer,Integer> islocals = PlaylistSongDao.getIsLocalMap(filesId, playlistId);
			for(int i=0;i < unfinished.size();i++){
				KGMusicForUI music = unfinished.get(i);
				for(int j=0; j < filesId.size();j++){
					Long mId = filesId.get(j);
					Integer localFlag = islocals.get(mId.intValue());
					if(mId.longValue() == music.getSongId() && islocals.size() > j && localFlag != null){
						music.setLocalFlag(localFlag);
					}
				}
			}
        } catch (Exception e){
            e.printStackTrace();
        }

	}

    /**
     * A matched file copies its id, extension, path and quality onto the song and marks status 1;
     * no match sets status 0 and leaves the other fields unchanged.
     */
    private static void updateKGMusicForUILocalFields(KGMusicForUI musicForUI, KGFile minfo, int playlistId) {
        if (musicForUI == null) {
            return;
        }
        if (minfo != null) {
            musicForUI.setSongId(minfo.getSongId());
            musicForUI.setExtName(minfo.getExtName());
            musicForUI.setLocalFilePath(minfo.getPath());
            musicForUI.setDownloadStatus(1);
            musicForUI.setQuality(minfo.getQuality());
        } else {
            musicForUI.setDownloadStatus(0);
        }
    }

    /**
     * A file must pass isFileLocal and also have a valid path; an empty name gives false without a
     * query.
     */
    public static boolean isFileLocalByMusicNameAndQuality(String name, int quality) {
		boolean isExist = false;
		if (TextUtils.isEmpty(name)) {
			return isExist;
		}
		List<KGFile> listlike = FileDao.getByMusicNameAndQuality(name, quality);
		if (listlike != null) {
			for (KGFile f : listlike) {
				if (isFileLocal(f)) {
					if (FileUtils.isValidFilePath(f.getPath())) {
						isExist = true;
					} else {
						// A file that passed isFileLocal but has an invalid path is cached as
						// absent, so later isFileLocal calls return false without a query.
						FileStateCache.putExistState(f.getFileKey(), false);
						isExist = false;
					}
					if (isExist) {
						break;
					}
				}
			}
		}
		DebugLog.logInfoAll("BLUE", "isFileLocalByMusicNameAndQuality " + name + ": " + isExist);
		return isExist;
	}

	/**
	 * Returns the highest-quality file for the hash that passes isFileLocal, or null when the hash
	 * is empty or no file qualifies.
	 */
	public static KGFile getBestLocalFileNotCahced(String musicHash) {
		if (TextUtils.isEmpty(musicHash)) {
			return null;
		}

		KGFile file = null;
		boolean isExist = false;

		List<KGFile> mlist = FileServiceFacade.getFilesByHash(musicHash);
		if (mlist != null) {
			for (KGFile mfile : mlist) {
				isExist = isFileLocal(mfile);
				if (isExist) {
					if (file == null) {
						file = mfile;
					} else {
						if (file.getQuality() < mfile.getQuality()) {
							file = mfile;
						}
					}
				}
			}
		}

		return file;
	}

	public static boolean isMusicLocal(KGMusic music) {
		if (music == null) {
			return false;
		}
		// With AudioIdentifySwitch enabled, every song counts as not local.
		if (AudioIdentifySwitch.isEnabled()) {
			return false;
		}
		boolean isExist = false;
		if (music != null && !TextUtils.isEmpty(music.getHash())) {
			List<KGFile> mlist = FileServiceFacade.getFilesByHash(music.getHash());
			if (mlist != null) {
				for (KGFile mfile : mlist) {
					isExist = isFileLocal(mfile);
					if (isExist) {
						break;
					}
				}
			}
		}
		return isExist;
	}

	/**
	 * Like isMusicLocal but using isFileLocalOrCached, so cached and listened copies also count.
	 */
	public static boolean isMusicLocalOrCached(KGMusic music) {
		if (music == null) {
			return false;
		}
		if (AudioIdentifySwitch.isEnabled()) {
			return false;
		}
		boolean isExist = false;
		if (music != null && !TextUtils.isEmpty(music.getHash())) {
			List<KGFile> mlist = FileServiceFacade.getFilesByHash(music.getHash());
			if (mlist != null) {
				for (KGFile mfile : mlist) {
					isExist = isFileLocalOrCached(mfile);
					if (isExist) {
						break;
					}
				}
			}
		}
		return isExist;
	}
	
	/**
	 * 检测kugoufile一系列状态
	 */
	public static void setupLocalMarkFile(List<KGFileForUI> kgfiles) {
		// Uses the wider cached check for every item; status 1 means present and 0 means absent.
		for (int i = 0; i < kgfiles.size(); i++) {
			KGFileForUI songinfo = kgfiles.get(i);
			boolean isExist = isFileLocalOrCached(songinfo);
			if (isExist) {
				songinfo.setDownloadStatus(1);
			} else {
				songinfo.setDownloadStatus(0);
			}
		}
	}

	/**
	 * 检测kugoufile一系列状态
	 * 
	 * @param isUseCache 最近播放/网络歌单
	 */
	public static void setupLocalMarkFile(List<KGFileForUI> kgfiles, boolean isUseCache) {
		// With isUseCache, presence is decided across all files sharing the song's hash instead of
		// just this file record; without a music object it falls back to the record itself.
		boolean isExist = false;
		for (int i = 0; i < kgfiles.size(); i++) {
			KGFileForUI songinfo = kgfiles.get(i);
			if (isUseCache) {
				if (songinfo != null && songinfo.getMusic() != null) {
					List<KGFile> list = FileServiceFacade.getFilesByHash(songinfo.getMusic().getHash());
					isExist = isFileLocalOrCached(list);
				} else {
					isExist = isFileLocalOrCached(songinfo);
				}
			} else {
				isExist = isFileLocalOrCached(songinfo);
			}
			if (isExist) {
				songinfo.setDownloadStatus(1);
			} else {
				songinfo.setDownloadStatus(0);
			}
		}
    }

	/**
	 * Returns true at the first file that qualifies and whose path exists. A file that qualifies
	 * but has no file on disk is skipped, and false is returned if none pass. An empty or null
	 * list gives false.
	 */
	public static boolean isFileLocalOrCached(List<KGFile> files) {
		boolean isExist = false;
		if (files != null && files.size() > 0) {
			for (KGFile file : files) {
				if (file != null && !TextUtils.isEmpty(file.getFileKey())) {
					KGFileDownloadInfo info = FileServiceFacade.getDownloadInfoByKey(file.getFileKey());
					if (info == null) {
						List<FileHolder> holderlist = FileHolderDao.getByFileId(file.getFileId());
						if (holderlist != null && holderlist.size() > 0) {
							for (FileHolder holder : holderlist) {
								if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
									isExist = true;
									break;
								}
							}
						}
					} else if (info.getDownloadType() == 1) {
						isExist = isDownloadedFileDownloadOrOfflineOrCached(file);
					}
					if (isExist) {
						String filePath = file.getPath();
						File musicFile = new PathFile(filePath);
						if (musicFile != null && musicFile.exists()) {
							return isExist;
						}
						isExist = false;
					}
				}
			}
		} else {
			return false;
		}
		return isExist;
	}

	/**
	 * Results are memoized by file key in FileStateCache and never expire here;
	 * clearFileNoExistSongs removes entries and isFileLocalByMusicNameAndQuality overwrites them.
	 * A file counts only if its record is local, or is a download of type 1 held offline or
	 * locally, and its path exists.
	 */
	public static boolean isFileLocal(KGFile file) {
		boolean isExist = false;
		if (file == null || TextUtils.isEmpty(file.getFileKey())) {
			isExist = false;
		} else {
			if(FileStateCache.existStates.containsKey(file.getFileKey())) {
				isExist = FileStateCache.existStates.get(file.getFileKey());
			} else {
				KGFileDownloadInfo info = FileServiceFacade.getDownloadInfoByKey(file.getFileKey());
				// With no download record, only a holder of the local type makes the file count.
				if (info == null) {
					List<FileHolder> holderlist = null;

					try {
						holderlist = FileHolderDao.getByFileId(file.getFileId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (holderlist != null && holderlist.size() > 0) {
						for (FileHolder holder : holderlist) {
							if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
								isExist = true;
							}
						}
					}
				} else if (info.getDownloadType() == 1) {
					isExist = isDownloadedFileDownloadOrOffline(file);
				}

				// Record checks alone are not enough: a missing or empty path forces false.
				if (isExist) {
					String filePath = file.getPath();
					File musicFile = null;
					if (!TextUtils.isEmpty(filePath)) {
						musicFile = new PathFile(filePath);
					}
					if (musicFile != null && musicFile.exists()) {
						isExist = true;
					} else {
						isExist = false;
					}
				}
				// Negative results are cached too, so a file added later stays absent until its
				// cache entry is removed.
				FileStateCache.putExistState(file.getFileKey(), isExist);
			}
		}
		return isExist;
	}

	/**
	 * Not memoized, and an empty path fails at once. Download records of type 1 use the wider
	 * holder mask that also accepts listened and ext holders.
	 */
	public static boolean isFileLocalOrCached(KGFile file) {
		boolean isExist = false;
		if (file == null || TextUtils.isEmpty(file.getFileKey()) || TextUtils.isEmpty(file.getPath())) {
			isExist = false;
		} else {
			KGFileDownloadInfo info = FileServiceFacade.getDownloadInfoByKey(file.getFileKey());
			if (info == null) {
				List<FileHolder> holderlist = FileHolderDao.getByFileId(file.getFileId());
				if (holderlist != null && holderlist.size() > 0) {
					for (FileHolder holder : holderlist) {
						if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
							isExist = true;
						}
					}
				}
			} else if (info.getDownloadType() == 1) {
				isExist = isDownloadedFileDownloadOrOfflineOrCached(file);
			}

			if (isExist) {
				String filePath = file.getPath();
				File musicFile = new PathFile(filePath);
				if (musicFile != null && musicFile.exists()) {
					isExist = true;
				} else {
					isExist = false;
				}
			}
		}
		return isExist;
	}

	/**
	 * Returns the first existing path among files sharing the hash, skipping super-quality files;
	 * null when no hash or no file qualifies.
	 */
	public static String getLocalOrCachedFilepath(KGFile file) {
		String filepath = null;
		if (file != null && !TextUtils.isEmpty(file.getMusicHash())) {
			List<KGFile> files = FileServiceFacade.getFilesByHash(file.getMusicHash());
			if (files != null) {
				for(KGFile f : files){
					if(FileUtils.pathExists(f.getPath()) && f.getQuality() != SongQuality.QUALITY_SUPER.getValue()){
						filepath = f.getPath();
						break;
					}
				}
			}
		}
		return filepath;
	}

	public static boolean isDownloadedFileDownloadOrOffline(KGFile kgFile) {
		return isDownloadedFileDownloadOrOffline(kgFile.getMusicHash(), kgFile.getQuality());
	}

	/**
	 * All holder types for the hash and quality are OR-ed together, so any offline or local holder
	 * makes this true; a hash whose only holder is of the listen type fails here but passes the
	 * OrCached variant. A null holder list gives false.
	 */
	public static boolean isDownloadedFileDownloadOrOffline(String musicHash, int quality) {
		boolean reuslt = false;
		int holderType = 0;
        List<FileHolder> holderList = FileServiceFacade.getHoldersByHash(musicHash, quality);
		if (holderList == null) {
			DebugLog.logInfoAll("setupLocalMark", "holderList is null");
		}
		else {
			for (FileHolder holder : holderList) {
				holderType |= holder.getHolderType();
			}
			int flag = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode() | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode();
			if ((holderType & flag) != 0) {
				reuslt = true;
			}
		}
		return reuslt;
	}

	public static boolean isDownloadedFileDownloadOrOfflineOrCached(KGFile kgFile) {
		return isDownloadedFileDownloadOrOfflineOrCached(kgFile.getMusicHash(), kgFile.getQuality());
	}

	/**
	 * Same bitmask test with a wider mask that also accepts listen and music-ext holders.
	 */
	public static boolean isDownloadedFileDownloadOrOfflineOrCached(String musicHash, int quality) {
		boolean reuslt = false;
		int holderType = 0;
		List<FileHolder> holderList = FileServiceFacade.getHoldersByHash(musicHash, quality);
		if (holderList == null) {
			DebugLog.logInfoAll("setupLocalMark", "holderList is null");
		}
		else {
			for (FileHolder holder : holderList) {
				holderType |= holder.getHolderType();
			}
			int flag = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode()
					| FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()
					| FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode()
					| FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getCode();
			if ((holderType & flag) != 0) {
				reuslt = true;
			}
		}
		return reuslt;
	}

	private int filterSongNumber;

	public int getFilterSongNumber() {
		return filterSongNumber;
	}

	public void setFilterSongNumber(int filterSongNumber) {
		this.filterSongNumber = filterSongNumber;
	}

	/**
	 * Competitor folders excluded from the media pass and scanned first in onScanAll; replaced by
	 * reference through setCompetitorPathsArray.
	 */
	private ArrayList<String> competitorPathsArray = new ArrayList<String>();

	/**
	 * Resets the per-path success counters to zero for exactly these paths;
	 * competitorScanSuccessNumIncreaseOne only increments keys created here.
	 */
	public void setCompetitorPathsArray(ArrayList<String> competitorPathsArray) {
		this.competitorPathsArray = competitorPathsArray;
		competitorScanSuccessNum.clear();
		for (String path : competitorPathsArray) {
			competitorScanSuccessNum.put(path, 0);
		}
	}

	/**
	 * Success counts per competitor path, keyed by the exact string given to
	 * setCompetitorPathsArray.
	 */
	private final HashMap<String, Integer> competitorScanSuccessNum = new HashMap<String, Integer>();

	public Map<String, String> getCompetitorPathsMapFromConfig() {
		String competitorKVConfig = ConfigManager.getInstance().getString(ConfigKeys.SCAN_COMPETITOR_PATHS).trim();
		return getCompetitorPathsMapFromString(competitorKVConfig);
	}

	/**
	 * Auto scans use the regular competitor list with the auto-scan list appended after ";", so
	 * both are parsed in one pass.
	 */
	public Map<String, String> getAutoScanCompetitorPathsMapFromConfig() {
		String competitorKVConfig = ConfigManager.getInstance().getString(ConfigKeys.SCAN_COMPETITOR_PATHS).trim();
		String autoscan = ConfigManager.getInstance().getString(ConfigKeys.AUTO_SCAN_COMPETITOR_PATHS).trim();
		if (!TextUtils.isEmpty(autoscan)) {
			competitorKVConfig += ";" + autoscan;
		}
		return getCompetitorPathsMapFromString(competitorKVConfig);
	}

	/**
	 * The format is "name:relativePath" entries joined by ";". Each entry with exactly one ":" is
	 * joined to every external mount root from group 1, with "//" collapsed; for example mount
	 * "/storage/sd1/" plus "/music/" gives key "/storage/sd1/music/" with value "name". Empty
	 * input gives an empty map and errors are logged.
	 */
	public Map<String, String> getCompetitorPathsMapFromString(String competitorKVConfig) {
		Map<String, String> mCompetitorPathsMap = new HashMap<String, String>();
		HashSet<String> mRepeatMounts = ExternalStorageScanner.getMountGroups().get(1);//外置卡路径
		String tempPath;
		try {
			if (!TextUtils.isEmpty(competitorKVConfig)) {
				String[] competitorKV = competitorKVConfig.split(";");
				mCompetitorPathsMap.clear();
				for (String contentKV : competitorKV) {
					String[] kv = contentKV.split(":");
					if (kv.length == 2) {
						for (String mounts : mRepeatMounts) {
							// The result map is keyed by full path, so entries from different
							// names that resolve to the same path keep the later name.
							tempPath = mounts.concat(kv[1]).replaceAll("//", "/");
							mCompetitorPathsMap.put(tempPath, kv[0]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCompetitorPathsMap;
	}

	/**
	 * Paths not registered through setCompetitorPathsArray, including the "" used outside
	 * competitor scans, are ignored.
	 */
	private void competitorScanSuccessNumIncreaseOne(String path) {
		DebugLog.logInfoAll("jbt", "扫描成功歌曲数自增：" + "--" + path);
		if (competitorScanSuccessNum.containsKey(path)) {
			int success = competitorScanSuccessNum.get(path);
			competitorScanSuccessNum.put(path, success + 1);
		}
	}

	public int getScanSuccessNumberByPath(String path) {
		if (competitorScanSuccessNum.containsKey(path)) {
			return competitorScanSuccessNum.get(path);
		} else {
			return 0;
		}
	}

	/**
	 * Runs the download-folder repair before pruning the filter paths.
	 */
	public static void scanUpdate(){
		checkDownloadDir();
		checkoutFilterPaths();
	}

	/**
	 * 更新的时候，过滤无效sd路径
	 */
	public static void checkoutFilterPaths(){
		// Drops excluded folders that are no longer under any current SD-card root and whose path
		// matches isKugouPath, then saves the rest.
		HashSet<String> filterPaths = MusicUtils.getExcludedPaths(KGCommonApplication.getAppContext());

		HashSet<String> deleteFilterPaths = new HashSet<String>();
		ArrayList<String> sdcardPaths = ExternalStorageScanner.getSdcardRoots();
		Iterator<String> it = filterPaths.iterator();
		String path;
		while(it.hasNext()){
			path = it.next();
			if(!isPathInStorages(path, sdcardPaths)  && isKugouPath(path)){
				deleteFilterPaths.add(path);
			}
		}

		filterPaths.removeAll(deleteFilterPaths);
		MusicUtils.saveFilterPaths(filterPaths);
	}

	/**
	 * Case-insensitive substring test against three fixed markers; empty or null input gives
	 * false.
	 */
	public static boolean isKugouPath (String path) {
		return !TextUtils.isEmpty(path) && (
				   path.toLowerCase().contains("kugou")
				|| path.toLowerCase().contains("kgmusic")
				|| path.toLowerCase().contains("酷狗音乐"));
	}

	/**
	 * Makes sure the saved download folder lies on mounted storage. On KitKat and later, until the
	 * detection flag reads "STATUS_CHECKED", a folder on a secondary card is moved under the app's
	 * Android/data folder, where the platform lets apps write on those cards.
	 */
	public static void checkDownloadDir() {
		DebugLog.logInfoAll("exit", "checkDownloadDir");
		ArrayList<String> mSdcardPaths = MusicUtils.getSdcardPaths();
		String defaultPath = PlayerPrefs.getInstance().getDownloadedFolder();
		// Index 0 is treated as primary storage; a folder there needs no change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !PlayerPrefs.getInstance().getDownloadedDirDetect().equals("STATUS_CHECKED")) {
			if (defaultPath.startsWith(mSdcardPaths.get(0))) {
				return;
			}
			// Only secondary cards from index 1 on are checked. A folder already under the app's
			// data folder returns at once, and the move happens only while the need-setting flag
			// is set, which is then cleared.
			for (int i=1; i<mSdcardPaths.size(); i++) {
				if (defaultPath.startsWith(mSdcardPaths.get(i) + "/Android/data/com.zaltatro.android")) {
					return;
				}
				if (defaultPath.startsWith(mSdcardPaths.get(i)) && PlayerPrefs.getInstance().isNeedSettingDownloadPath()) {
					PlayerPrefs.getInstance().setNeedSettingDownloadPath(false);
					PlayerPrefs.getInstance().setDownloadedFolder(mSdcardPaths.get(i) + "/Android/data/com.zaltatro.android" + "/kgshiqu/download");
					return;
				}
			}
		}

		// The default folder is always accepted; any other folder must lie under a known storage
		// path or be moved off a duplicate mount.
		if (!defaultPath.equals(StoragePaths.ShiquDownloadDir)) {
			boolean legal = false;
			for (String storage : mSdcardPaths) {
				if (defaultPath.startsWith(storage)) {
					legal = true;
				}
			}
			if (!legal) {
				HashSet<String> mRepeatPath = ExternalStorageScanner.getMountGroups().get(0);
				for (String repeat : mRepeatPath) {
					if (defaultPath.startsWith(repeat)) {
						for (String storage : mSdcardPaths) {
							File file = new PathFile(storage);
							File file2 = new PathFile(repeat);
							if (file != null && file2 != null && file.exists() && file2.exists()) {
								StatFs statFs1 = new StatFs(storage);
								StatFs statFs2 = new StatFs(repeat);
								// Equal block sizes are taken to mean that the duplicate mount and
								// the storage path point at the same volume; only then is the
								// prefix swapped.
								if (statFs1.getBlockSize() == statFs2.getBlockSize()) {
									if (File.separatorChar == repeat.charAt(repeat.length() - 1)) {
										repeat = repeat.substring(0, repeat.length() - 1);
									}
									if (File.separatorChar == storage.charAt(storage.length() - 1)) {
										storage = storage.substring(0, storage.length() - 1);
									}
									// Trailing separators were trimmed so the prefix swap keeps
									// one "/"; for example "/mnt/sdcard/music" with repeat
									// "/mnt/sdcard" and storage "/storage/emulated/0" becomes
									// "/storage/emulated/0/music".
									String newPath = defaultPath.replace(repeat, storage);
									File newFile = new PathFile(newPath);
									if (newFile.exists() && newFile.isDirectory()) {
										PlayerPrefs.getInstance().setDownloadedFolder(newPath);
										legal = true;
										continue;
									} else {
										if (newFile.mkdirs()) {
											PlayerPrefs.getInstance().setDownloadedFolder(newPath);
											legal = true;
										}
									}
								}
							}
						}
					}
				}
			}
			// If no remapping worked, the folder falls back to the default download folder.
			if (!legal) {
				PlayerPrefs.getInstance().setDownloadedFolder(StoragePaths.ShiquDownloadDir);
			}
		}
	}

	/**
	 * Process-wide caches keyed by file key in thread-safe maps; empty keys are never stored.
	 */
	public static class FileStateCache {

		private static ConcurrentHashMap<String, Boolean> existStates = new ConcurrentHashMap<String, Boolean>();
		private static ConcurrentHashMap<String, Integer> fileTypes = new ConcurrentHashMap<String, Integer>();

		public static void putExistState(String fileKey, boolean exist) {
			if (!TextUtils.isEmpty(fileKey)) {
				existStates.put(fileKey, exist);
			}
		}
		public static void removeExistState(String fileKey) {
			if (fileKey != null) {
				existStates.remove(fileKey);
			}
		}

		/**
		 * Stores a file type per key in fileTypes; nothing in this class reads it.
		 */
		public static void putFileType(String fileKey, int fileType) {
			if (!TextUtils.isEmpty(fileKey)) {
				fileTypes.put(fileKey, fileType);
			}
		}

	}
}
