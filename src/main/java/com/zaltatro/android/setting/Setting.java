/*
 * Clears the app's cached files in two tiers. clearCacheWithoutAvatar empties the download,
 * ringtone, MV, listen-cache and lyric areas through the cache cleaner, SD-card cache manager,
 * file service and holder DAO. clearCacheFiles runs that first and then also empties the three
 * singer image directories. releaseWakeLock releases the class-wide wake lock if one is held.
 */
package com.zaltatro.android.setting;

import android.content.Context;
import android.os.PowerManager;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.common.utils.CacheCleaner;
import com.zaltatro.framework.common.utils.SdcardCacheManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * @detail 设置里相关的
 */
public class Setting {

	public  static void releaseWakeLock() {
		// The null and isHeld checks let this be called any number of times, including before any
		// lock exists, without releasing a lock that is not held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static void clearCacheFiles() {
		// Everything the narrower clear removes goes first; only the singer image folders are
		// added on top.
		clearCacheWithoutAvatar();
		// 歌手图片缓存文件夹
		CacheCleaner.clearDirectory(new PathFile(StoragePaths.SingerResDir));
		CacheCleaner.clearDirectory(new PathFile(
				StoragePaths.KugouFsSingerResDir));
		CacheCleaner.clearDirectory(new PathFile(
				StoragePaths.CustomSingerResDir));
	}

	public static void clearCacheWithoutAvatar() {
		Context context = KGCommonApplication.getAppContext();

		// 下载和电台快速下载目录
		CacheCleaner.trimCache(context, StoragePaths.DownCRadioDir, 0);

		SdcardCacheManager.getInstance().clearCaches(0xffff);

		// 彩铃文件
		FileHolder holderRingDownload = new FileHolder();
		holderRingDownload
				.setLabel(FileHolderType.FILE_HOLDER_TYPE_RINGTONE.getLabel());
		holderRingDownload.setCode(FileHolderType.FILE_HOLDER_TYPE_RINGTONE.getCode());
		FileServiceFacade.removeHolder(holderRingDownload);

		// 彩铃试听文件
		FileHolder holderRingPlay = new FileHolder();
		holderRingPlay
				.setLabel(FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN.getLabel());
		holderRingPlay.setCode(FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN
				.getCode());
		FileServiceFacade.removeHolder(holderRingPlay);

		// 所有音乐铃声文件夹
		CacheCleaner.trimCache(context, StoragePaths.KugouRingDownCDir, 0);

		FileServiceFacade.ensureFreeSpace(0);

		// mv_down
		FileServiceFacade.deleteCacheFiles(StoragePaths.MvDownCDir, 0);
		// mv_ad
		FileServiceFacade.deleteCacheFiles(StoragePaths.MvAdDir, 0);

		// The file of the song now playing is spared, so clearing the cache does not delete what
		// is being played.
		KGSong playing = PlaybackServiceUtil.getCurKGSong();
		// Stays -1 when nothing is playing, and that value is passed on as the file to keep.
		long keepid = -1;
		if (playing != null) {
			keepid = playing.getFileId();
		}
		FileHolderDao.deleteByTypeExceptFile(
				FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode(), keepid);
		FileServiceFacade.cancelByHolderType(
				FileHolderType.FILE_HOLDER_TYPE_CACHE.getCode(), 0);
		
		CacheCleaner.clearDirectory(new PathFile(StoragePaths.ShiquLyricsDir));
	}
	
	/**
	 * Shared static lock that releaseWakeLock checks; it starts as null.
	 */
	private static PowerManager.WakeLock  wakeLock = null;
}
