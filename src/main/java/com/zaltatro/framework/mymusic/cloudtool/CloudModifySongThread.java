/*
 * Sends changes to songs of a cloud playlist in one SongModifyRequest. execute needs the network
 * and the playlist still present in the local database. For each song it either adds a modify
 * entry built from the cloud file id, hash, size, duration, weight, bitrate, file name, ids and
 * extra info, or marks the song local with its weight. A response with command 0x90 deletes the
 * songs' offline entries; any other or null response calls refreshCloud.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudsync.protocol.SongModifyRequest;
import com.zaltatro.framework.mymusic.cloudsync.protocol.SongModifyResult;
import com.zaltatro.framework.setting.storage.GeneralSetting;

import java.util.ArrayList;
import java.util.List;

public class CloudModifySongThread extends CloudSyncTask {
	
	private Playlist playlist;
	private Context context;
	private List<PlaylistMusic> songs = new ArrayList<PlaylistMusic>();

	public CloudModifySongThread(Playlist playlist, Context context, List<PlaylistMusic> songs) {
		this.playlist = playlist;
		this.context = context;
		this.songs = songs;
		this.ownerId = UserSettings.getCurrentUserId();
	}

	@Override
	public void execute() {
		// Without an available network nothing is sent and the offline entries stay for these
		// songs.
		if(!NetworkUtils.isNetworkAvailable(this.context)){
			return;
		}
		Playlist p = KGPlayListDao.getPlaylistById(playlist.getPlaylistId());
		
		// A null song list or a playlist missing from the database ends the run before any request
		// is built.
		if (songs == null || p == null) {
			return;
		}
		int listId = p.getListId();
		int listVersion = p.getVersion();
		SongModifyRequest requestor = new SongModifyRequest(UserSettings.getCurrentUserId(), listId, listVersion,
				p.getListType());
		for (int i = 0; i < songs.size(); i++) {
			PlaylistMusic song = songs.get(i);
			// The cloud file id is looked up per song from its music id and its own playlist id.
			int fileId = PlaylistSongDao.getCloudFileId(song.getMusicId(), song.getPlaylistId());
			String hashValue = song.getKgMusic().getHashValue();
			// An empty hash is only logged; the song still goes through the upload decision below.
			if(TextUtils.isEmpty(hashValue)){
				DebugLog.logError("BLUE", "hashValue empty in CloudModifySongThread.run");
			} 
			boolean needUpload = needsUpload(song);
			if (needUpload) {
				requestor.addSong(2, fileId, hashValue, (int) song.getKgMusic().getFileSize(),
						(int) song.getKgMusic().getDuration(), 
						song.getWeight(), (short) song.getKgMusic().getBitrate(),
						song.getKgMusic().getDisplayName()+".mp3", 1,
						song.getKgMusic().getMixId(), song.getKgMusic().getAlbumId(),
						song.getKgMusic().getAudioId(), song.getExtraInfo());
				// The has-update flag and playlist name are written only while the flag is unset,
				// so the first uploading song of the first such run sets the name.
				if(!GeneralSetting.getInstance().isPlaylistSongHasUpdate()){
					GeneralSetting.getInstance().setPlaylistSongHasUpdate(true);
					GeneralSetting.getInstance().setPlaylistName(p.getName());
				}
			} else {
				PlaylistSongDao.updateLocalFlagAndWeight(p.getPlaylistId(), song
						.getKgMusic().getMusicId(),
						1, song.getWeight());
				GeneralSetting.getInstance().setPlaylistUserFlag(p.getName(), p.getCreateUserName());
			}
		}

		// The request is fetched even when every song was marked local.
		SongModifyResult responsor = requestor.fetch();
		
		if (responsor != null
				&& responsor.getCmd() == 0x90) {
			// Ids are taken from every song in the list, including those marked local, so the
			// whole batch's offline entries are removed.
			long[] filterIds = new long[songs.size()];
			for (int i = 0; i < filterIds.length; i++) {
				filterIds[i] = songs.get(i).getMusicId();
			}
			PlaylistOfflineDao.deleteSongs(
					6, filterIds,
					p.getPlaylistId());
		} else {
			refreshCloud();
			DebugLog.logError("BLUE", "CloudModifySong failed");
		} 
	}

	/**
	 * State 1 returns true and state 0 returns true on both paths, after completeMusicInfo runs
	 * when the hash is non-empty; a null track or any other state returns false. The track is
	 * stored back into the song before returning.
	 */
	private boolean needsUpload(PlaylistMusic listMusic) {
		boolean needUpload = false;
		KGMusic track = listMusic.getKgMusic();
		if (track != null) {
			switch (track.getCloudHashState()) {
			case 0:
				String hashValue = track.getHashValue();
				if (!TextUtils.isEmpty(hashValue)) {
					FixMusicManager.completeMusicInfo(track);
					if (track.getCloudHashState() == 1) {
						needUpload = true;
						break;
					}
				}
				needUpload = true;
				break;

			case 1:
				needUpload = true;
				break;
			default:
				break;
			}
		}
		listMusic.setKgMusic(track);
		return needUpload;
	}
}
