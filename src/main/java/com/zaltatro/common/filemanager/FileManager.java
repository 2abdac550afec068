/*
 * Keeps file records, holder bindings and download jobs for cached and downloaded files in step
 * with each other. Each request first finds or creates the file row through FileManagerFacade and
 * the DAOs. It then builds or moves the file's path with the shared DirectoryManager and queues a
 * job on the shared DownloadManager. Deletion works per holder, and a file's row and disk data go
 * only once no holder type is left for it. The singleton's constructor starts the thread whose
 * looper drives the download manager, and several paths send diagnostic reports through
 * StatisticsSender.
 */
package com.zaltatro.common.filemanager;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileDownloadDao;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.filemanager.task.DownloadManager;
import com.zaltatro.common.filemanager.task.FileDownloadTask;
import com.zaltatro.common.filemanager.task.TrackerManager;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.upload.AbstractExceptionRequest;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();

	/**
	 * Created on the first getInstance call and returned by later calls, so the constructor's
	 * HandlerThread is started once per created instance.
	 */
	private static FileManager sInstance;
	/**
	 * Builds holder-specific paths and moves files between holder directories. The constructor
	 * also hands it to the download manager, so both share one directory setup.
	 */
	private DirectoryManager cacheManager;
	/**
	 * Shared DownloadManager singleton. Every job, queue, listener and cleanup call in this class
	 * goes through it.
	 */
	private DownloadManager downloadService;

	/**
	 * On each global environment change, re-reads the account and pushes user id, VIP type and
	 * token to the download manager through setUserInfo.
	 */
	private GlobalVariableManager.ChangeListener environmentListener = new GlobalVariableManager.ChangeListener() {
		@Override
		public void onChanged() {
			UserToken account = UserSettings.getUserAccountEntity();
			setUserInfo(account.userId, UserSettings.getVipType(), account.token);
		}
	};

	private FileManager() {
		// The thread must be started before its looper is read for initHandler, because
		// HandlerThread.getLooper returns null for a thread that is not alive.
		final HandlerThread downloadThread = new HandlerThread("filemanager");
		downloadThread.start();
		cacheManager = new DirectoryManager();
		// Path changes from the directory manager are forwarded to onPathChanged, which only sends
		// a statistics report for some suffixes.
		cacheManager.setPathListener(new DirectoryManager.PathChangeListener() {
			@Override
			public void onPathChanged(String newPath, String oldPath) {
				FileManager.this.onPathChanged(newPath, oldPath);
			}
		});
		downloadService = DownloadManager.getInstance();
		GlobalVariableManager.getInstance().addListener(environmentListener);

		downloadService.initHandler(downloadThread.getLooper());

		downloadService.setDicMgr(cacheManager);

		// Field initializers run before the constructor body, so downloadListener is already set
		// here even though it is declared lower in the class.
		downloadService.setDownloadCallback(downloadListener);
	}

	public static FileManager getInstance() {
		if (sInstance == null) {
			sInstance = new FileManager();
		}
		return sInstance;
	}

	public void setUserInfo(int userID, int vipType, String token) {
		this.downloadService.setUserInfo(userID, vipType, token);
	}

	/**
	 * Returns false for an empty key or a key with no record. Otherwise the answer comes from
	 * DirectoryManager's on-disk check of the found record.
	 */
	public boolean isFileExists(String fileKey) {
		if (TextUtils.isEmpty(fileKey))
			return false;
		KGFile mFile = FileManagerFacade.findFileByKey(fileKey);
		if (mFile != null) {
			return DirectoryManager.fileExists(mFile);
		}
		return false;
	}

	public long insertFile(String filepath, String name, int quality, int bitrate, long duration, String pinyinName,
			String pinyinNameSimple, String digitName, String digitNameSimple, long filesize, String mimetype,
			String singer, String trackName) {
		return FileManagerFacade.insertFile(filepath, name, quality, bitrate, duration, pinyinName, pinyinNameSimple,
				digitName, digitNameSimple, filesize, mimetype, singer, trackName);
	}

	/**
	 * An empty hash returns null without querying. Otherwise the lookup matches both hash and
	 * quality.
	 */
	public KGFile getFile(String musichash, int quality) {
		if (TextUtils.isEmpty(musichash)) {
			return null;
		}
		return FileManagerFacade.findFileByHash(musichash, quality);
	}

	public List<KGFile> getFilesByHash(String musichash) {
		if (TextUtils.isEmpty(musichash)) {
			return null;
		}
		return FileManagerFacade.findFilesByHash(musichash);
	}

	public List<KGFileDownloadInfo> getDownloadInfosByHolder(int holder) {
		return FileManagerFacade.getDownloadInfosByHolderType(holder);
	}

	/**
	 * Resolves the key to a file row and then reads its download row by file id. It returns null
	 * for an empty key, an unknown key, or a row judged stale by the check below.
	 */
	public KGFileDownloadInfo getDownloadInfo(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		KGFile file = findFileByKey(key);
		if (file == null) {
			return null;
		}

		KGFileDownloadInfo downloadInfo = FileDownloadDao.getByFileId(file.getFileId());
		if (downloadInfo != null) {
			// Because the first test already requires the final file to be missing, a row is
			// dropped only when neither the final file nor the download file exists and its state
			// is not 0. A missing file with state 0 is still returned.
			if (!DirectoryManager.fileExists(file)
					&& !DirectoryManager.downloadFileExists(downloadInfo)
					&& (DirectoryManager.fileExists(file) || downloadInfo.getState() != 0)) {
				downloadInfo = null;
			}
		}
		return downloadInfo;
	}

	/**
	 * Maps each quality to its download info, but only where the cache path exists on disk. Null
	 * input or a null file list gives null, and no match gives an empty map. Infos are looked up
	 * by hash and quality rather than by file id, so the holder only limits which qualities are
	 * checked. Two files with the same quality leave the later one in the map.
	 */
	public Map<SongQuality, KGFileDownloadInfo> getDownloadInfoMap(String musicHash, FileHolder holder) {
		if (musicHash == null || holder == null) {
			return null;
		}

		Map<SongQuality, KGFileDownloadInfo> downloadInfoMap = new HashMap<SongQuality, KGFileDownloadInfo>();
		List<KGFile> files = FileManagerFacade.findFilesByHashAndHolderType(musicHash, holder.getHolderType());

		if (files == null) {
			return null;
		} else {
			for (KGFile file : files) {
				KGFileDownloadInfo downloadInfo = FileManagerFacade
						.getDownloadInfoByHash(musicHash, file.getQuality());

				if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getCachePath())) {
					File musicFile = new PathFile(downloadInfo.getCachePath());

					if (musicFile != null && musicFile.exists()) {
						downloadInfoMap.put(SongQuality.fromValue(file.getQuality()), downloadInfo);
					}
				}
			}
			return downloadInfoMap;
		}
	}

	public KGFile getFileByKey(String key) {
		return FileManagerFacade.findFileByKey(key);
	}

	/**
	 * Not a temp job and never stops other jobs. When immediately is set, the job is only
	 * scheduled.
	 */
	public KGDownloadJob addDownload(KGFile fileInfo, FileHolder holder, boolean immediately) {
		return createDownloadJob(fileInfo, holder, immediately, false, false);
	}

	/**
	 * Counts only jobs with a positive id. Example: three files, where one is already complete and
	 * moved (job id 0) and one fails validation (null job), give a count of 1.
	 */
	public int addDownloads(KGFile[] fileInfos, FileHolder holder, boolean immediately) {
		int count = 0;
		for (int i = 0; i < fileInfos.length; i++) {
			KGDownloadJob job = createDownloadJob(fileInfos[i], holder, immediately, false, false);
			if (job != null && job.getJobId() > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Batch form of createDownloadJob. It checks each input and splits it into existing rows and
	 * new rows by file key, reconciles the existing rows, and builds paths for the new ones. New
	 * rows are then inserted in bulk with their download infos and holder bindings, and every
	 * input index is passed to addJob unless it was just completed and moved. The returned ids are
	 * parallel to fileInfos, with 0 where no job was added.
	 */
	public long[] addDownloadFiles(KGFile[] fileInfos, FileHolder holder, boolean downloadNow) {
		long[] jobids;
		boolean isShortName = this.isShortName();
		// The maps are keyed by file key, so duplicate keys in the input collapse and the later
		// entry wins. They hold rows already in the database, new rows to insert, complete files
		// moved now, complete files kept as cached because downloadNow is false, files that gained
		// this holder here, and download infos read before any change, for reports.
		HashMap<String, KGFile> existKGFile = new HashMap<String, KGFile>();
		HashMap<String, KGFile> insertKGFile = new HashMap<String, KGFile>();
		HashMap<String, KGFile> downloadedKGFile = new HashMap<String, KGFile>();
		HashMap<String, KGFile> cachedKGFile = new HashMap<String, KGFile>();
		HashMap<String, KGFile> newHolderFile = new HashMap<String, KGFile>();
		HashMap<String, KGFileDownloadInfo> downloadingFile = new HashMap<String, KGFileDownloadInfo>();
		int i;
		// With a music hash, file class 1 needs both hashes to be 32 characters and a quality
		// other than NONE, and classes 8 and 10 need a 32-character file hash. Without a music
		// hash the entry needs a url or a file key. Entries failing these checks skip the database
		// steps.
		for (i = 0; i < fileInfos.length; i++) {
			if (!TextUtils.isEmpty(fileInfos[i].getMusicHash())) {
				KGFile musicInfo = fileInfos[i];
				if (musicInfo.getFileClass() == 1) {
					if (!isValidHash(musicInfo.getMusicHash())
							|| !isValidHash(musicInfo.getFileHash())
							|| musicInfo.getQuality() == SongQuality.QUALITY_NONE.getValue()) {
						continue;
					}
				} else if (musicInfo.getFileClass() == 8
						|| musicInfo.getFileClass() == 10) {
					if (!isValidHash(musicInfo.getFileHash())) {
						continue;
					}
				}
			} else {
				KGFile thirdInfo = fileInfos[i];
				if (TextUtils.isEmpty(thirdInfo.getUrl()) && TextUtils.isEmpty(thirdInfo.getFileKey())) {
					continue;
				}
			}
			// For a known key the input entry takes the stored id and path. A stored path with an
			// excluded suffix is deleted from disk with its temp files and then cleared, so the
			// file is treated as having no path.
			KGFile tmpFile = FileDao.getByUserKey(fileInfos[i].getFileKey());
			if (tmpFile != null) {
				if (FileUtils.hasExcludedSuffix(tmpFile.getFilePath())) {
					new File(tmpFile.getFilePath()).delete();
					FileDownloadTask.deleteTempFiles(tmpFile.getFilePath());
					tmpFile.setFilePath("");
				}
				existKGFile.put(tmpFile.getFileKey(), tmpFile);
				fileInfos[i].setFileId(tmpFile.getFileId());
				fileInfos[i].setFilePath(tmpFile.getFilePath());
			} else {
				insertKGFile.put(fileInfos[i].getFileKey(), fileInfos[i]);
			}
		}

		for (Map.Entry<String, KGFile> entry : existKGFile.entrySet()) {
			KGFile mfile = entry.getValue();
			long fileId = mfile.getFileId();

			// Built for this holder up front and used whenever the file has to be downloaded again
			// into a fresh location.
			String tmpPath = cacheManager.buildMusicPath(holder.getHolderType(), mfile.getFileName(), mfile.getMusicHash(),
					mfile.getQuality(), mfile.getFileHash(), mfile.getExtName(), mfile.getUrl(),
					mfile.getFileClass(), isShortName);

			// holderTypes is read before saveFileHolder is called and stays null when the
			// holder was already present. notifyConvert then compares against the types read at
			// that point.
			List<FileHolderType> holderTypes = null;
			if (!FileManagerFacade.hasFileHolder(fileId, holder)) {
				holderTypes = FileManagerFacade.getHolderTypesById(fileId);
				FileManagerFacade.saveFileHolder(fileId, holder);
				// Marks the key so the download report later records isNewHolder as true.
				newHolderFile.put(mfile.getFileKey(), mfile);
			}

			if (!TextUtils.isEmpty(mfile.getFilePath())) {
				DebugLog.logDebug(TAG, "file find id:" + fileId + ", size:" + mfile.getFileSize());
				KGFileDownloadInfo info = FileManagerFacade.getDownloadInfoById(fileId);
				downloadingFile.put(mfile.getFileKey(), info);
				// Counted as complete only when the state is 1, the size is positive, the
				// downloaded size equals it, and the file on disk is non-empty.
				if (info != null && info.getState() == 1
						&& info.getFileSize() > 0
						&& info.getDownloadedSize() == info.getFileSize()
						&& FileUtils.getFileSize(mfile.getFilePath()) > 0) {
					// Without downloadNow the complete file stays where it is. It is flagged as
					// cached only after its job is added in the final loop.
					if (!downloadNow) {
						cachedKGFile.put(mfile.getFileKey(), mfile);
						continue;
					}
					downloadedKGFile.put(mfile.getFileKey(), mfile);
					String newName = mfile.getFileName();
					StringBuilder sb = new StringBuilder();
					DebugLog.logDebug(TAG, "file:" + newName + " is done,extname:" + mfile.getExtName());
					boolean moved = false;

					// Only a result of 1 counts as a move. The new path then comes back in sb and
					// is written to the file row, the download row and the entity.
					int m1 = cacheManager.moveFileToHolder(mfile.getFilePath(), newName, mfile.getExtName(), holder.getHolderType(), sb);
					if (m1 == 1) {
						FileManagerFacade.updateFilePath(fileId, sb.toString());
						FileDownloadDao.updateStateAndPath(fileId, 1, sb.toString());
						mfile.setFilePath(sb.toString());
						moved = true;
					}
					// Conversion is signalled only when this call added the holder and its type
					// was not among the types the file had before.
					if (holderTypes != null) {
						FileHolderType newHolderType = FileHolderType.fromCode(holder.getHolderType());
						if (!holderTypes.contains(newHolderType)) {
							this.downloadService.notifyConvert(mfile.getFileKey(), mfile.getFileId(), holderTypes.toArray(new FileHolderType[0]), newHolderType, moved);
						}
					}
				} else if (info == null) {
					if (FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() == holder.getHolderType()
							&& FileUtils.pathExists(mfile.getFilePath())) {
						continue;
					}

					mfile.setFilePath(tmpPath);
					FileManagerFacade.updateFilePath(fileId, tmpPath);
					FileManagerFacade
							.saveDownloadInfo(fileId, 0L, "", mfile.getFilePath(), mfile.getFileHash(), 0L, mfile.getMusicHash(),
									mfile.getFileKey());
					continue;
				} else if (info.getState() == 1) {
					this.downloadService.setCached(fileId, false);
					FileDownloadDao.updateStateAndPath(fileId, 0, tmpPath);
					if (info.getDownloadedSize() == info.getFileSize()) {
						FileDownloadDao.updateSizes(fileId, 0L, info.getFileSize());
					}
					mfile.setFilePath(tmpPath);
					FileDao.updatePath(fileId, tmpPath);
					File file = new PathFile(tmpPath);
					try {
						file.createNewFile();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else {
					mfile.setFilePath(tmpPath);
					FileManagerFacade.updateFilePath(fileId, tmpPath);
					continue;
				}
			} else {
				mfile.setFilePath(tmpPath);
				FileManagerFacade.updateFilePath(fileId, tmpPath);
				FileDownloadDao.updateStateAndPath(fileId, 0, tmpPath);
				File file = new PathFile(tmpPath);
				try {
					file.createNewFile();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		// New entries are the same objects as their fileInfos slots, so setting the path here also
		// updates the input array.
		for (KGFile file : insertKGFile.values()) {
			String filePath = this.cacheManager.buildMusicPath(holder.getHolderType(), file.getFileName(), file.getMusicHash(),
					file.getQuality(), file.getFileHash(), file.getExtName(), file.getUrl(), file.getFileClass(), isShortName);

			file.setFilePath(filePath);
			file.setNewFile(true);
		}

		// insertFiles receives the same entries that findFiles receives next. findFiles can
		// return fewer rows than it was given, and the size check below relies on that.
		FileManagerFacade.insertFiles(insertKGFile.values().toArray(new KGFile[0]));
		ArrayList<KGFile> newInsertList = FileManagerFacade.findFiles(insertKGFile.values());

		// Sized by the rows actually found after the insert, not by the number of entries asked
		// for.
		KGFileDownloadInfo[] infos = new KGFileDownloadInfo[newInsertList.size()];
		long[] ids = new long[newInsertList.size()];

		// Each found row gets a download row with an empty url and its path as the cache path. Its
		// id is copied back onto the input entity through insertKGFile, so the final loop sends
		// the stored id to addJob.
		for (i = 0; i < newInsertList.size(); i++) {
			KGFile mFile = newInsertList.get(i);
			infos[i] = new KGFileDownloadInfo();
			infos[i].setFileId(mFile.getFileId());
			infos[i].setFileSize(mFile.getFileSize());
			infos[i].setUrl("");
			infos[i].setCachePath(mFile.getFilePath());
			infos[i].setFileHash(mFile.getFileHash());
			infos[i].setMusicHash(mFile.getMusicHash());
			infos[i].setFileKey(mFile.getFileKey());

			if (insertKGFile.get(mFile.getFileKey()) != null) {
				insertKGFile.get(mFile.getFileKey()).setFileId(mFile.getFileId());
			}
			ids[i] = mFile.getFileId();
		}

		// Only when some rows were not found, each entry whose id is still negative is reported as
		// a create failure with no exception attached.
		if (insertKGFile.size() != newInsertList.size()) {
			for (KGFile fileInfo : insertKGFile.values()) {
				if (fileInfo.getFileId() < 0L) {
					reportCreateFileFail(fileInfo, holder, null);
				}
			}
		}

		// Download rows and holder bindings are bulk-inserted here only for new rows; existing
		// rows were handled one by one above.
		FileManagerFacade.insertDownloadInfos(infos);
		FileManagerFacade.insertHolders(ids, holder.getHolderName(), holder.getHolderType());
		jobids = new long[fileInfos.length];
		// Each input index is handled, including ones skipped earlier. Indexes whose key was
		// completed and moved get 0 and no job.
		for (i = 0; i < jobids.length; i++) {
			if (downloadedKGFile.containsKey(fileInfos[i].getFileKey())) {
				jobids[i] = 0L;
				continue;
			}

			KGFile fileInfo = fileInfos[i];
			String filePath = fileInfo.getFilePath();
			KGFile existFile = existKGFile.get(fileInfo.getFileKey());
			// Prefers the path on the stored row, because the reconcile loop may have replaced it
			// with tmpPath or a moved path after the input entry was filled.
			if ((existFile != null) && (!TextUtils.isEmpty(existFile.getFilePath()))) {
				filePath = existFile.getFilePath();
			}

			long jobid = this.downloadService
					.addJob(fileInfo.getFileId(), 0L, fileInfo.getMusicHash(), fileInfo.getQuality(),
							fileInfo.getFileHash(), fileInfo.getUrl(), false, holder, filePath,
							fileInfo.getFileKey(), fileInfo.getFileName(), fileInfo.getExtName(),
							shouldCacheFile(holder.getHolderType(), fileInfo.getFileClass()),
							fileInfo.isNeedPay(), fileInfo.getModule(), fileInfo.getSourceId(),
							fileInfo.getChannel(), fileInfo.getSubChannel(), fileInfo.getReferer(),
							fileInfo.getFileClass(), fileInfo.getTrackName(),
							fileInfo.getSource(), fileInfo.getBitrate(),
							fileInfo.getMaxSpeed()
					);
			// Download events are reported only for paths without an excluded suffix.
			if (FileUtils.hasNoExcludedSuffix(filePath)) {
				boolean isNewHolder = newHolderFile.containsKey(fileInfo.getFileKey());
				reportDownloadEvent(1201003, fileInfo, holder, filePath, isNewHolder, downloadingFile
						.get(fileInfo.getFileKey()));
			}
			jobids[i] = jobid;

			// Pairs the input entity with the download info read before this call changed
			// anything.
			this.downloadService.putFileEntity(fileInfo.getFileKey(), new DownloadManager.FileEntity(fileInfo,
					downloadingFile.get(fileInfo.getFileKey())));

			// The cached flag is set only after addJob, so it applies to the job just created.
			if (cachedKGFile.containsKey(fileInfo.getFileKey())) {
				this.downloadService.setCached(fileInfo.getFileId(), true);
			}
		}
		return jobids;
	}

	/**
	 * Creates a temp job. With immediately set, stopOther chooses between startJobNow and
	 * scheduleJob.
	 */
	public KGDownloadJob addDownloadStopOther(KGFile fileInfo, FileHolder holder,
															   boolean immediately, boolean stopOther) {
		return createDownloadJob(fileInfo, holder, immediately, true, stopOther);
	}

	public boolean scheduleJob(long jobID) {
		return this.downloadService.scheduleJob(jobID);

	}

	public void removeHolder(FileHolder holder) {
		throw new RuntimeException("unimpelemented");
	}

	/**
	 * Delegates to stopJob, while removeJob below delegates to the manager's removeJob.
	 */
	public boolean cancelJob(long jobID) {
		return this.downloadService.stopJob(jobID);

	}

	public boolean removeJobsByUserKey(String fileUserKey, FileHolder holder) {
		return this.downloadService.removeJobsByUserKey(fileUserKey, holder);
	}

	/**
	 * Same as the two-argument form, with slowAnswer passed through to the download manager.
	 */
	public boolean removeJobsByUserKey(String fileUserKey, FileHolder holder, boolean slowAnswer) {
		return this.downloadService.removeJobsByUserKey(fileUserKey, holder, slowAnswer);
	}

	public void stopHolderJobs(FileHolder holder) {
		this.downloadService.stopHolderJobs(holder);
	}

	public KGDownloadingInfo getDownloadingInfo(long jobID) {
		return this.downloadService.getDownloadingInfo(jobID);
	}

	public List<KGDownloadingInfo> getDownloadingInfosByHolder(FileHolder holder) {
		return this.downloadService.getDownloadingInfos(holder);
	}

	public List<KGDownloadingInfo> getAllDownloadingInfos() {
		return this.downloadService.getAllDownloadingInfos();
	}

	public boolean removeJob(long jobID) {
		return this.downloadService.removeJob(jobID);

	}

	public boolean removeHolderJobs(FileHolder holder) {
		return this.downloadService.removeHolderJobs(holder);
	}

	/**
	 * The limit applies to the given holder type only; clearSpeedLimit drops all limits.
	 */
	public void setBandwidthLimit(long bandWidth, int holderType) {
		this.downloadService.setSpeedLimit(bandWidth, holderType);

	}

	public void clearSpeedLimit() {
		this.downloadService.clearSpeedLimit();

	}

	/**
	 * Binds the file to the holder and moves it into that holder's directory. The holder is saved
	 * even when the move fails. Holder types are read before the save, so notifyConvert compares
	 * against the earlier set, and it fires even when moved is false. The file name and extension
	 * are taken from the current path.
	 */
	public void moveFileForHolder(String fileKey, FileHolder holder) {
		if (TextUtils.isEmpty(fileKey) || holder == null) {
			return;
		}

		KGFile file = queryFileByKey(fileKey);
		if (file == null) {
			return;
		}

		List<FileHolderType> holderTypes = FileManagerFacade.getHolderTypesById(file.getFileId());

		FileHolderType newHolderType = FileHolderType.fromCode(holder.getHolderType());

		FileManagerFacade.saveFileHolder(file.getFileId(), holder);

		String filename = StringUtils.getFileName(file.getFilePath());
		String extName = StringUtils.getExtName(file.getFilePath());
		StringBuilder sb = new StringBuilder();
		boolean moved = false;

		int m = this.cacheManager.moveFileToHolder(file.getFilePath(), filename, extName, holder.getHolderType(), sb);
		if (m == 1) {
			moved = true;
			FileManagerFacade.updateFilePath(file.getFileId(), sb.toString());
		}
		if (!holderTypes.contains(newHolderType))
			this.downloadService.notifyConvert(fileKey, file.getFileId(), holderTypes.toArray(new FileHolderType[0]), newHolderType, moved);
	}

	/**
	 * Only the binding row is written. The file is not moved and no conversion is signalled.
	 */
	public void bindFileToHolder(long fileid, FileHolder holder) {
		FileManagerFacade.saveFileHolder(fileid, holder);
	}

	/**
	 * Returns false only for an empty key or a null holder. An unknown key returns true, since
	 * there is nothing to unbind.
	 */
	public boolean deleteFileForHolder(String fileKey, FileHolder holder, String deleteExtraMsg) {
		if (TextUtils.isEmpty(fileKey) || holder == null) {
			return false;
		}

		KGFile file = queryFileByKey(fileKey);
		if (file == null) {
			return true;
		}

		deleteFileFromHolder(holder, file, deleteExtraMsg);
		return true;
	}

	/**
	 * Returns true whatever the facade does.
	 */
	public boolean removeHolderFromFile(long fileId, FileHolder holder) {
		FileManagerFacade.removeFileHolder(fileId, holder);

		return true;
	}

	public boolean deleteHolderFiles(FileHolder holder, int byWho) {
		if (holder == null) {
			return false;

		}

		deleteHolder(holder, byWho);
		return true;
	}

	/**
	 * A holder type of 0 is rejected without touching jobs or rows.
	 */
	public boolean deleteHolderFilesByType(int holderType, int byWho) {
		if (holderType == 0) {
			return false;

		}

		deleteHolderByType(holderType, byWho);
		return true;
	}

	/**
	 * The delete message is recorded against the file path before removal, and the file is removed
	 * from disk as well as from the database.
	 */
	public boolean deleteFileByKey(String fileKey, int requestWho, String deleteExtraMsg) {
		if (TextUtils.isEmpty(fileKey)) {
			return false;
		}

		KGFile file = queryFileByKey(fileKey);
		if (file == null) {
			return false;
		} else {
			if (deleteExtraMsg != null) {
				DeleteMessageProvider.getInstance().record(file.getFilePath(), deleteExtraMsg, false, false);
			}

			return removeFile(file, requestWho, false);
		}
	}

	/**
	 * Two cases are recorded as errors, and each sets requestWho to 7 and prefixes the message.
	 * One is a filePath argument that differs from the stored path, for example "/a.mp3" given
	 * while "/b.mp3" is stored. The other is an onlyDB request whose stored file still exists. An
	 * unknown id skips all of this, and removeFile then returns false.
	 */
	public boolean deleteFileById(long fileId, int requestWho, boolean onlyDB, String deleteExtraMsg, String filePath) {
		KGFile mfile = getFileById(fileId);
		if (mfile != null) {
			boolean isFileError = false;
			if ((!TextUtils.isEmpty(filePath)) && (!filePath.equals(mfile.getFilePath()))) {
				isFileError = true;
			}
			if (isFileError) {
				requestWho = 7;
				deleteExtraMsg = "deleteFileById_error1: filePath, mFile.filepath[" + filePath + "," + mfile.getFilePath() + "]\n" + deleteExtraMsg;
			}

			if ((onlyDB) && (!TextUtils.isEmpty(mfile.getFilePath()))) {
				PathFile file = new PathFile(mfile.getFilePath());
				if (file.exists()) {
					isFileError = true;
					requestWho = 7;
					deleteExtraMsg = "deleteFileById_error2: " + file.getAbsolutePath() + ";\n" + deleteExtraMsg;
				}
			}
			if (deleteExtraMsg != null) {
				DeleteMessageProvider.getInstance().record(mfile.getFilePath(), deleteExtraMsg, false, false);
			}
			// The deleted-file record is written only for onlyDB calls flagged as errors,
			// including a path mismatch on an onlyDB call.
			if ((isFileError) && (onlyDB)) {
				DeleteMessageProvider.getInstance().recordDeletedFile(new File(mfile.getFilePath()), requestWho, true);
			}
		}

		return removeFile(mfile, requestWho, onlyDB);
	}

	/**
	 * Jobs for the file are removed first, then the database row, then the disk path unless onlyDB
	 * is set. The result reflects only the database delete.
	 */
	private boolean removeFile(KGFile mfile, int requestWho, boolean onlyDB) {
		if (mfile == null) {
			return false;
		}

		this.downloadService.removeJobsByFileId(mfile.getFileId());

		boolean delete = FileManagerFacade.deleteFileById(mfile.getFileId());

		if (!onlyDB) {
			FileUtils.deletePathTracked(mfile.getFilePath(), requestWho);
		}

		return delete;
	}

	public void updateFileDuration(String fileKey, int duration) {
		this.downloadService.setDuration(fileKey, duration);

	}

	/**
	 * Returns null for an empty key without a query.
	 */
	private KGFile findFileByKey(String fileKey) {
		if (TextUtils.isEmpty(fileKey)) {
			return null;
		}
		return FileManagerFacade.findFileByKey(fileKey);
	}

	/**
	 * A hash is valid only if it is exactly 32 characters long.
	 */
	private boolean isValidHash(String hash) {
		return (!TextUtils.isEmpty(hash)) && (hash.length() == 32);
	}

	private KGFile queryFileByKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		return FileManagerFacade.findFileByKey(key);
	}

	/**
	 * Unbinds one holder and may delete the file. deleteFileIfUnused reports back through
	 * single-element arrays. A non-empty key means a row was deleted, and oTemp chooses whether
	 * the key goes in the first array of notifyCleanup or the second. deleteFilesOfHolder uses the
	 * same two arrays, first for temp keys and second for cached keys.
	 */
	private void deleteFileFromHolder(FileHolder holder, KGFile mFile, String deleteExtraMsg) {
		this.downloadService.removeJobByFile(mFile.getFileId(), holder);

		FileManagerFacade.removeFileHolder(mFile.getFileId(), holder);
		String[] oKey = {""};
		boolean[] oTemp = {false};

		deleteFileIfUnused(mFile.getFileId(), holder.getHolderType(), oKey, oTemp, deleteExtraMsg);
		if (!TextUtils.isEmpty(oKey[0])) {
			if (oTemp[0]) {
				this.downloadService.notifyCleanup(holder.getHolderType(), oKey, new String[0]);
			} else
				this.downloadService.notifyCleanup(holder.getHolderType(), new String[0], oKey);
		}
	}

	/**
	 * The holder rows are read before FileManagerFacade.deleteHolder runs, so the list holds the
	 * files bound at the time of the call.
	 */
	private void deleteHolder(FileHolder holder, int byWho) {
		this.downloadService.removeHolderJobs(holder);

		List<FileHolder> fileHolders = FileManagerFacade.getFileHoldersByHolder(holder);

		FileManagerFacade.deleteHolder(holder);

		deleteFilesOfHolder(holder.getHolderType(), fileHolders, byWho);
	}

	/**
	 * Same sequence as deleteHolder, but it acts on every holder row of one type.
	 */
	private void deleteHolderByType(int holderType, int byWho) {
		this.downloadService.removeJobsByHolderType(holderType);

		List<FileHolder> fileHolders = FileManagerFacade.getFileHoldersByHolderType(holderType);

		FileManagerFacade.removeHolderType(holderType);

		deleteFilesOfHolder(holderType, fileHolders, byWho);
	}

	/**
	 * Cleanup listeners are notified only when at least one key was collected.
	 */
	private void deleteFilesOfHolder(int holderType, List<FileHolder> toDels, int byWho) {
		ArrayList<String> tempFileKeys = new ArrayList<String>();
		ArrayList<String> cachedFileKeys = new ArrayList<String>();

		collectDeletableFiles(toDels, tempFileKeys, cachedFileKeys, byWho);

		if ((!tempFileKeys.isEmpty()) || (!cachedFileKeys.isEmpty())) {
			this.downloadService.notifyCleanup(holderType, tempFileKeys.toArray(new String[0]), cachedFileKeys.toArray(new String[0]));
		}
	}

	/**
	 * Takes the file ids bound through non-local holder rows and drops any id that still has a
	 * holder type. A remaining file whose download row has a state other than 1 loses its cache
	 * path and temp files and is listed as temp. Files in state 1 are deleted and listed as cached
	 * only when their path has an excluded suffix; others keep their rows. The deleted ids' rows
	 * are removed in one call, and deleteMsg carries the byWho value given to deletePathTracked.
	 */
	private void collectDeletableFiles(List<FileHolder> fileHolders, List<String> tempFileKeys, List<String> cachedFileKeys, int deleteMsg) {
		Map<Long, Integer> fileIdMapHolderType = new HashMap<Long, Integer>();
		int i;
		for (i = 0; i < fileHolders.size(); ++i) {
			if (fileHolders.get(i).getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
				continue;
			}
			// Each file id is kept once; later holder rows for the same file are skipped.
			if (fileIdMapHolderType.containsKey(fileHolders.get(i).getFileId())) {
				continue;
			}
			FileHolder fileHolder = fileHolders.get(i);
			if (fileHolder != null) {
				fileIdMapHolderType.put(Long.valueOf(fileHolder.getFileId()), Integer.valueOf(fileHolder.getHolderType()));
			}
		}
		// Holder types for all candidates are read in one query, and an id with a non-empty list
		// is removed from the candidates.
		Map<Long, List<FileHolderType>> fileIdMapHolderTypeList = FileManagerFacade.getHolderTypesByIds(new ArrayList<Long>(fileIdMapHolderType.keySet()));
		Long key;
		if ((fileIdMapHolderTypeList != null) && (fileIdMapHolderTypeList.size() > 0)) {
			for (Map.Entry<Long, List<FileHolderType>> item : fileIdMapHolderTypeList.entrySet()) {
				if ((item.getValue() != null) && (item.getValue().size() != 0)) {
					key = item.getKey();
					fileIdMapHolderType.remove(key);
				}
			}

		}

		if (fileIdMapHolderType.size() > 0) {
			List<KGFileDownloadInfo> downloadInfoList = FileManagerFacade.getDownloadInfosByIds(new ArrayList<Long>(fileIdMapHolderType.keySet()));
			List<Long> deleteFileidList = new ArrayList<Long>();
			Map<Long, String> deleteFileidMapKey = new HashMap<Long, String>();
			KGFileDownloadInfo info;
			if (downloadInfoList != null) {
				for (i = 0; i < downloadInfoList.size(); ++i) {
					info = downloadInfoList.get(i);
					if ((info == null) || (info.getState() == 1)) {
						deleteFileidMapKey.put(Long.valueOf(info.getFileId()), info.getFileKey());
					} else {
						deleteFileidList.add(Long.valueOf(info.getFileId()));
						tempFileKeys.add(info.getFileKey());
						FileUtils.deletePathTracked(info.getCachePath(), deleteMsg);
						FileDownloadTask.deleteTempFiles(info.getCachePath());
					}
				}
			}
			// State-1 candidates are fetched in one batch, so their stored paths can be checked
			// for the excluded suffix.
			if (deleteFileidMapKey.size() > 0) {
				long[] fileids = new long[deleteFileidMapKey.size()];
				i = 0;
				for (Map.Entry<Long, String> item : deleteFileidMapKey.entrySet()) {
					fileids[(i++)] = item.getKey().longValue();
				}
				List<KGFile> files = FileManagerFacade.getFilesByIds(fileids);
				if (files != null) {
					for (int j = 0; j < files.size(); ++j) {
						KGFile file = files.get(j);
						if (FileUtils.hasExcludedSuffix(file.getFilePath())) {
							deleteFileidList.add(Long.valueOf(file.getFileId()));
							cachedFileKeys.add(deleteFileidMapKey.get(Long.valueOf(file.getFileId())));
							FileUtils.deletePathTracked(file.getFilePath(), deleteMsg);
						}
					}

				}

			}

			long[] deleteFileList = new long[deleteFileidList.size()];
			for (i = 0; i < deleteFileidList.size(); ++i) {
				deleteFileList[i] = deleteFileidList.get(i).longValue();
			}
			FileManagerFacade.deleteFilesByIds(deleteFileList);
		}
	}

	/**
	 * Does nothing for the local holder type or while any holder type remains on the file. With no
	 * download row or state 1, the file is deleted only if its path has an excluded suffix, and
	 * oTemp is false. Any other state deletes the cache path and temp files, and oTemp is true.
	 * After a delete, the download row's key, when present, replaces the file's key in oKey.
	 */
	private void deleteFileIfUnused(long fileID, int fileHolderType, String[] oKey, boolean[] oTemp, String deleteExtraMsg) {
		if (fileHolderType == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
			return;
		}

		List<FileHolderType> fileHolderTypes = FileManagerFacade.getHolderTypesById(fileID);

		if (fileHolderTypes.isEmpty()) {
			KGFileDownloadInfo info = FileManagerFacade.getDownloadInfoById(fileID);

			String path = null;
			boolean delete = false;
			if ((info == null) || (info.getState() == 1)) {
				KGFile file = FileManagerFacade.getFileById(fileID);
				if (FileUtils.hasExcludedSuffix(file.getFilePath())) {
					delete = true;
					oTemp[0] = false;
					oKey[0] = file.getFileKey();
					path = file.getFilePath();
					DeleteMessageProvider.getInstance().record(path, deleteExtraMsg, false, false);
					FileUtils.deletePath(file.getFilePath());
				}
			} else {
				delete = true;
				oTemp[0] = true;
				path = info.getCachePath();
				DeleteMessageProvider.getInstance().record(path, deleteExtraMsg, false, false);
				FileUtils.deletePath(path);
				FileDownloadTask.deleteTempFiles(info.getCachePath());
			}

			if (delete) {
				FileManagerFacade.deleteFileById(fileID);

				if (info != null) {
					oKey[0] = info.getFileKey();
				}
			}
		}
	}

	/**
	 * Single-file flow. It returns null for null input, failed validation or no file id. A job
	 * with id 0 means nothing needs downloading: the file is already complete and was moved, or it
	 * is held locally. Otherwise it returns the queued job's id. The validation rules match
	 * addDownloadFiles.
	 */
	private KGDownloadJob createDownloadJob(KGFile fileInfo, FileHolder holder, boolean immediately,
											boolean tempJob, boolean stopOther) {
		if ((fileInfo == null) || (holder == null)) {
			reportInvalidParams(fileInfo, holder);
			return null;
		}

		String url = null;
		String musichash = null;
		int quality = -1;

		if (!TextUtils.isEmpty(fileInfo.getMusicHash())) {
			KGFile musicInfo = fileInfo;
			if (musicInfo.getFileClass() == 1) {
				if (!isValidHash(musicInfo.getMusicHash()) || !isValidHash(musicInfo.getFileHash())
						|| musicInfo.getQuality() == SongQuality.QUALITY_NONE.getValue()) {
					return null;
				}
			} else if (musicInfo.getFileClass() == 8 || musicInfo.getFileClass() == 10) {
				if (!isValidHash(musicInfo.getFileHash())) {
					return null;
				}
			}

			musichash = musicInfo.getMusicHash();
			DebugLog.logDebug(TAG, "add download:hash " + musichash);

			quality = musicInfo.getQuality();
		} else {
			KGFile thirdInfo = fileInfo;
			// A file without a music hash downloads from its url, or from its file key when the
			// url is empty.
			if (!TextUtils.isEmpty(thirdInfo.getUrl())) {
				url = thirdInfo.getUrl();
			} else {
				url = thirdInfo.getFileKey();
			}

			DebugLog.logDebug(TAG, "download url:" + url);
		}

		long fileId = -1;

		boolean checkFile = false;
		boolean isNewHolder = false;
		boolean isShortName = this.isShortName();
		// The path is built for this holder before any lookup. A reused complete file replaces it
		// with the stored path.
		String tmpPath = this.cacheManager.buildMusicPath(holder.getHolderType(), fileInfo.getFileName(), fileInfo.getMusicHash(),
				fileInfo.getQuality(), fileInfo.getFileHash(), fileInfo.getExtName(), url,
				fileInfo.getFileClass(), isShortName);
		DebugLog.logDebug(TAG, "tmpPath:" + tmpPath);

		KGDownloadJob job = null;
		// When the key is unknown, classes other than 8 and 10 with a music hash and a quality of
		// 0 or more fall back to a lookup by hash and quality.
		KGFile mfile = findFileByKey(fileInfo.getFileKey());
		if (mfile == null) {
			if ((fileInfo.getFileClass() != 8)
					&& (fileInfo.getFileClass() != 10)
					&& (!TextUtils.isEmpty(fileInfo.getMusicHash()))
					&& (fileInfo.getQuality() >= 0)) {
				mfile = FileManagerFacade.findFileByHash(fileInfo.getMusicHash(), fileInfo.getQuality());
			}
		}

		KGFileDownloadInfo info = null;
		if (mfile != null) {

			fileId = mfile.getFileId();
			fileInfo.setFileId(fileId);
			fileInfo.setFilePath(mfile.getFilePath());
			List<FileHolderType> holderTypes = null;
			if (!FileManagerFacade.hasFileHolder(fileId, holder)) {
				holderTypes = FileManagerFacade.getHolderTypesById(fileId);
				FileManagerFacade.saveFileHolder(fileId, holder);
				isNewHolder = true;
			}
			// A stored path with an excluded suffix is deleted from disk with its temp files and
			// cleared on both entities, so the no-path branch below builds a fresh one.
			if (FileUtils.hasExcludedSuffix(mfile.getFilePath())) {
				new File(mfile.getFilePath()).delete();
				FileDownloadTask.deleteTempFiles(mfile.getFilePath());
				mfile.setFilePath("");
				fileInfo.setFilePath("");
			}
			if (!TextUtils.isEmpty(mfile.getFilePath())) {
				DebugLog.logDebug(TAG, "file find id:" + fileId + ", size:" + mfile.getFileSize());

				info = FileManagerFacade.getDownloadInfoById(fileId);
				if ((info != null) && (info.getState() == 1)
						&& (info.getFileSize() > 0)
						&& (info.getDownloadedSize() == info.getFileSize()) && (FileUtils.getFileSize(mfile.getFilePath()) > 0)) {
					// Without immediately, a complete file is reused in place: its path becomes
					// the job path, and the cached flag is set after addJob.
					if (!immediately) {
						checkFile = true;
						tmpPath = mfile.getFilePath();
					} else {
						String newName = fileInfo.getFileName();
						StringBuilder sb = new StringBuilder();
						DebugLog.logDebug(TAG, "file:" + newName + " is done,extname:" + mfile.getExtName());

						boolean moved = false;

						// A result of 1 writes the moved path to both tables. A result of 0 for
						// the download holder schedules a release check and returns a job with id
						// 0 at once, with no conversion notice or broadcast.
						int m1 = this.cacheManager.moveFileToHolder(mfile.getFilePath(), newName, mfile.getExtName(), holder.getHolderType(), sb);
						if (m1 == 1) {
							moved = true;
							FileManagerFacade.updateFilePath(fileId, sb.toString());
							FileDownloadDao.updateStateAndPath(fileId, 1, sb.toString());
							fileInfo.setFilePath(sb.toString());
						} else if (m1 == 0) {
							if (isDownloadHolder(holder.getHolderType())) {
								this.downloadService.scheduleReleaseCheck();
								return new KGDownloadJob(0, fileInfo.getFileKey());
							}
						}
						if (holderTypes != null) {
							FileHolderType newHolderType = FileHolderType.fromCode(holder.getHolderType());
							if (!holderTypes.contains(newHolderType)) {
								this.downloadService.notifyConvert(fileInfo.getFileKey(), fileInfo.getFileId(), holderTypes.toArray(new FileHolderType[0]), newHolderType, moved);
							}
						}

						// Broadcasts the file id and new path only after a successful move.
						if (moved) {
							Intent intent = new Intent("com.zaltatro.android.action.ACTION_FILEMGR_FILE_MOVE");
							intent.putExtra("FILEMGR_FILEID", fileId);
							intent.putExtra("FILEMGR_FILEPATH", sb.toString());
							BroadcastHelper.sendBroadcast2(intent);
						}

						return new KGDownloadJob(0, fileInfo.getFileKey());
					}
				} else if (info == null) {
					if ((FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() == holder.getHolderType())
							&& (FileUtils.pathExists(mfile.getFilePath()))) {
						return new KGDownloadJob(0, fileInfo.getFileKey());
					}

					// a file already kept by the local holder is not downloaded again
					List<FileHolderType> holders = FileManagerFacade.getHolderTypesById(fileId);
					boolean containsLocalHolder = false;
					if (holders != null) {
						for (int i = 0; i < holders.size(); i++) {
							if (holders.get(i).getCode() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
								containsLocalHolder = true;
								break;
							}
						}
					}
					if (containsLocalHolder) {
						return new KGDownloadJob(0, fileInfo.getFileKey());
					}
					FileManagerFacade.saveDownloadInfo(fileId, 0L, "", tmpPath, fileInfo.getFileHash(), 0L, musichash, fileInfo.getFileKey());
				} else if (info.getState() == 1) {
					this.downloadService.setCached(fileId, false);
					FileDownloadDao.updateStateAndPath(fileId, 0, tmpPath);
					if (info.getDownloadedSize() == info.getFileSize()) {
						FileDownloadDao.updateSizes(fileId, 0L, info.getFileSize());
					}
					mfile.setFilePath(tmpPath);
					FileDao.updatePath(fileId, tmpPath);
					File file = new PathFile(tmpPath);
					try {
						file.createNewFile();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else if (!TextUtils.isEmpty(info.getCachePath())) {
				}
			}
			else {
				mfile.setFilePath(tmpPath);
				FileManagerFacade.updateFilePath(fileId, tmpPath);
				FileDownloadDao.updateStateAndPath(fileId, 0, tmpPath);
				File file = new PathFile(tmpPath);
				try {
					file.createNewFile();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// No row exists: the file is created with tmpPath and bound to the holder. An id of 0
			// or below is reported but processing goes on, and only an id of exactly -1 keeps the
			// job from being added.
			fileInfo.setFilePath(tmpPath);

			fileId = FileManagerFacade.addFileToHolder(fileInfo, holder);
			if (fileId <= 0L) {
				SQLException ex = FileManagerProvider.getLastError();
				reportCreateFileFail(fileInfo, holder, ex);
			}
			fileInfo.setFileId(fileId);
			FileManagerFacade.saveDownloadInfo(fileId, 0L, "", tmpPath, fileInfo.getFileHash(), 0, musichash, fileInfo.getFileKey());
			File file = new PathFile(tmpPath);
			try {
				file.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Stays -1 when no job is added, and the method then returns null.
		long jobid = -1;
		if (fileId != -1) {
			jobid = this.downloadService.addJob(fileId, 0, musichash, quality,
					fileInfo.getFileHash(), url, tempJob, holder, tmpPath, fileInfo.getFileKey(),
					fileInfo.getFileName(), fileInfo.getExtName(),
				shouldCacheFile(holder.getHolderType(), fileInfo.getFileClass()), fileInfo.isNeedPay(), fileInfo.getModule(), fileInfo.getSourceId(),
				fileInfo.getChannel(), fileInfo.getSubChannel(), fileInfo.getReferer(), fileInfo.getFileClass(), fileInfo.getTrackName(), fileInfo.getSource(), fileInfo.getBitrate(), fileInfo.getMaxSpeed());

			if (FileUtils.hasNoExcludedSuffix(tmpPath)) {
				reportDownloadEvent(1201003, fileInfo, holder, tmpPath, isNewHolder, info);
			}
			// Pairs the entity with the download info read before it was reset, or null for a new
			// file.
			this.downloadService.putFileEntity(fileInfo.getFileKey(), new DownloadManager.FileEntity(fileInfo, info));
			if (checkFile) {
				this.downloadService.setCached(fileId, true);
			}
			// When immediately is set, stopOther = true calls startJobNow and stopOther = false calls
			// scheduleJob. addDownloadStopOther passes its own stopOther flag.
			if (immediately) {
				if (stopOther) {
					this.downloadService.startJobNow(jobid);
				} else {
					this.downloadService.scheduleJob(jobid);
				}
			}
		}

		if (jobid != -1L) {
			job = new KGDownloadJob(jobid, fileInfo.getFileKey());
		}
		return job;
	}

	/**
	 * Logs the holder type's label and registers the callback for that holder type; inTime is
	 * passed through.
	 */
	public boolean registerDownloadListener(int holderType, DownloadCallback callback, boolean inTime) {
		DebugLog.logDebug(TAG, "registerCallback:" + FileHolderType.fromCode(holderType).getLabel());
		return this.downloadService.addHolderListener(holderType, callback, inTime);
	}

	public void removeHolderListener(int holderType) {
		this.downloadService.removeHolderListener(holderType);
	}

	public void registerListener(FileEventListener listener) {
		this.downloadService.addFileListener(listener);
	}

	public void unregisterListener(FileEventListener callback) {
		this.downloadService.removeFileListener(callback);
	}

	public void registerStatusListener(DownloadStatusCallback callback) {
		this.downloadService.setStatusCallback(callback);
	}

	public void clearStatusCallback() {
		this.downloadService.clearStatusCallback();
	}

	public int getHolderJobCount(int holdertype) {
		return this.downloadService.getQueueSize(holdertype);
	}

	public void setMaxConcurrence(int size, FileHolder holder) {
		this.downloadService.setMaxConcurrence(size, holder);

	}

	public void setHolderDir(int holderType, String dir) {
		this.cacheManager.setHolderDir(holderType, dir);
	}

	public void setDefaultCacheDir(String defaultDir) {
		this.cacheManager.setDefaultCacheDir(defaultDir);
	}

	public String getCacheDirsJson() {
		return this.cacheManager.getCacheDirsJson();
	}

	public void setHolderCacheDir(int holderType, String path) {
		this.cacheManager.setHolderCacheDir(holderType, path);
	}

	public void setFileClassDir(int holderType, String path) {
		this.cacheManager.setFileClassDir(holderType, path);
	}

	public boolean hasJobFor(KGFile mfile, FileHolder mholder) {
		return this.downloadService.hasJobFor(mfile, mholder);

	}

	public boolean isDownloading(long fileID, FileHolder mholder) {
		return this.downloadService.isDownloading(fileID, mholder);

	}

	public boolean isWaiting(long fileID, FileHolder mholder) {
		return this.downloadService.isWaiting(fileID, mholder);
	}

	public KGFile getFileById(long id) {
		return FileManagerFacade.getFileById(id);
	}

	public boolean renameFile(long fileid, String newName) {
		return this.cacheManager.renameFileById(fileid, newName);
	}

	public List<KGFile> getFilesByIds(long[] ids) {
		return FileManagerFacade.getFilesByIds(ids);
	}

	public void updateFileNames(KGFile file) {
		FileManagerFacade.updateFileNames(file);
	}

	public List<FileHolder> getHoldersByHash(String hash, int quality) {
		return FileManagerFacade.getFileHoldersByHash(hash, quality);
	}

	public DownloadEngine getDownloadEngine() {
		return this.downloadService.getEngine();
	}

	public void saveAllProgress() {
		this.downloadService.saveAllProgress();
	}

	/**
	 * Stops job queues for every holder type except NONE, LOCAL and LISTEN, using a holder built
	 * from each type's code and label.
	 */
	public void stopAllHolders() {
		for (FileHolderType holder : FileHolderType.values()) {
			switch (holder) {
				case FILE_HOLDER_TYPE_NONE:
				case FILE_HOLDER_TYPE_LOCAL:
				case FILE_HOLDER_TYPE_LISTEN:
					break;
				default:
					stopHolderJobs(new FileHolder(holder.getCode(), holder.getLabel()));
			}
		}
	}

	public boolean hasFileInHolder(String fileKey, FileHolder holder) {
		return FileManagerFacade.hasHolderForFileKey(fileKey, holder);
	}

	/**
	 * Fixed order: low, high, highest, super. A quality with no existing file leaves null in its
	 * slot, and a null map gives null.
	 */
	public KGFileDownloadInfo[] getDownloadInfosForHolder(String musicHash, FileHolder holder) {
		KGFileDownloadInfo[] infos = null;
		Map<SongQuality, KGFileDownloadInfo> info = getDownloadInfoMap(musicHash, holder);

		if (info != null) {
			infos = new KGFileDownloadInfo[]{info.get(SongQuality.QUALITY_LOW),
					info.get(SongQuality.QUALITY_HIGH), info.get(SongQuality.QUALITY_HIGHEST),
					info.get(SongQuality.QUALITY_SUPER)
			};
		}
		return infos;
	}

	public boolean updateFile(KGFile musicfile) {
		return FileManagerFacade.updateFile(musicfile);
	}

	public KGFile[] getFilesArrayByIds(long[] fileIds) {
		return FileManagerFacade.getFileArrayByIds(fileIds);
	}

	public KGFile getFileByPath(String path) {
		return FileManagerFacade.getFileByPath(path);
	}

	public Map getDownloadingMap() {
		return this.downloadService.getOfflineInfoMap();
	}

	public List<KGDownloadingInfo> getDownloadingInfosByType(int holdertype) {
		return this.downloadService.getHolderInfos(holdertype);
	}

	public List<FileHolder> getFileHolders(long fileid) {
		return FileManagerFacade.getFileHolders(fileid);
	}

	/**
	 * Progress is saved before the queues are reset.
	 */
	public void resetDownloads() {
		saveAllProgress();

		this.downloadService.resetQueues();
	}

	/**
	 * The first matching condition picks the code: unavailable, then offline mode, then restricted
	 * network. A code of 0 sends no queue reason. The network type update and the engine refresh
	 * run on every call.
	 */
	public void onNetworkChanged(boolean available) {
		Context context = KGCommonApplication.getAppContext();
		int code = 0;
		if (!available) {
			code = 109;
		} else if (NetworkUtils.isOfflineMode(context)) {
			code = 116;
		} else if (AppInfoUtils.isNetworkRestricted(context)) {
			code = 118;
		}

		if (code > 0) {
			this.downloadService.notifyQueueReason(code);
		}

		String networkType = NetworkUtils.getNetworkTypeStatCode(context);
		this.downloadService.updateNetworkType(networkType);

		this.downloadService.getEngine().refreshNetwork();
	}

	public String getEngineInfo(long jobID) {
		return this.downloadService.getEngineInfo(jobID);
	}

	/**
	 * File class 6 never caches. Otherwise every holder type listed in the switch returns true,
	 * and any other type returns false.
	 */
	private boolean shouldCacheFile(int holderType, int fileclass) {
		if (6 == fileclass) {
			return false;
		}

		switch (FileHolderType.fromCode(holderType)) {
		case FILE_HOLDER_TYPE_LISTEN:
			return true;
		case FILE_HOLDER_TYPE_DOWNLOAD:
			return true;
		case FILE_HOLDER_TYPE_CACHE:
			return true;
		case FILE_HOLDER_TYPE_OFFLINE:
			return true;
		case FILE_HOLDER_TYPE_KTV:
			return true;
		case FILE_HOLDER_TYPE_KTVLISTEN:
			return true;
		case FILE_HOLDER_TYPE_KTV_TRACKER_DOWN:
			return true;
		case FILE_HOLDER_TYPE_RINGTONE:
			return true;
		case FILE_HOLDER_TYPE_RINGTONE_LISTEN:
			return true;
		case FILE_HOLDER_TYPE_GAME:
			return true;
		case FILE_HOLDER_TYPE_FANXING:
			return true;
		case FILE_HOLDER_TYPE_SYSTEMCOMPONENT:
			return true;
		case FILE_HOLDER_TYPE_MV_DOWNLOAD:
			return true;
		case FILE_HOLDER_TYPE_MV_PLAY:
			return true;
		case FILE_HOLDER_TYPE_KUQUN_GAOJIAN:
			return true;
		case FILE_HOLDER_TYPE_MUSIC_EXT:
			return true;
		}
		return false;
	}

	private boolean isDownloadHolder(int holderType) {
		return holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
	}

	/**
	 * Receives download events from the download manager and turns them into the same statistics
	 * reports this class sends.
	 */
	private DownloadEventListener downloadListener = new DownloadEventListener() {
		@Override
		public void onDownloadEvent(int eid, KGFile fileInfo, FileHolder holder, String filePath,
									boolean isNewHolder, KGFileDownloadInfo downInfo) {
			FileManager.this.reportDownloadEvent(eid, fileInfo, holder, filePath, isNewHolder, downInfo);
		}
	};

	/**
	 * Delegates to the directory manager to swap the directory prefix from oldDir to newDir.
	 */
	public boolean moveCacheDir(String oldDir, String newDir) {
		return this.cacheManager.replaceDirPrefix(oldDir, newDir);
	}

	public static abstract interface DownloadEventListener {
		public abstract void onDownloadEvent(int eid, KGFile fileInfo, FileHolder holder, String filePath, boolean isNewHolder, KGFileDownloadInfo downInfo);
	}

	/**
	 * Read from settings on every call and passed to buildMusicPath, so a changed setting affects
	 * only paths built afterwards.
	 */
	public boolean isShortName() {
		return SettingPrefs.getInstance().isDownloadShortnameEnabled();
	}

	public void reportTrackerInfo(ResourceTrackerInfo info) {
		TrackerManager.getInstance().reportTrackerInfo(info);
	}

	public TrackerResult getTrackerResult(String hash) {
		return TrackerManager.getInstance().getTrackerResult(hash);
	}

	public int checkProxyUrl(String checkUrl) {
		return getDownloadEngine().checkProxyUrl("", checkUrl);
	}

	/**
	 * Exception report sent through StatisticsSender. isReady lets it go only while UserSettings
	 * allows sending statistics.
	 */
	public static class ReportTask extends AbstractExceptionRequest {
		public ReportTask(Context context, ExceptionData data) {
			super(context, data);
		}

		@Override
		protected boolean isReady() {
			return UserSettings.isSendStatis();
		}


		/**
		 * Gives "null" or "[type, name]" so reports stay readable when the holder is missing.
		 */
		static String describeHolder(FileHolder holder) {
			return holder == null ? "null" : "[" + holder.getHolderType() + ", " + holder.getHolderName() + "]";
		}
	}

	/**
	 * Wraps the message and event id in ExceptionData and sends it asynchronously; isReady decides
	 * whether it goes out.
	 */
	private void reportStatistics(String msg, int eid) {
		ExceptionData exceptionData = new ExceptionData(101);
		exceptionData.setEid(eid);
		exceptionData.setContent(msg);
		StatisticsSender.sendAsync(new ReportTask(KGCommonApplication.getAppContext(), exceptionData));
	}

	/**
	 * Adds the current call stack to the message, writes it to the network log and reports it. Any
	 * Exception while building or sending the report is swallowed.
	 */
	private void reportInvalidParams(KGFile fileInfo, FileHolder holder) {
		try {
			String msg = "addDownloadFile invalid params: (" + fileInfo + ", " + ReportTask.describeHolder(holder) + ")";
			StringBuilder sbLog = new StringBuilder();
			String stack = "stack:";
			for (StackTraceElement element : new Exception().getStackTrace()) {
				sbLog.append(element.toString()).append(';');
			}
			stack += sbLog.toString();
			msg += "," + stack;
			DebugLog.appendNetworkLog(msg);
			reportStatistics(msg, 1201001);
		} catch (Exception e) {
		}
	}

	/**
	 * The SQL exception's message is appended only when one was given; the batch path passes null.
	 */
	private void reportCreateFileFail(KGFile fileInfo, FileHolder holder, SQLException se) {
		try {
			String msg = "addDownloadFile create fileID fail, fileInfo:" + fileInfo + ", holder:" + ReportTask.describeHolder(holder);
			if (se != null) {
				msg += ", exception:" + se.getMessage();
			}
			DebugLog.appendNetworkLog(msg);
			reportStatistics(msg, 1201002);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a JSON report with the call stack, the input entity and the current download row. It
	 * also adds the download info passed in, from before the change, and the file's holder types,
	 * so old and new states can be compared. A null tmpPath throws at the equals check, and the
	 * catch drops the report.
	 */
	private void reportDownloadEvent(int eid, KGFile fileInfo, FileHolder holder, String tmpPath, boolean isNewHolder, KGFileDownloadInfo downInfo) {
		try {
			JSONObject c = new JSONObject();
			StringBuilder sbLog = new StringBuilder();
			for (StackTraceElement element : new Exception().getStackTrace()) {
				sbLog.append(element.toString()).append(';');
			}
			c.put("stack", sbLog.toString());
			c.put("fileKey", fileInfo.getFileKey());
			if (holder != null) {
				c.put("holderType", holder.getHolderType());
			}
			c.put("fileSizeInput", fileInfo.getFileSize());
			c.put("path", tmpPath);
			if (!tmpPath.equals(fileInfo.getFilePath())) {
				c.put("pathInput", fileInfo.getFilePath());
			}
			c.put("tmpFileSize", FileUtils.getFileLength(tmpPath));

			KGFileDownloadInfo di = FileDownloadDao.getByFileId(fileInfo.getFileId());
			if (di != null) {
				c.put("downState", di.getState());
				c.put("downFileSize", di.getFileSize());
				c.put("downSize", di.getDownloadedSize());
				c.put("downCachePath", di.getCachePath());
				c.put("downFileKey", di.getFileKey());
			} else {
				c.put("hasDownloadInfo", false);
			}
			if (downInfo != null) {
				c.put("oldDownState", downInfo.getState());
				c.put("oldDownFileSize", downInfo.getFileSize());
				c.put("oldDownSize", downInfo.getDownloadedSize());
				c.put("oldDownCachePath", downInfo.getCachePath());
				c.put("oldDownFileKey", downInfo.getFileKey());
			}
			List<FileHolder> holders = FileHolderDao.getByFileId(fileInfo.getFileId());
			if (holders != null && !holders.isEmpty()) {
				JSONArray jhs = new JSONArray();
				for (FileHolder h : holders) {
					jhs.put(h.getHolderType());
				}
				c.put("holders", jhs);
			}
			if (holder != null) {
				c.put("isNewHolder", isNewHolder);
			}
			reportStatistics(c.toString(), eid);
		} catch (Exception e) {
		}
	}

	/**
	 * Reports only when the new path ends with one of the listed suffixes. Both Exception and
	 * Error are caught, so the directory manager's callback never fails.
	 */
	void onPathChanged(String newPath, String oldPath) {
		try {
			if (!TextUtils.isEmpty(newPath)) {
				String[] suffixes = {"-0_LQ.m4a", "-1_MQ.mp3", "-2_HQ.mp3", "-3_SQ.ape", "-3_SQ.flac"};
				boolean found = false;
				for (String suffix : suffixes) {
					if (newPath.endsWith(suffix)) {
						found = true;
						break;
					}
				}
				if (found) {
					JSONObject c = new JSONObject();
					c.put("newPath", newPath);
					c.put("oldPath", oldPath);
					StringBuilder sbLog = new StringBuilder();
					for (StackTraceElement element : new Exception().getStackTrace()) {
						sbLog.append(element.toString()).append(';');
					}
					c.put("stack", sbLog.toString());
					reportStatistics(c.toString(), 1201004);
				}
			}
		} catch (Exception | Error e) {
		}
	}
}
