/*
 * Pushes songs newly added to a playlist up to the cloud copy of that list and records them
 * locally. The constructor drops songs whose music has an empty hash. saveMusicsToList writes each
 * song's local flag and weight in batched content provider operations, can narrow the list through
 * the map given to setWeightMap, and queues the songs in the offline table. execute, when the
 * network is connected, collects the songs that need uploading into one FileListRequest and marks
 * the rest as local with their weight. It clears the batch's offline entries once the server
 * accepts, or at once when nothing needed sending, and calls refreshCloud when base versions
 * disagree.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.database.HashMappingStore;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudsync.FileListRequest;
import com.zaltatro.framework.mymusic.cloudsync.FileListResult;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CloudAddMusicsToListThread extends CloudSyncTask {

	/**
	 * The caller's list object is kept and changed in place: the constructor removes entries and
	 * saveMusicsToList clears and refills it, so the caller sees both changes and execute reads
	 * the result.
	 */
	private final List<PlaylistMusic> musicList;
	private Playlist playlist;
	private final Context context;
	/**
	 * Keys are PlaylistMusic.hashCode() values and values are weights; while it is null,
	 * saveMusicsToList keeps every song, so it must be set before that call to have any effect.
	 */
	private HashMap<Integer, Integer> weightMap;

	public CloudAddMusicsToListThread(List<PlaylistMusic> musicList,
									  Playlist playlist) {
		this.musicList = musicList;
		this.playlist = playlist;
        this.ownerId = UserSettings.getCurrentUserId() ;
		this.context = KGCommonApplication.getAppContext();
		// Removal goes through the iterator so the list can shrink while it is being walked
		// without a ConcurrentModificationException; null entries stay in the list and later loops
		// skip them.
		if (this.musicList != null) {
			Iterator<PlaylistMusic> iterator = this.musicList.iterator();
			while (iterator.hasNext()) {
				PlaylistMusic kgMusic = iterator.next();
				if (kgMusic != null && TextUtils
						.isEmpty(kgMusic.getKgMusic().getHashValue())) {
					iterator.remove();
					String logString = "got empty hash value";
					if (kgMusic != null) {
						logString += " , " +
								kgMusic.getKgMusic().getDisplayName();
					}
					DebugLog.logError("BLUE-CloudAddMusicsToListThread", "got empty hash value, " + logString);
				}
			}

		}

	}

	@Override
	public void execute() {
		// With no connection nothing is sent and the offline entries are left as they are.
		if(NetworkUtils.isNetworkConnected(context)){
			DebugLog.logDebug("BLUE-CloudAddMusicsToListThread", "歌曲修改--数量:" + musicList.size());
			// Ids are taken from every non-null song, including ones skipped below, so clearing
			// offline entries covers the whole batch.
			long[] musicIdArray = new long[musicList.size()];
			int idCount = 0;
			for (int i = 0; i < musicIdArray.length; i++)
				if (musicList.get(i) != null)
					musicIdArray[idCount++] = musicList.get(i).getKgMusic().getMusicId();
			// Null entries leave gaps at the end, so the array is trimmed: four songs with one
			// null give idCount 3 and an array of three ids.
			musicIdArray = Arrays.copyOf(musicIdArray, idCount);
			// The playlist is read again from the database; if it no longer exists, only its
			// offline entries are removed, using the id from the passed-in playlist.
			Playlist playlist = KGPlayListDao.getPlaylistById(this.playlist.getPlaylistId());
			if (playlist == null) {
				PlaylistOfflineDao.deleteSongs(-1,
						musicIdArray, this.playlist.getPlaylistId());
			} else {
				// A local row without a cloud list id borrows the id and version of the passed-in
				// playlist; if the id is still 0 afterwards, nothing is sent and the offline
				// entries remain.
				if (playlist.getListId() == 0) {
					playlist.setListId(this.playlist.getListId());
					playlist.setVersion(this.playlist.getVersion());
				}

				if (playlist.getListId() != 0) {
					FileListRequest cloudRequest = new FileListRequest(
							UserSettings.getCurrentUserId(),
							playlist.getListId(), playlist.getVersion(),
							playlist.getListType());
					for (int i = 0, count = musicList.size(); i < count; i++) {
						if (musicList.get(i) == null) {
							continue;
						}
						KGMusic kgmusic = musicList.get(i).getKgMusic();
						String hashValue = kgmusic.getHashValue();
						// Songs whose hash fails the mp3 hash check are neither sent nor marked
						// local.
						if(!AppInfoUtils.isValidHash("mp3",hashValue)){
							continue;
						}
						boolean needUpload = needsUpload(kgmusic);
						if (needUpload) {
							cloudRequest.addFile((int) musicList.get(i).getFileId(), musicList.get(i).getWeight());
						} else {
							//如果不需要上传，就去检查这个hash值是不是别的歌曲的mapping hash
							//如果是别的歌曲的mapping hash，也认为这个歌曲需要上传
							if (TextUtils.isEmpty(HashMappingStore.getNewHash(kgmusic.getHashValue())) &&
									TextUtils.isEmpty(HashMappingStore.getOldHash(kgmusic.getHashValue()))) {
								BackgroundServiceUtil.trace(new SourceTask(context, EasyTraceEvents.ADD_SONG_NO_UPLOAD));
								PlaylistSongDao.updateLocalFlagAndWeight(
										playlist.getPlaylistId(),
										kgmusic.getMusicId(),
										1, musicList.get(i).getWeight());
								GeneralSetting.getInstance().setPlaylistUserFlag(playlist.getName(),playlist.getCreateUserName());
							} else {
								cloudRequest.addFile((int) musicList.get(i).getFileId(), musicList.get(i).getWeight());
							}
						}
					}
					// When every song was handled locally, no request is made and the offline
					// entries are cleared straight away.
					if (cloudRequest.getFileCount() > 0) {
						FileListResult responsor = cloudRequest.fetch();
						// Only a non-null response whose command equals 0x90 counts as accepted;
						// anything else is only logged and the offline entries stay.
						if (responsor != null
								&& responsor.getCmd() == 0x90) {
							PlaylistOfflineDao.deleteSongs(
									-1, musicIdArray,
									playlist.getPlaylistId());
							// The local version must equal the server's base version, or be 1
							// against a server base of 0: local 5 with base 5 passes, local 1 with
							// base 0 passes, local 5 with base 4 goes to refreshCloud.
							if (playlist.getVersion() == responsor
									.getBaseListFMVersion() || (
											responsor
													.getBaseListFMVersion() == 0 && playlist
													.getVersion() == 1)) {
								// A count of zero or less from the server resets the stored love
								// playlist version to 0 and starts a cloud refresh.
								if (responsor.getCount() <= 0) {
									SettingPrefs.getInstance().setLovePlaylistVersion(0);
									refreshCloud();
								}
								// Only when the inherited autoUpdate flag is set does the local
								// version move to the server's new version.
								if (autoUpdate) {
									KGPlayListDao.updatePlaylistVersion(playlist.getPlaylistId(),
													responsor.getListFMVersion());
								}
								DebugLog.logDebug("BLUE-CloudAddMusicsToListThread",
												  "歌曲重新排序同步收藏列表成功:" + playlist.getVersion());
							} else {
								// 版本号不对
								DebugLog.logError("BLUE",
												  "cloud sort musics thread version mismatch, local base version is "
														  + playlist.getVersion()
														  + ", server base version is "
														  + responsor.getBaseListFMVersion());
								refreshCloud();
							}
						} else {
							DebugLog.logError("BLUE-CloudAddMusicsToListThread",
											  "CloudSortMusicsToList failed" + (responsor != null ?
																				responsor.getCmd() :
																				" null "));
						}
					} else {
						PlaylistOfflineDao.deleteSongs(-1,
								musicIdArray, playlist.getPlaylistId());
					}
				}
			}
		}
	}


	/**
	 * 保存播放列表(将播放列表的持久化保存)
	 */
	public boolean saveMusicsToList() {
		// Returns false without writing anything for a null or empty list, and true otherwise.
		if (musicList != null && musicList.size() > 0) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			for (int i = 0, count = musicList.size(); i < count; i++) {
				if (musicList.get(i) == null) {
					continue;
				}
				ContentProviderOperation operation = PlaylistSongDao.buildUpdateLocalFlagOperation(
								playlist.getPlaylistId(), musicList.get(i).getMusicId(),
						musicList.get(i).getLocalFlag(), musicList.get(i).getWeight());
				operationList.add(operation);
			}
			// Flags and weights are written before any filtering, so every non-null song gets its
			// row updated even if the weight map later drops it from the offline insert.
			PlaylistSongDao.applyOperationsInBatches(context, operationList);

			// 只保留weightMap中有权重的歌曲，并设置其权重
			if (weightMap != null) {
				ArrayList<PlaylistMusic> temp = new ArrayList<PlaylistMusic>();
				for (int i = 0, count = musicList.size(); i < count; i++) {
					PlaylistMusic music = musicList.get(i);
					if (music != null) {
						// Songs are looked up by hashCode(): with a map holding only A's hash
						// mapped to 3, songs A and B become the single song A with weight 3.
						Integer weight = weightMap.get(music.hashCode());
						if (weight != null) {
							temp.add(music);
							music.setWeight(weight);
						}
					}
				}
				musicList.clear();
				musicList.addAll(temp);
			}
			PlaylistOfflineDao.insertSongs(
					7, musicList,
					playlist
			);
			return true;
		} else {
			return false;
		}
	}

	public void setWeightMap(HashMap<Integer, Integer> weightMap) {
		this.weightMap = weightMap;
	}

	/**
	 * Returns true for cloud hash state 1, and for state 0 with a non-empty hash only if
	 * FixMusicManager.completeMusicInfo moves the state to 1; a null track or any other state
	 * gives false.
	 */
	private boolean needsUpload(KGMusic track) {
		boolean needUpload = false;
		if (track != null) {
			switch (track.getCloudHashState()) {
				case 0:
					String hashValue = track.getHashValue();
					if (!TextUtils.isEmpty(hashValue)) {
						FixMusicManager.completeMusicInfo(track);
						if (track.getCloudHashState() == 1) {
							needUpload = true;
						}
					}
					break;
				case 1:
					needUpload = true;
					break;
				default:
					break;
			}
		}
		return needUpload;
	}
}
