/*
 * Puts a list of songs through the paid-download flow of FeeTask and, when executed, writes them
 * into the music and download-task tables and starts their file downloads. The constructor marks
 * every song for download at its quality nearest to high, counts the chargeable songs and builds
 * the FeeTaskInfo. loadResources wraps each song that has a hash as a FeeResource. isQueueable and
 * isAsync decide from those counts and from the songs' charge flags. execute removes duplicate
 * hashes and calls startDownload, which reads the shared resources to mark files that need payment
 * and to build the download tasks.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.download.DownloadHelper;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.common.network.chinaip.ForbiddenTipsHelper;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmDialogStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DownloadFeeTask extends FeeTask<KGSong> {

	/**
	 * Set in the constructor only for a one-song list whose charge fails
	 * MusicFeesUtils.isNotRestricted.
	 */
	private boolean pendingStart = false;
	private String songType;
	/**
	 * Size of the list given to the constructor, duplicates included; allSongsCharged compares
	 * chargedCount with it.
	 */
	private int songCount;
	private int chargedCount;

	private int downloadType;
	private Bundle bundle;
	/**
	 * Target quality for every song: each song is moved to its nearest quality to this, it sets
	 * the task level, and startDownload checks the super-quality privilege against it.
	 */
	private SongQuality quality = SongQuality.QUALITY_HIGH;
	private ArrayList<KGSong> downloadList;
	public static int downloadRequestCode = 1001;
	/**
	 * Holder that findDownloadingInfo passes to the file service to list the entries still
	 * downloading.
	 */
	public static final FileHolder downloadFileHolder = new FileHolder(
			FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode(),
			FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getLabel());

	/**
	 * The bundle must be non-null, because its class loader is set and download_type is read from
	 * it directly. isfromMusicStore is kept in the inherited finished flag. Song source, type and
	 * source name come from the first song only.
	 */
	public DownloadFeeTask(final ArrayList<KGSong> p_downlodList,
			final Bundle bundle, final boolean isfromMusicStore) {
		this.downloadList = p_downlodList;
		this.finished = isfromMusicStore;
		setBundle(bundle);
		bundle.setClassLoader(KGCommonApplication.getAppContext()
				.getClassLoader());
		// A missing is_show_select_dlg key counts as true, so bit 1 of priority is set only when
		// the key is explicitly false.
		if (this.bundle != null
				&& !this.bundle.getBoolean("is_show_select_dlg", true)) {
			// 如果是不弹对话框下载
			priority |= 1;
		}
		downloadType = bundle.getInt("download_type", 0);
		DebugLog.logInfo("musicfees", "isfromMusicStore:\u3000" + isfromMusicStore);
		if (p_downlodList.size() >= 1) {
			setSongSource(p_downlodList.get(0).getSongSource());
			setSongType(p_downlodList.get(0).getSourceType());
			setSourceName(p_downlodList.get(0).getSource());
		}
		songCount = downloadList.size();
		chargedCount = 0;

		for (KGSong tmpSong : p_downlodList) {
			tmpSong.setBehavior("download");
			// The stored quality becomes whatever getNearestSongQuality returns for high, so a
			// song without a high file still gets a usable quality.
			tmpSong.setSongQuality(tmpSong.getNearestSongQuality(quality).getType());
			if (isChargeable(tmpSong, quality)) {
				chargedCount++;
			}
		}
		// Only a one-song list records dialog stats: music type 1 when its charge is restricted, 2
		// otherwise.
		if (songCount == 1 && p_downlodList.size() > 0) {
			ApmDialogStats.markStart();
			ApmDialogStats.markEnd();
			ApmDialogStats.setPackageType(UserSettings.getOpenVipType());
			int charge = p_downlodList.get(0).getCharge();
			if (!MusicFeesUtils.isNotRestricted(charge)) {
				ApmDialogStats.setMusicType(1);
				pendingStart = true;
			} else {
				ApmDialogStats.setMusicType(2);
			}
		}
		FeeTaskInfo feeTaskInfo = new FeeTaskInfo();
		feeTaskInfo.setBehavior("download");
		feeTaskInfo.setRelate(1);
		feeTaskInfo.setType(FeeTaskInfo.TaskType.Download);
		feeTaskInfo.setLevel(MusicFeesUtils.qualityToCode(quality));
		feeTaskInfo.setModule(MusicFeesHelper.getModuleName(songSource));

		setTaskInfo(feeTaskInfo);
		getResources();
	}

	public void setSongType(String songType) {
		this.songType = songType;
	}

	@Override
	public boolean shouldExecute() {
		// When the network service is unavailable the task does not run, and onSkipped shows
		// forbidden tip 1002 instead.
		return ForbiddenTipsHelper.isNetServiceAvailable();
	}

	@Override
	public void onSkipped() {
		ForbiddenTipsHelper.sendForbiddenTips(1002);
	}

	private boolean singleFeeRequired = false;
	private boolean payCheckEnabled = false;

	private boolean secondaryFlag = false;
	private int selectedIndex = -1;

	/**
	 * A list with a song that needs payment waits for the fee screen; a free list downloads at once.
	 */
	@Override
	public boolean isQueueable() {
		// chargedCount holds the songs that isChargeable counted in the constructor.
		if (chargedCount > 0) {
			return true;
		}
		// This check uses MusicFeesUtils.isChargeRequired, which is separate from the 0x444 mask,
		// so it can queue the task even when chargedCount is zero.
		for (KGSong song : downloadList) {
			if (MusicFeesUtils.isChargeRequired(song.getCharge())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for a non-empty list in which every song was counted, for example 3 of 3; an empty
	 * list gives false.
	 */
	public boolean allSongsCharged() {
		return (songCount > 0 && chargedCount == songCount);
	}

	/**
	 * A null list also counts as single, so startDownload skips its single-resource checks for it.
	 */
	private boolean isSingleSong() {
		return downloadList == null || downloadList.size() <= 1;
	}

	/**
	 * The result depends on the charge bits alone: any bit of 0x444 set makes the song chargeable,
	 * so charge 0x004 gives true and 0x008 gives false. Null input throws only while DebugLog
	 * debugging is enabled; otherwise it returns false.
	 */
	private boolean isChargeable(KGSong song, SongQuality quality) {
		if (song != null && quality != null) {
			int songCharge = song.getCharge();
			int chargeStatus = songCharge & 0x444;
			return chargeStatus > 0;
		}
		if (DebugLog.isDebugEnabled()) {
			throw new NullPointerException();
		}
		return false;
	}

	@Override
	public void execute() {

		// 去除重复元素
		LinkedHashMap<String, KGSong> hashMap = new LinkedHashMap<String, KGSong>();
		// LinkedHashMap keeps the first-seen position of each hash, but a later song with the same
		// hash replaces the stored one, so the last duplicate is the one downloaded.
		for (KGSong thisSong : downloadList) {
			hashMap.put(thisSong.getHashValue(), thisSong);
		}

		Collection<KGSong> songC = hashMap.values();
		startDownload(songC);
	}

	/**
	 * Indexes the resources by song hash for createDownloadTasks. Resources without a song or a
	 * hash are left out, and a repeated hash keeps the last resource.
	 */
	private HashMap<String, FeeResource<KGSong>> buildHashDataMap() {
		HashMap<String, FeeResource<KGSong>> dataMap = new HashMap<String, FeeResource<KGSong>>();
		for (FeeResource<KGSong> data : resources) {
			if (data != null && data.getData() != null
					&& data.getData().getHashValue() != null) {
				dataMap.put(data.getData().getHashValue(), data);
			}
		}

		return dataMap;
	}

	public void setBundle(Bundle mBundle) {
		this.bundle = mBundle;
	}

	/**
	 * Favorite, local and cloud sources, and resources without a song, always need a fee. Any
	 * other song needs one only when a bit of 0xccc is set in its charge, so 0x400 gives true and
	 * 0x001 gives false.
	 */
	public boolean needsFee(FeeResource<KGSong> data) {
		KGSong song = data.getData();
		if (!isFavoriteSource() && !isLocalSource() && !isCloudSource()
				&& song != null) {
			int charge = song.getCharge();
			if ((charge & 0xccc) <= 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isAsync() {
		// Every song counted as chargeable makes the task async without looking at the resources.
		// Otherwise every resource must pass hasChargeFlagGroupTwo, and a null or empty list or a
		// null first entry gives false.
		if (allSongsCharged()) {
			return true;
		}
		if (resources != null && resources.size() > 0
				&& resources.get(0) != null) {
			for (int i = 0; i < resources.size(); i++) {
				FeeResource<KGSong> data = resources.get(i);

				// Each resource must carry a song here, because only the first entry is
				// null-checked.
				int charge = data.getData().getCharge();
				if (!MusicFeesUtils
						.hasChargeFlagGroupTwo(charge)) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans the download holder's entries one by one and returns null when the list is null or no
	 * entry has this file id.
	 */
	private KGDownloadingInfo findDownloadingInfo(long fileid) {
		List<KGDownloadingInfo> infolist = FileServiceFacade
				.getDownloadingInfos(downloadFileHolder);
		if (infolist != null) {
			for (KGDownloadingInfo info : infolist) {
				if (info.getFileId() == fileid) {
					return info;
				}
			}
		}
		return null;
	}

	public void removeOldTask(final KGFile kgFile) {
		if (kgFile == null) {
			return;
		}

		final DownloadTask downloadTask = DownloadTaskDao
				.getDownloadTaskByHash(kgFile.getHashValue());
		if (downloadTask == null) {
			return;
		}

		// An existing task for the same hash is deleted, and its running job stopped, only when
		// its quality is lower than the new file's: stored 1 against new 2 removes it, while equal
		// or higher quality keeps it.
		if (downloadTask.getQuality() < kgFile.getQuality()) {
			DownloadTaskDao.deleteDownloadByKey(downloadTask.getDownloadKey());
			KGDownloadingInfo info = findDownloadingInfo(downloadTask
					.getFileId());
			if (info != null) {
				FileServiceFacade.stopJob(info.getJobId());
			}
		}
	}

	/**
	 * The steps run in order: music rows are inserted before files are built from them, and files
	 * are started before tasks are made from the returned ids. The ids, files, music and tasks
	 * arrays are then walked by the same index.
	 */
	public void startDownload(final Collection<KGSong> songCollections) {
		// Clears any local music still flagged under global key 10043 before the new downloads
		// begin.
		removeLocalMusic(0);
		// Songs are filtered against the default quality setting, and the method does nothing when
		// none remain.
		Collection<KGSong> filterSollection = MusicFeesUtils
				.filterUnfetchedSongs(songCollections, PlayerPrefs.getInstance().getDefaultQualitySelect());

		if (filterSollection == null || filterSollection.size() == 0) {
			return;
		}

		HashMap<String, Boolean> chargeMap = new HashMap<String, Boolean>();

		// Collects the hashes of resources whose goods need payment; a matching file gets
		// setNeedPay below. Each such resource must carry a song.
		for (FeeResource<KGSong> data : this.resources) {
			if (data != null && data.getGoods() != null
					&& MusicFeesUtils.needsPayment(data.getGoods())) {
				chargeMap.put(data.getData().getHashValue(), true);
			}
		}
		// With several songs but only one resource, the whole batch stops if that resource has an
		// index and needs a fee, or if it has goods that are not fee goods.
		if (!this.isSingleSong() && this.resources != null
				&& this.resources.size() == 1) {
			FeeResource<KGSong> singleData = this.resources.get(0);
			if (singleData.getIndex() != -1 && this.needsFee(singleData))
				return;
			if (singleData.getGoods() != null
					&& !MusicFeesUtils.isFeeGoods(singleData
							.getGoods()))
				return;
		}
		KGSong[] songsNoDuplicate = new KGSong[filterSollection.size()];
		songsNoDuplicate = filterSollection.toArray(songsNoDuplicate);

		// Announces the network songs about to be added before any database write.
		BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.netsong_read_to_add"));

		KGMusic[] kgMusicList = new KGMusic[songsNoDuplicate.length];
		for (int i = 0; i < kgMusicList.length; ++i) {
			kgMusicList[i] = songsNoDuplicate[i].toMusic();
		}
		long time = System.currentTimeMillis();
		KGMusicDao.bulkInsert(kgMusicList);
		DebugLog.logInfo("czfdownload", "KGMusicDao.bulkInsert time:"
				+ (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		KGMusicDao.updateMusicMv(kgMusicList);
		DebugLog.logInfo("czfdownload", "KGMusicDao.updateMusicMv time:"
				+ (System.currentTimeMillis() - time));
		KGFile[] kgFileList = new KGFile[songsNoDuplicate.length];
		for(int i = 0; i < kgMusicList.length; ++i) {
			// Each file takes the per-song quality set in the constructor.
			KGFile kgFile = kgMusicList[i].toKGFile(
					SongQuality.fromType(songsNoDuplicate[i].getSongQuality()));
			kgFileList[i] = kgFile;
			if(chargeMap != null && chargeMap.containsKey(kgFile.getHashValue())) {
				kgFile.setNeedPay(true);
			}
			if (isUgcUpload()) {
				kgFile.setUgcUpload(true);
			}
			// Files of music source 11 get file type 13 and the kUgcLocalFile tag.
			if (kgMusicList[i].getMusicSource() == 11) {
				kgFile.setFileType(13);
				kgFile.setSourceTag("kUgcLocalFile");
			}
		}
		long t1 = System.currentTimeMillis();
		long[] ids = FileServiceFacade.startDownloadBatch(kgFileList,
				DownloadHelper.downloadFileHolder, false);
		long t2 = System.currentTimeMillis();
		DebugLog.logDebug("czfdownload", "addDownloadFilesReturnIds time:" + (t2 - t1));

		long ttt1 = System.currentTimeMillis();
		HashMap<String, FeeResource<KGSong>> payResultMap = buildHashDataMap();
		DownloadTask[] downloadTasks = DownloadHelper.createDownloadTasks(kgFileList,
				ids, payCheckEnabled, payResultMap);
		DownloadTaskDao.bulkAddDownloadTask(downloadTasks);

		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				{
					if (downloadTasks[i] == null) {
						continue;
					}
					removeOldTask(kgFileList[i]);

					// Tasks with status codes 4 to 9 get the old-task cleanup above and nothing
					// else.
					if (downloadTasks[i].getStatusCode() == 5
							|| downloadTasks[i].getStatusCode() == 4
							|| downloadTasks[i].getStatusCode() == 6
							|| downloadTasks[i].getStatusCode() == 7
							|| downloadTasks[i].getStatusCode() == 8
							|| downloadTasks[i].getStatusCode() == 9) {
						continue;
					}
					// 超高音质且没有下载权限时跳过
					if (downloadTasks[i].getQuality() == SongQuality.QUALITY_SUPER.getType()
							&& downloadTasks[i].getStatusCode() == 1
							&& !QualityPrivilege.hasDownloadPrivilege(quality.getType())) {
						continue;
					}

					// A positive id schedules the new job. An id of zero or less means no new job
					// was made, so the file is handled as already downloaded: it gets history,
					// duplicate removal, a finished task, music-file registration and a finish
					// broadcast.
					if (ids[i] > 0) {
						FileServiceFacade.scheduleJob(ids[i]);
						continue;
					} else if (downloadTasks[i] == null) {
						continue;
					}
					// 没有新任务id时，直接按下载完成处理
					DownloadManagerProgressListener
							.addHistroy(kgFileList[i]);
					DownloadManagerProgressListener.deleteLocalSameMusic(
							kgMusicList[i],
							kgFileList[i].getFileId(),
							2);
					DownloadTaskDao.finishDownloadTaskState(
							downloadTasks[i].getSongId(),
							downloadTasks[i].getQuality(),
							downloadTasks[i].getFileType());

					long addMFId;
					// When the music object has song id -1, the music is read back from KGMusicDao
					// by the task's song id instead.
					if (kgMusicList[i].getSongId() != -1) {
						addMFId = CommonServiceUtil.addMusicFile(
								kgMusicList[i],
								FileServiceFacade.getFileById(downloadTasks[i]
										.getFileId()));
					} else {
						addMFId = CommonServiceUtil
								.addMusicFile(
										KGMusicDao
												.getKGMusicById(downloadTasks[i]
														.getSongId()),
										FileServiceFacade.getFileById(downloadTasks[i]
												.getFileId()));
					}
					// Only a positive id returned by addMusicFile is added to the newly added
					// songs.
					if (addMFId > 0) {
						BackgroundServiceUtil
								.addToNewAddKGSongIdArray(addMFId);
					}
					final Intent intent = DownloadManagerProgressListener
							.newIntentOfDownloadFinishBroadcast(kgFileList[i]);
					BroadcastHelper.sendBroadcast2(intent);
				}
			}
		}
		long ttt2 = System.currentTimeMillis();
		DebugLog.logDebug("czfdownload", "startDownload time:" + (ttt2 - ttt1));

		// Sent once after the loop, but not when the method returned early above.
		BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.add_to_download_manager"));
	}

	/**
	 * The file id under global key 10043 is reset to -1 before use, so each stored id is handled
	 * once. Its local music file is then cancelled, its tasks, new-song mark and row are deleted,
	 * and its track is removed from playback. Playback end is broadcast only when the queue
	 * becomes empty.
	 */
	public void removeLocalMusic(int byWho){
		long fileId = GlobalVariableManager.getInstance().getLong(10043, -1L);

		if (fileId != -1) {
			GlobalVariableManager.getInstance().setLong(10043, -1L);

			LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(fileId);
			if (localMusic != null) {
				FileServiceFacade.cancelFileAtPath(localMusic.getFileId(),
						7, true, localMusic.getFilePath());
				DownloadTaskDao.deleteDwonloadBySongFileId(localMusic.getSongId(),
						localMusic.getFileId(), 0);

				BackgroundServiceUtil.removeNewAddKGSongId(localMusic.getKGSongId());
				LocalMusicDao.deleteLocalMusic(new LocalMusic[] { localMusic });

				long[] ids = new long[] { localMusic.getFileId() };
				PlaybackServiceUtil.removeTrackById(ids);
				BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.delete_audio_over"));
				BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.remove_audio"));
				if(PlaybackServiceUtil.getQueueSize() == 0)
					BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.music.playbackend"));
			}
		}
	}

	@Override
	public List<FeeResource<KGSong>> loadResources() {
		List<FeeResource<KGSong>> mResourceList = null;
		int size = 0;
		if (downloadList != null) {
			size = this.downloadList.size();
			mResourceList = new ArrayList<FeeResource<KGSong>>(size);
			for (KGSong song : downloadList) {
				// A song with none of its four hashes set gets no resource, so resources can be
				// shorter than downloadList. A null list gives an empty list.
				if (TextUtils.isEmpty(song.getHashValue())
						&& TextUtils.isEmpty(song.getHash_320())
						&& TextUtils.isEmpty(song.getSqHash())
						&& TextUtils.isEmpty(song.getM4aHash())) {
					continue;
				}
				mResourceList.add(new FeeResource<KGSong>(song));
			}
		} else {
			mResourceList = new ArrayList<FeeResource<KGSong>>(size);
		}
		return mResourceList;

	}

}
