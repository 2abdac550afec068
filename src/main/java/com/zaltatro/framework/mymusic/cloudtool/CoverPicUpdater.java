/*
 * Collects the playlists whose cover should change, asks the server for their cover pictures in
 * batches of at most 30, writes the returned icons into the playlist database and broadcasts a
 * success intent so views refresh. execute runs three steps in order: it filters songTemps into
 * the playlists field, counts the batches, then sends one request per batch. A failed batch still
 * triggers the broadcast when forceUpdateLocal is set.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistSongTemp;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudsync.CoverPicData;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistCoverPicFetcher;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取播放列表封面图片
 *
 */
public class CoverPicUpdater extends CloudSyncTask{

	/**
	 * Input from the caller; each entry supplies a playlist id and the icon path to apply to that
	 * playlist.
	 */
	ArrayList<PlaylistSongTemp> songTemps;
	ArrayList<Playlist> playlists = new ArrayList<Playlist>();
	boolean refreshNullPic = true;		// 如果本地没图了是否刷新成原图
	boolean forceUpdateLocal = false;	// 不管网络请求是否返回正确，都重新刷一下view
	
	public CoverPicUpdater(ArrayList<PlaylistSongTemp> kgPlayListSongsTemps, 
			boolean needrefreshNullPic, boolean forceUpdateLocal) {
		this.songTemps = kgPlayListSongsTemps;
		this.refreshNullPic = needrefreshNullPic;
		this.forceUpdateLocal = forceUpdateLocal;
		
		// ownerId is inherited from CloudSyncTask and is fixed to whichever user is current when
		// the task is built.
		ownerId = UserSettings.getCurrentUserId();
	}

	@Override
	public void execute() {
		int totalSize = 0;
		int max_Query_Data_OneTime = 30;  // 一次最多查询30个
		int query_Count = 0;		// 总的查询次数
		int count = 0;
		int startIndex = 0;
		int endIndex = 0;
		int i = 0, k = 0;
		PlaylistSongTemp temp = null;
		Playlist playlist = null;
		for (i = 0; i < songTemps.size(); i++) {
			temp = songTemps.get(i);
			// An entry with an empty icon is kept only when refreshNullPic is true, and its
			// playlist is then sent with that empty icon path.
			if (refreshNullPic || !TextUtils.isEmpty(temp.getIcon())) {
				playlist = KGPlayListDao.getPlaylistById(temp.getPlaylistId());
				if (playlist != null) {
					// The icon is set on the in-memory playlist loaded from the DAO, so the
					// request carries the new path before anything is saved.
					playlist.setListIconPath(temp.getIcon());
					
					playlists.add(playlist);
				} 
			}
		}
		
		if (playlists != null) {
			totalSize = playlists.size();
			// Ceiling division: 65 playlists give count 2 with remainder 5, so 3 queries; 60 give
			// exactly 2; none gives 0 and the loop below is skipped.
			count = totalSize/max_Query_Data_OneTime;
			if (totalSize % max_Query_Data_OneTime == 0)
				query_Count = count;
			else
				query_Count = count + 1;
		}
		
		// 超过一定数量，分期请求
		for (i = 0; i < query_Count; i++) {
			// The last batch is capped at totalSize; with 65 playlists the third batch covers
			// indexes 60 to 64.
			endIndex = (i + 1) * max_Query_Data_OneTime;
			if (totalSize > endIndex) {
			} else {
				endIndex = totalSize;
			}
			
			startIndex = i * max_Query_Data_OneTime;
			
			List<Playlist> currentUpdateList = new ArrayList<Playlist>();
			for (k = startIndex; k < endIndex; k++) {
				currentUpdateList.add(playlists.get(k));
			}
			
			PlaylistCoverPicFetcher requestor = new PlaylistCoverPicFetcher(
					currentUpdateList);
			CoverPicData cloudMusicCoverPicData = requestor.requestCoverPics();
			// Only status 1 counts as success; a null result or any other status falls through to
			// the forceUpdateLocal branch.
			if (cloudMusicCoverPicData != null && cloudMusicCoverPicData.getStatus() == 1) {
				// The VIP skin name from the response is stored only for users who are not VIP.
				if (!QualityPrivilege.isVipUser()) {
					SettingPrefs prefs = SettingPrefs.getInstance();
					prefs.setVipSkinName(cloudMusicCoverPicData.getVipSkinName());
				}
				KGPlayListDao.updateIconsFromPics(cloudMusicCoverPicData);
				Intent intent = new Intent("com.zaltatro.android.cloud_update_coverpic_success");
				BroadcastHelper.sendBroadcast2(intent);
			} else if (forceUpdateLocal) {	// 仍然刷新UI
				Intent intent = new Intent("com.zaltatro.android.cloud_update_coverpic_success");
				BroadcastHelper.sendBroadcast2(intent);
			}
		}
	}
}
