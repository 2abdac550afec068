package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongUris;
import com.zaltatro.framework.mymusic.cloudsync.FileListRequest;
import com.zaltatro.framework.mymusic.cloudsync.FileListResult;

import java.util.List;

/**
 * The songs of a collected playlist: sort() stores them in the local playlist in the given order
 * (file id and weight 1, 2, ...); run as a cloud task, it sends that order to the playlist's cloud
 * list.
 */
public class PlaylistSongsSorter extends CloudSyncTask {

	private final List<KGMusic> songs;
	private Playlist playlist;
	private volatile boolean sortFinished;

	public PlaylistSongsSorter(List<KGMusic> songs, Playlist playlist) {
		this.songs = songs;
		this.playlist = playlist;
		ownerId = UserSettings.getCurrentUserId();
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public void sort() {
		if (songs != null) {
			for (int i = 0; i < songs.size(); i++) {
				long songId = KGMusicDao.insertMusic(songs.get(i));
				if (songId > 0) {
					KGCommonApplication.getAppContext().getContentResolver().insert(PlaylistSongUris.playlistSongOpenUri,
							PlaylistSongDao.buildPlaylistSongValues(playlist.getPlaylistId(), songId, i + 1, i + 1));
				}
			}
		}
		sortFinished = true;
	}

	public boolean isSortFinished() {
		return sortFinished;
	}

	@Override
	public void execute() {
		if (songs == null || songs.isEmpty() || playlist.getListId() == 0) {
			return;
		}
		FileListRequest request = new FileListRequest(UserSettings.getCurrentUserId(), playlist.getListId(),
				playlist.getVersion(), playlist.getListType());
		for (int i = 0; i < songs.size(); i++) {
			request.addFile(i + 1, i + 1);
		}
		FileListResult result = request.fetch();
		if (result.getCmd() == 144) {
			KGPlayListDao.updatePlaylistVersion(playlist.getPlaylistId(), result.getListFMVersion());
		} else {
			refreshCloud();
		}
	}
}
