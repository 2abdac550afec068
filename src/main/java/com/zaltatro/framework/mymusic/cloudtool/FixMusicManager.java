/*
 * Computes missing file hashes for local songs, merges each newly hashed song into any existing
 * song record with the same hash, and asks the server to complete song info. There are two paths:
 * addMusicsToJob queues one job per playlist for a background HandlerThread, which hashes 30 songs
 * per message, posts the successful songs to the playlist on the main thread and schedules the
 * next batch a second later; the static fix and complete methods do the same work at once on the
 * caller's thread. The jobs list is shared by caller threads and the worker, with compound steps
 * guarded by synchronized (jobs). A hash is taken from an m4a tag when present, otherwise it is
 * the file's MD5.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.HashTypeUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.localmusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.common.utils.Md5Util;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloud.sync.error.ErrorMusicEntry;
import com.zaltatro.framework.mymusic.cloudsync.protocol.HistorySidUpdater;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton: the instance is created with the class; its worker thread starts with the first job.
 */
public class FixMusicManager {
	/**
	 * Created when the class loads; getInstance throws only if this field is null.
	 */
	private static FixMusicManager instance = new FixMusicManager();

	public static FixMusicManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(
					"You should call FixMusicManager.init in MediaActivity first");
		}
		return instance;
	}

	// ---------------- time consuming section with separated thread ----------------
	private void initWorker() {
		// The worker thread is created once; later calls reuse workHandler.
		if (workHandler == null) {
			HandlerThread internalThread = new HandlerThread("FixMusicManager");
			internalThread.start();
			// HandlerThread.getLooper waits until the new thread has prepared its looper, so the
			// handler can be built right away.
			Looper workLooper = internalThread.getLooper();
			workHandler = new WorkHandler(workLooper);
		}
	}

	/**
	 * @time_consuming
	 * 
	 * 合并本地音乐与已有音乐对象，将本地音乐对象清理掉
	 * 
	 */
	public static KGMusic mergeDuplicateMusic(LocalMusic orphanMusic, String hashValue) {
		// The orphan is returned unless a record with the same hash exists, in which case that
		// record is returned.
		KGMusic realMusic = orphanMusic;

		List<KGMusic> existingKgmusicList = KGMusicDao.getKgMusicListByWhateverhash(hashValue);
		long newSid = -1;
		long oldSid = -1;
		String musicHash = null;
		// With no match the orphan itself takes the hash, gets hash type -200 and is saved.
		if (existingKgmusicList == null || existingKgmusicList.size() == 0) {
			// no existing music, directly update this ortphan local music's hash
			orphanMusic.setHash(hashValue);
			orphanMusic.setHashType(-200);
			
			musicHash = hashValue;
			KGMusicDao.updateMusicNoOverride(orphanMusic, true);
		} else {
			// there is existing music, do the merge
			if (existingKgmusicList.size() >= 1) {
				newSid = existingKgmusicList.get(0).getMusicId();
				musicHash = existingKgmusicList.get(0).getHash();
				oldSid = orphanMusic.getMusicId();
				realMusic = existingKgmusicList.get(0);
			}
		}
		// The file row gets both the computed hash and the kept music's hash, which are equal in
		// the no-match branch.
		FileDao.updateHashes(orphanMusic.getFileId(), hashValue, musicHash);
		// Both sids are set only in the merge branch, where references to the orphan sid are moved
		// to the existing one.
		if (oldSid != -1 && newSid != -1) {
			KGMusicDao.replaceMusic(oldSid, newSid);
		}
		return realMusic;
	}

	/**
	 * Null until the first addMusicsToJob call runs initWorker.
	 */
	private Handler workHandler;
	/**
	 * The synchronized list makes single calls atomic; check-then-act sequences also lock on jobs
	 * itself.
	 */
	private List<FixJob> jobs = Collections.synchronizedList(new ArrayList<FixJob>());

	/**
	 * One job per playlist; musics holds the songs still waiting, and batches are taken from its
	 * front.
	 */
	public static class FixJob {
		public Playlist playlist;
		public List<LocalMusic> musics;
	}

	private static final int MSG_WORK_START_WORK = 1001;
	private static final int MAX_HASH_UPDATE_COUNT = 30;

	private class WorkHandler extends Handler {
		public WorkHandler(Looper workLooper) {
			super(workLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WORK_START_WORK:
				long startMillies = System.currentTimeMillis();
				// Each message works only on the first job; later jobs wait until it is empty and
				// removed.
				if (jobs.size() > 0) {
					final FixJob job = jobs.get(0);
					List<LocalMusic> taskMusics = new ArrayList<LocalMusic>();
					final List<KGMusic> successTaskMusics = new ArrayList<KGMusic>();
					LocalMusic taskMusic;

					int taskCount;
					long[] fileIds;
					// Up to 30 songs are copied and removed under the lock so addMusicsToJob
					// cannot append mid-copy; 75 songs run as batches of 30, 30 and 15.
					synchronized (jobs) {
					taskCount = Math.min(MAX_HASH_UPDATE_COUNT, job.musics.size());
					fileIds = new long[taskCount];
					for (int i = 0; i < taskCount; i++) {
						taskMusic = job.musics.get(i);
						taskMusics.add(taskMusic);
						fileIds[i] = taskMusic.getFileId();
					}
					job.musics.removeAll(taskMusics);
					}

					// One database query loads the file rows for the whole batch.
					List<KGFile> files = FileDao.getByIds(fileIds);
					int failCount = 0;
					for (int i = 0; i < taskMusics.size(); i++) {
						taskMusic = taskMusics.get(i);
						// Songs that already have a hash are skipped and counted neither as
						// success nor as failure.
						if (!TextUtils.isEmpty(taskMusic.getHash()))
							continue;

						// A song whose file row was not returned is also neither success nor
						// failure.
						for (KGFile kgFile : files) {
							if (taskMusic.getFileId() == kgFile.getFileId()) {
								String hashStr = FixMusicManager.computeFileHash(new PathFile(kgFile.getFilePath()));
								if (!TextUtils.isEmpty(hashStr)) {
									KGMusic realMusic = FixMusicManager.mergeDuplicateMusic(taskMusic, hashStr);
									// The merged record keeps the user-added flag of the local
									// entry it replaced.
									realMusic.setUserAdd(taskMusic.userAdd());
									PlaybackServiceUtil.updateHashValueInPlayQueue(taskMusic.getFileId(), null,
											realMusic.getHash());
									successTaskMusics.add(realMusic);
								} else {
									failCount++;
								}
							}
						}
					}

					// The flags come from arg1 and arg2; the delayed re-send below is an empty
					// message, so both are false for every later batch of the same call.
					final boolean toast = (msg.arg1 > 0);
					final boolean checkFull = (msg.arg2 > 0);
					// Playlist insertion has to run on the UI thread, so it is posted to the main
					// looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							CloudMusicUtil.getInstance().addMusicToPlayList(true, successTaskMusics, job.playlist, toast, checkFull, "", null, false,
									null);
						}
					});

					// After each batch the local list refreshes after 100 ms and a hash_calculated
					// broadcast is sent.
					LocalMusicManager.refreshLocalAudiosDelayed(100L);
					BroadcastHelper.sendBroadcast2(new Intent(
							"com.zaltatro.framework.mymusic.cloudtool.fixmusic.hash_calculated"));
					DebugLog.logDebug("BLUE-FixMusicManager", "MSG_WORK_START_WORK: try " + taskCount
							+ " tasks, time used is " + (System.currentTimeMillis() - startMillies) + ", failed "
							+ failCount + " tasks");
					// Under the lock an emptied job is dropped; when no job remains all pending
					// messages are cleared and the worker goes idle.
					synchronized (jobs) {
					if (job.musics.size() == 0) {
						jobs.remove(job);
					}
					if (jobs.size() == 0) {
						DebugLog.logDebug("BLUE-FixMusicManager", "we've done all the job");
						workHandler.removeCallbacksAndMessages(null);
						return;
					}
					}
					// Any pending start is removed first, so only one next batch is ever queued.
					workHandler.removeMessages(MSG_WORK_START_WORK);
					workHandler.sendEmptyMessageDelayed(MSG_WORK_START_WORK, 1000L);
				}
				break;
			}
		}

	}

	/**
	 * For a playlist id already queued, only songs whose music id is not yet in the job are
	 * appended; otherwise a new job stores the caller's list itself, and the worker later removes
	 * songs from that same list.
	 */
	public void addMusicsToJob(List<LocalMusic> musics, Playlist playlist, boolean istoast, boolean isCheckFull) {
		initWorker();
		synchronized (jobs) {
		boolean playlistExits = false;
		for (int i = 0; i < jobs.size(); i++) {
			FixJob job = jobs.get(i);
			if (job.playlist.getPlaylistId() == playlist.getPlaylistId()) {
				playlistExits = true;
				List<LocalMusic> newMusics = new ArrayList<LocalMusic>();
				for (LocalMusic musicToAdd : musics) {
					boolean exist = false;
					for (LocalMusic jobMusic : job.musics) {
						if (jobMusic.getMusicId() == musicToAdd.getMusicId()) {
							exist = true;
						}
					}
					if (!exist) {
						newMusics.add(musicToAdd);
					}
				}
				job.musics.addAll(newMusics);
			}
		}
		if (!playlistExits) {
			FixJob job = new FixJob();
			job.musics = musics;
			job.playlist = playlist;
			jobs.add(job);
		}
		}
		// Any delayed batch is cancelled and an immediate one is sent carrying this call's toast
		// and checkFull flags.
		workHandler.removeMessages(MSG_WORK_START_WORK);
		Message msg = workHandler.obtainMessage(MSG_WORK_START_WORK, istoast ? 1 : 0, isCheckFull ? 1 : 0);
		msg.sendToTarget();
	}

	// ---------------- update local file section ----------------

	/**
	 * 修复本地歌曲属性
	 */
	public static LocalMusic fixLocalMusic(LocalMusic localMusic) {
		// Null input returns null; otherwise the result is null when the song could not be hashed
		// or reloaded, or the fixed object with the original source copied onto it.
		if (localMusic != null) {
			List<LocalMusic> localMusics = new ArrayList<LocalMusic>();
			localMusics.add(localMusic);
			List<LocalMusic> newLocalMusics = fixLocalMusics(localMusics);
			if (null == newLocalMusics || newLocalMusics.size() < 1 || null == newLocalMusics.get(0))
				return null;
			newLocalMusics.get(0).setSource(localMusic.getSource());
			localMusic = newLocalMusics.get(0);
		}
		return localMusic;
	}

	/**
	 * 批量修复本地歌曲属性
	 */
	public static List<LocalMusic> fixLocalMusics(List<LocalMusic> localMusics) {
		return fixLocalMusicsWithHash(localMusics, null);
	}

	/**
	 * 区别fixLocalMusics方法是把hash计算成功的本地歌曲放入hashModifiedLocalMusics。
	 */
	public static List<LocalMusic> fixLocalMusicsWithHash(List<LocalMusic> localMusics,
			List<LocalMusic> hashModifiedLocalMusics) {
		// A null or empty list is returned as it is.
		if (localMusics == null || localMusics.size() == 0) {
			return localMusics;
		} else {
			List<LocalMusic> newLocalMusics = new ArrayList<LocalMusic>();
			KGFile oriKGFile = null;
			for (LocalMusic thisLocalMusic : localMusics) {
				boolean needHashCalc = true;
				oriKGFile = thisLocalMusic.getKGFile();
				// The hash is computed only when neither the song's own file object nor the file
				// row loaded by id has a file hash.
				if (oriKGFile == null || TextUtils.isEmpty(oriKGFile.getFileHash())) {
					oriKGFile = FileServiceFacade.getFileById(thisLocalMusic.getFileId());
					if (null != oriKGFile && !TextUtils.isEmpty(oriKGFile.getFileHash())) {
						needHashCalc = false;
					}
				} else {
					needHashCalc = false;
				}
				
				if (needHashCalc) {
					File musicFile = null;
					if (oriKGFile == null) {
						// With no file row an empty path is hashed.
						musicFile = new PathFile("");
					} else {
						musicFile = new PathFile(oriKGFile.getFilePath());
					}
					String fileHash = computeFileHash(musicFile);
					if (fileHash != null && !TextUtils.isEmpty(fileHash)) {
						KGMusic realMusic = mergeDuplicateMusic(thisLocalMusic, fileHash);
						PlaybackServiceUtil.updateHashValueInPlayQueue(thisLocalMusic.getFileId(), null,
								realMusic.getHash());
						// The song is reloaded by file id to pick up the merged state;
						// hashModifiedLocalMusics receives the original object, not the reloaded
						// one.
						LocalMusic newLocalMusic = LocalMusicDao.getLocalMusicByFileId(thisLocalMusic.getFileId());
						if (null != newLocalMusic) {
							newLocalMusics.add(newLocalMusic);
							if (hashModifiedLocalMusics != null) {
								hashModifiedLocalMusics.add(thisLocalMusic);
							}
						}
					} else {
						// A song whose hash fails is logged and left out of the result.
						DebugLog.logError("BLUE",
								"fixLocalMusicAndDoHashCompletion: hash calc failed " + thisLocalMusic.getDisplayName());
					}
				} else {
					newLocalMusics.add(thisLocalMusic);
				}
			}
			
			List<KGMusic> needCompleteLocalMusics = new ArrayList<KGMusic>();
			for (LocalMusic localMusic : newLocalMusics) {
				// Only songs with a checked hash type and checked info skip info completion.
				if (HashTypeUtils.isCheckedHashType(localMusic.getHashType()) && localMusic.isInfoChecked()) {
				} else {
					needCompleteLocalMusics.add(localMusic);
				}
			}
			completeMusicInfos(needCompleteLocalMusics);
			return newLocalMusics;
		}
	}

	/**
	 * 对象为内存对象，需要做保存逻辑
	 */
	public static void completeMusicInfo(KGMusic music) {
		if (null != music) {
			List<KGMusic> musics = new ArrayList<KGMusic>();
			musics.add(music);
			completeMusicInfos(musics);
		}
	}

	/**
	 * 批量完善歌曲信息
	 */
	public static void completeMusicInfos(List<KGMusic> musics) {
		// Filters out songs already checked, requests fixes from the server, applies them, then
		// saves every unchecked song with updateMusicNoOverride.
		if (musics != null && musics.size() > 0) {
			// 过滤信息已经被修复过的音乐
			List<KGMusic> musicsNotChecked = new ArrayList<KGMusic>();
			for (KGMusic kgSong : musics) {
				if (HashTypeUtils.isCheckedHashType(kgSong.getHashType()) && kgSong.isInfoChecked()) {
				} else {
					musicsNotChecked.add(kgSong);
				}
			}
			
			if (musicsNotChecked.size() != 0) {
				// 为本地音频，请求获得信息
				HistorySidUpdater protocol = new HistorySidUpdater(KGCommonApplication.getAppContext());
				// Blocking network request, bounded by the app's loading timeout.
				List<ErrorMusicEntry> errorMusics = protocol.requestErrorMusics(musicsNotChecked, LoadingTimeout.getLoadingTimeout());
				// 修复后，刷新本地hash
				fixErrorMusics(errorMusics);
				// Each song is saved after fixErrorMusics, so any changes made during the request
				// are written to the database.
				for (KGMusic kgMusic : musicsNotChecked) 
					KGMusicDao.updateMusicNoOverride(kgMusic, true);
				
				// 通知本地歌曲刷掉歌手等字段
				LocalMusicManager.refreshLocalAudiosDelayed(100L);
			}
		}
	}

	/**
	 * @time_consuming
	 */
	private static boolean fixErrorMusics(List<ErrorMusicEntry> errorMusics) {
		// For an entry with a positive sid, a record already holding the corrected hash takes over
		// and the old sid is replaced by it; the song is then saved and the new hash is written to
		// files and the play queue by old hash. Entries without a sid only adopt an existing sid;
		// the result is true once any positive-sid entry is handled.
		boolean isAnyHashUpdated = false;
		for (ErrorMusicEntry entry : errorMusics) {
			KGMusic existing = null;
			DebugLog.logDebug("BLUE",
					"got errorMusic when information completion: " + entry.music.getDisplayName() + ", id "
							+ entry.music.getMusicId());
			if (entry.music.getMusicId() > 0) {
				existing = KGMusicDao.getKGMusicByMusicHash(entry.music.getHash());
				if (null != existing) {
					long kgMusicSid = entry.music.getMusicId();
					entry.music.setMusicId(existing.getMusicId());
					KGMusicDao.replaceMusic(kgMusicSid, existing.getMusicId());
				}
				KGMusicDao.updateMusicNoOverride(entry.music, true);
				FileDao.updateMusicHash(entry.oldHash, entry.music.getHash()); 
				PlaybackServiceUtil.updateHashValueInPlayQueue(-1L, entry.oldHash, entry.music.getHash());
				isAnyHashUpdated = true;
			} else {
				// 没有sid的歌曲只按hash查找本地sid
				existing = KGMusicDao.getKGMusicByMusicHash(entry.music.getHash());
				if (null != existing) {
					entry.music.setMusicId(existing.getMusicId());
				}
			}
		}
		return isAnyHashUpdated;
	}

	
	/**
	 * A null file gives null, and so does a missing MD5 algorithm, which is caught and logged.
	 */
	public static String computeMd5(File file) {
		MessageDigest digest;
		String computeMd5 = null;
		try {
			if (file != null) {
				digest = MessageDigest.getInstance("MD5");
				computeMd5 = Md5Util.hashFileWith(file, digest);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return computeMd5;
	}

	/**
	 * 根据文件流，计算hash值，
	 * 如果存在meta信息（aac类型），返回meta驱动的hash值；
	 * 如果不存在meta信息（mp3等其他类型），返回标准md5
	 */
	public static String computeFileHash(File musicFile) {
		String fileHash = null;
		
		if (musicFile != null && musicFile.exists()) {
			String absPath = musicFile.getAbsolutePath();
			// Only paths ending in m4a, in any case, try the hash tag; an empty tag falls back to
			// MD5, and a missing file gives null.
			if (!TextUtils.isEmpty(absPath) && absPath.toLowerCase().endsWith("m4a")) {
				fileHash = FileUtils.readHashTag(absPath);
			}
			
			if (TextUtils.isEmpty(fileHash)) {
				fileHash = computeMd5(musicFile);
			}
		}
		return fileHash;
	}
}
