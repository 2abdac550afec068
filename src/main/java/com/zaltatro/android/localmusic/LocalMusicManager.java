/*
 * Keeps the local song library and its singer and album groupings in static shared state, and
 * rebuilds them on one background HandlerThread. Refresh requests, from public methods or
 * broadcasts, post message 1 to the handler and replace any pending one. The handler saves any
 * DataProvider list by weight, runs refreshLocalAudiosSync, then starts LocalMusicFixer. The sync
 * refresh loads songs by the sort-type setting, publishes the count, rebuilds album categories and
 * starts album matching, rebuilds singer groupings, then broadcasts local_audio_change.
 * Broadcast-driven refreshes happen only after registerReceivers.
 */
package com.zaltatro.android.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.albummatch.AlbumMatcher;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongClassification;
import com.zaltatro.android.common.entity.IndexedList;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;

import java.util.ArrayList;

public class LocalMusicManager {

	/**
	 * Set true only when the play-count sort reuses the cached song objects, false when it builds
	 * a new list.
	 */
	public static boolean isAudioListReady=false;
	
	private static Handler handler;
	private static AlbumMatcher albumMatcher;

	public static final FileHolder localFileHolder = new FileHolder(
			FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode(),
			FileHolderType.FILE_HOLDER_TYPE_LOCAL.getLabel());
	
	public static IndexedList<LocalMusic> localMusicList = new IndexedList<LocalMusic>();
	public static IndexedList<SongClassification> singerCategories = new IndexedList<SongClassification>();
	public static IndexedList<SongClassification> albumCategories = new IndexedList<SongClassification>();
	public static ArrayList<SongClassification> sortedClassifications = new ArrayList<SongClassification>();

	private static boolean isAudioReadDone = false;
	private static boolean isAlbumMatchDone = false;

	/**
	 * Empty arrays serve purely as monitor objects for the two done flags.
	 */
	private static byte[] audioReadLock = new byte[0];
	private static byte[] albumMatchLock = new byte[0];

	public static void setAlbumMatchDone(boolean isLocalAlbumMatchSuccess) {
		synchronized (albumMatchLock) {
			isAlbumMatchDone = isLocalAlbumMatchSuccess;
		}
	}

	/**
	 * Stays -1 until a refresh produces a non-null song list.
	 */
	public static Integer localAudioCount = -1;

	private static void notifyCount(int size) {
		GeneralSetting.getInstance().setCurrentLocalAudioSize(size);
	}

	public static DataProvider dataProvider;

	/**
	 * Action 1 makes loadAudios always build a fresh list; action 0 lets the play-count sort keep
	 * the cached objects.
	 */
	public static void refreshLocalAudios() {
		refreshLocalAudiosInThread(0, 1);
	}
	/**
	 * Only ever set to true in this class.
	 */
	public static boolean delayedRefresh=false;

	public static void refreshLocalAudiosDelayed(long delay) {
		refreshLocalAudiosInThread(delay, 1);
	}

	public static void refreshLocalAudiosInThread(long delay, int action) {
		DebugLog.logDebug("BLUE", "refreshLocalAudiosInThread " + delay);

		if (delay > 0) {
			delayedRefresh = true;
		}

		initHandler();

		ArrayList<LocalMusic> localMusics = null;
		// The provider's list is later persisted by weight before the reload, so the weight-sorted
		// query sees it.
		if (dataProvider != null && dataProvider.hasLocalMusics()) {
			synchronized (localMusicList) {
				localMusics = dataProvider.getLocalMusics();
			}
		}
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = action;
		if (localMusics != null) {
			msg.obj = localMusics;
		}
		// Dropping the pending message collapses bursts into one refresh where the last request's
		// delay and action win; e.g. scan_over (delay 1) followed at once by update_audio_list
		// runs a single refresh with delay 0 and action 1.
		handler.removeMessages(1);
		handler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Created on first use; every refresh message is then handled one at a time on this one
	 * thread.
	 */
	private static void initHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread(
					LocalMusicManager.class.getSimpleName());
			thread.start();
			handler = new Handler(thread.getLooper(), new Handler.Callback() {

				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (msg.obj != null) {
							LocalMusicDao.saveFromKGSongsSortedByWeight((ArrayList<LocalMusic>) msg.obj);
						}
						refreshLocalAudiosSync(msg.arg1);
						// The fixer gets the provider list or null, and null makes it fix every
						// weight-ordered song; its static flag limits this to the first refresh.
						new LocalMusicFixer().fixMusicsAsync((ArrayList<LocalMusic>)msg.obj);
						break;
					}
					return false;
				};
			});
		}
	}

	/**
	 * Class-level synchronized serializes callers; both done flags are cleared first so readers
	 * see a not-ready state while rebuilding.
	 */
	public static synchronized void refreshLocalAudiosSync(int action) {
		long t1 = System.currentTimeMillis();
		setAudioReadDone(false);
		setAlbumMatchDone(false);
		
		loadAudios(action);
		ArrayList<LocalMusic> songs = localMusicList.getList();
		// With a null list the count, groupings and broadcast are all skipped and the read-done
		// flag stays false.
		if (songs != null) {
			localAudioCount = songs.size();
			notifyCount(localAudioCount);
			setAudioReadDone(true);

			// Each grouping is built in a new IndexedList and assigned only once complete, so
			// readers see either the old or the new one.
			IndexedList<SongClassification> temps = new IndexedList<SongClassification>();
			temps.setIndexedList(LocalMusicDao.getClassificationListFromKGSongsBySortType(3, 2), 3);

            albumCategories = temps;
            // Must precede startCheck because it creates albumMatcher on first use.
            refreshAlbums();
            albumMatcher.startCheck();

            IndexedList<SongClassification> temps2 = new IndexedList<SongClassification>();
            temps2.setIndexedList(LocalMusicDao.getClassificationListFromKGSongsBySortType(1, 2), 2);

            singerCategories = temps2;
            sortedClassifications = LocalMusicDao.getClassificationListFromKGSongsBySortType(2, 2);

			Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");
			// Tab 0 marks a full refresh; refreshAlbumsOnly sends tab 1.
			intent.putExtra("change_tab", 0);
			BroadcastHelper.sendBroadcast2(intent);

			long t2 = System.currentTimeMillis();
			DebugLog.logDebug("asmithlocalmusic", "refreshLocalAudios finish size:"
					+ localAudioCount + ",reflesh time:" + (t2 - t1));
			DebugLog.logDebug("asmithlocalmusic", "reflesh timestamp:"
					+ System.currentTimeMillis());
		}
	}

	/**
	 * Runs from the album matcher callback and rebuilds only the album categories.
	 */
	public static void refreshAlbumsOnly() {
		IndexedList<SongClassification> temps = new IndexedList<SongClassification>();
		temps.setIndexedList(LocalMusicDao.getClassificationListFromKGSongsBySortType(3, 2), 3);
		
		albumCategories = temps;
		
		Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");
		intent.putExtra("change_tab", 1);
		BroadcastHelper.sendBroadcast2(intent);
	}

	private static boolean isCacheValid = false;

	public static void setCacheValid(boolean localAudioCacheDataIsValid) {
		synchronized (cacheLock) {
			isCacheValid = localAudioCacheDataIsValid;
		}
	}

	public static void setAudioReadDone(boolean isReadAudioFinished) {
		synchronized (audioReadLock) {
			isAudioReadDone = isReadAudioFinished;
		}
	}

	private static final Object cacheLock = new Object();

	public static void setAudioListReady(boolean flag) {
		synchronized (cacheLock) {
			isAudioListReady = flag;
		}
	}

	/**
	 * Picks the query by sort type: 0 is user-added by time, 2 is play count with cache reuse, 6
	 * is custom weight order, and 1 or any other value is file-name order with different
	 * arguments. The result replaces localMusicList whole and marks the cache valid.
	 */
	private static void loadAudios(int action)
	{
		IndexedList<LocalMusic> temps = new IndexedList<LocalMusic>();

		if (GeneralSetting.getInstance().getLocalAudioSortType() == 0) {
			ArrayList<LocalMusic> tempSongs = LocalMusicDao.getUserAddAudioFromKGSongsSortedByTime();
			temps.setList(tempSongs);
		} else if (2 == GeneralSetting.getInstance().getLocalAudioSortType()) {
			GeneralSetting.getInstance().setLocalAudioSortIsFirstPlayCountSort(false);
			ArrayList<LocalMusic> songs_cache = localMusicList.getList();
			boolean isNeedChange = true;
			ArrayList<LocalMusic> songs = LocalMusicDao.getAudioFromKGSongsSortedByPlayCount();
			int num = 0;
			// 歌曲集合未变时沿用缓存列表，只更新其中的字段
			if (action == 0 && songs_cache != null  && songs != null
					&& songs_cache.size() == songs.size()) {
				isNeedChange = false;
				for (LocalMusic song_cache : songs_cache) {
					num = 0;
					for (LocalMusic song : songs) {
						if (song.getFileId() != song_cache.getFileId()) {
							num++;
							continue;
						}
						song_cache.setPlayCount(song.getPlayCount());
						song_cache.setFile(song.getFile());
						song_cache.setDisplayName(song.getDisplayName());
						song_cache.setSingerName(song.getSingerName());
						song_cache.setAlbumName(song.getAlbumName());
						song_cache.setAlbumId(song.getAlbumId());
						song_cache.setCloudHash(song.getCloudHash());
						song_cache.setCloudInfo(song.getCloudInfo());
						break;
					}
					if (num == songs.size()) {
						isNeedChange = true;
						break;
					}

				}
			}

			if (isNeedChange) {
				temps.setList(songs);
				setAudioListReady(false);
			} else {
				temps.setList(songs_cache);
				setAudioListReady(true);
			}

		} else if (6 == GeneralSetting.getInstance().getLocalAudioSortType()) {
			ArrayList<LocalMusic> tempSongs;
			// On the first custom sort, stored weights are used if any exist (max above zero);
			// otherwise the in-memory list or the by-time list is saved as the initial weight
			// order for later loads.
			if (GeneralSetting.getInstance().isLocalAudioSortIsFirstCustomSort()) {
				GeneralSetting.getInstance().setLocalAudioSortIsFirstCustomSort(
						false);
				if (LocalMusicDao.getMaxMusicWeight() > 0) {
					tempSongs = LocalMusicDao.getAudioFromKGSongsSortedByWeight();
				} else {
					if (localMusicList!=null && localMusicList.getList()!=null) {
						tempSongs = localMusicList.getList();
					} else {
						tempSongs = LocalMusicDao.getUserAddAudioFromKGSongsSortedByTime();
					}
				}
				LocalMusicDao.saveFromKGSongsSortedByWeight(tempSongs);
			} else {
				tempSongs = LocalMusicDao.getAudioFromKGSongsSortedByWeight();
			}
			temps.setList(tempSongs);
		} else if (1 == GeneralSetting.getInstance().getLocalAudioSortType()) {
			temps.setIndexedList(LocalMusicDao.getUserAddAudioFromKGSongsSortedByFileName(1), 1);
		} else {
			temps.setIndexedList(LocalMusicDao.getUserAddAudioFromKGSongsSortedByFileName(3), 4);
		}
		// scanSongs iterates the list, so it runs only for a non-null list.
		ArrayList<LocalMusic> songs = temps.getList();
		// Files are marked as existing before the list is published.
		if (songs != null) {
			scanSongs(songs);
		}
		localMusicList = temps;
		setCacheValid(true);
	}

	/**
	 * Creates the matcher once; its callback marks matching done and rebuilds albums unless its
	 * flag reports nothing to match.
	 */
	private static void refreshAlbums() {
		if (albumMatcher == null) {
			albumMatcher = new AlbumMatcher(new AlbumMatcher.Callback() {
				public void onCheckFinished(boolean isNeedMarchMusicsNull) {
					if (!isNeedMarchMusicsNull) {
						setAlbumMatchDone(true);
						refreshAlbumsOnly();
					}
				}
			});
		}
	}

	/**
	 * Songs that are null, lack a file or have an empty path are skipped, and a song without a
	 * valid file gets no cache entry at all.
	 */
	public static void scanSongs(ArrayList<LocalMusic> songList) {
		for (LocalMusic song : songList) {
			if (song == null || song.getFile() == null
					|| TextUtils.isEmpty(song.getFile().getFilePath())) {
				continue;
			}
			if (song.hasValidFile()) {
				ScanUtil.FileStateCache.putExistState(song.getFile().getFilePath(),
						true);
			}
		}
	}

	/**
	 * Set through the public dataProvider field; a null provider or one without songs makes
	 * refreshes skip the weight save.
	 */
	public static interface DataProvider {
		boolean hasLocalMusics();

		ArrayList<LocalMusic> getLocalMusics();
	}

    private static BroadcastReceiver localAudioReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These six actions trigger an immediate full refresh with action 1.
			if (("com.zaltatro.android.local_to_netsong_success".equals(action))
					|| ("com.zaltatro.android.update_audio_list".equals(action))
					|| ("com.zaltatro.android.delete_audio_over".equals(action))
					|| ("com.zaltatro.android.action.download_list_refresh".equals(action))
					|| ("com.zaltatro.android.update_playlist".equals(action))
					|| ("android.intent.action.song.artistname.changed".equals(action))) {
				refreshLocalAudios();
			} else if ("com.zaltatro.android.scan_over".equals(action)) {
				refreshLocalAudiosDelayed(1L);
            } else if ("com.zaltatro.android.action.fix.record".equals(action)
                    || "android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT".equals(action)
                    || "android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action)) {
                // These requests use action 0, so under play-count sort the cached song objects
                // can be kept and updated.
                refreshLocalAudiosInThread(1L, 0);
            }
		}
	};

	public static void registerReceivers() {
		// Lists the same ten actions that localAudioReceiver handles; a new action must be added
		// in both places.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.local_to_netsong_success");
		filter.addAction("com.zaltatro.android.update_audio_list");
		filter.addAction("com.zaltatro.android.delete_audio_over");
		filter.addAction("com.zaltatro.android.action.download_list_refresh");
		filter.addAction("com.zaltatro.android.update_playlist");
		filter.addAction("android.intent.action.song.artistname.changed");
		filter.addAction("com.zaltatro.android.scan_over");
		filter.addAction("com.zaltatro.android.action.fix.record");
		filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
		filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
		BroadcastHelper.registerLocalReceiver(localAudioReceiver, filter);
	}

	public static void unregisterReceivers() {
		BroadcastHelper.unregisterLocalReceiver(localAudioReceiver);
	}
}
