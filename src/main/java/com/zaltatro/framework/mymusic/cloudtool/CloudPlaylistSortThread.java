/*
 * Uploads the order of the user's playlists to the cloud. addPlaylists collects playlists, writes
 * their weights locally and, when type is 2, queues them in the offline table. execute then sends
 * those with a positive cloud list id in a SortRequest against the stored love playlist version,
 * so addPlaylists must be called first. On a 0x90 response it removes the offline entries, writes
 * the weights again and adopts the server's total version when base versions match, or calls
 * refreshCloud when they do not.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.mymusic.cloudsync.SortRequest;
import com.zaltatro.framework.mymusic.cloudsync.SortResult;

import java.util.ArrayList;
import java.util.List;

public class CloudPlaylistSortThread extends CloudSyncTask {

	private List<Playlist> playlists = new ArrayList<Playlist>();
	private int type;
	private int favoritePlaylistId;

	public CloudPlaylistSortThread(int type) {
		this.type = type;
		this.ownerId = UserSettings.getCurrentUserId();
	}

	
	void log(String str) {
		DebugLog.logError("yabinCloudSync", "CloudPlayListSortThread-->log," + str);
	}

	@Override
	public void execute() {
		log("realRun");
		// An empty list ends the run at once, so a task that never received playlists does
		// nothing.
		if(playlists == null || playlists.size() <= 0 ){
			return;
		}
		int oldVersion = SettingPrefs.getInstance().getLovePlaylistVersion();
		SortRequest setLMRequestor = new SortRequest(oldVersion);
		for (Playlist playlist : playlists) {
			if (playlist.getListId() > 0) {
				setLMRequestor.addPlaylist(playlist);
			}
		}
		// When no playlist has a cloud list id, nothing is sent and the offline entries stay.
		if (setLMRequestor.getEntryCount() == 0)
			return;

		SortResult responsor = setLMRequestor.fetch();

		if (responsor != null && responsor.getCmd() == 0x90) {
			PlaylistOfflineDao.deletePlaylists(playlists,
					3);
			KGPlayListDao.batchUpdateWeights(playlists);
			// A stored version of 7 against a server base of 7 takes the server's total version; a
			// base of 6 calls refreshCloud instead.
			if (oldVersion == responsor.getBaseVersion()) {
				SettingPrefs.getInstance().setLovePlaylistVersion(
						responsor.getTotalVersion());
			} else {
				refreshCloud();
			}
		} else {
			DebugLog.logError("BLUE", "CloudPlaylistRename failed");
		}
	}

	public void addPlaylists(List<Playlist> inList) {
		if(inList != null){
			this.playlists.addAll(inList);
			// Weights are written for every playlist gathered so far, so repeated calls rewrite
			// earlier entries too; favoritePlaylistId ends as the id of the last playlist with
			// weight 2.
			KGPlayListDao.batchUpdateWeights(playlists);
			for(Playlist play : playlists){
				if(play.getWeight() == 2){
					favoritePlaylistId = play.getPlaylistId();
				}
			}
			if (type == 2) {
				PlaylistOfflineDao.insertPlaylists(3, playlists);
			}
		}
	}

}
