/*
 * Deletes a playlist on the server by sending a PlaylistSyncRequest built from the current user,
 * the stored love-playlist version and the playlist. Only a non-null result with command 0x90
 * counts as success; it then removes the playlist's offline operation record and reconciles the
 * local version.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistSyncRequest;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistSyncResult;

/**
 * 服务器删除歌单的线程
 * 
 */
public class CloudDeletePlaylistThread extends CloudSyncTask {
	private Context context;
	private Playlist playlist;

	/**
	 * The current user is captured as ownerId here, while execute reads the user id again for the
	 * request.
	 */
	public CloudDeletePlaylistThread(Playlist playlist) {
		super();
		context = KGCommonApplication.getAppContext();
		this.playlist = playlist;
		this.ownerId = UserSettings.getCurrentUserId();
	}

	@Override
	public void execute() {
		int oldVersion = SettingPrefs.getInstance().getLovePlaylistVersion();
		PlaylistSyncRequest setLMRequestor = new PlaylistSyncRequest(UserSettings.getCurrentUserId(), oldVersion, playlist);
		PlaylistSyncResult result = setLMRequestor.fetch();

		DebugLog.logInfo("CloudDeletePlayListThread", "删除歌单 从服务器库删除--id:"
				+ playlist.getPlaylistId() + ",listId:" + playlist.getListId() + ",name:" + playlist.getName());
		
		if (result != null && result.getCmd() == 0x90) {
			PlaylistOfflineDao.deletePlaylistOperate(playlist.getPlaylistId(), 5);
			DebugLog.logInfo("CloudDeletePlayListThread", "删除歌单成功--id:"
					+ playlist.getPlaylistId() + ",listId:" + playlist.getListId() + ",name:" + playlist.getName());
			// A matching base version lets the returned version be stored directly; otherwise
			// refreshCloud runs instead.
			if (oldVersion == result.getBaseLMVersion()) {
				SettingPrefs.getInstance().setLovePlaylistVersion(result.getLMVersion());
			} else {
				refreshCloud();
			}
		} else {
			// Failure leaves the offline record and stored version unchanged.
			DebugLog.logInfo("CloudDeletePlayListThread", "删除歌单失败--从新开始同步--id:"
					+ playlist.getPlaylistId() + ",listId:" + playlist.getListId() + ",name:" + playlist.getName());
		}
	}

}
