package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentValues;
import android.content.Context;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.musicfees.FeesCallback;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongUris;

import java.util.List;

/**
 * Adds songs to a playlist and removes them from it, in the playlist tables of the database.
 */
public class CloudMusicUtil {

	private static CloudMusicUtil instance;

	public static synchronized CloudMusicUtil getInstance() {
		if (instance == null) {
			instance = new CloudMusicUtil();
		}
		return instance;
	}

	/**
	 * Each song not yet in the playlist is stored (reusing the song row of its hash) and added
	 * after the playlist's last song. Returns how many songs were added.
	 */
	public int addMusicToPlayList(boolean isLocal, List<? extends KGMusic> musics, Playlist playlist, boolean toast,
			boolean checkFull, String source, String fragmentName, boolean isBatch, FeesCallback feesCallback) {
		if (musics == null || playlist == null) {
			return 0;
		}
		int playlistId = playlist.getPlaylistId();
		int weight = PlaylistSongDao.getMaxFileOrderWeight(playlistId);
		int added = 0;
		for (KGMusic music : musics) {
			if (PlaylistSongDao.findPlaylistMusicByHash(playlistId, music.getHashValue()) != null) {
				continue;
			}
			KGMusic stored = KGMusicDao.getKGMusicByMusicHash(music.getHashValue());
			long songId = stored != null ? stored.getMusicId() : KGMusicDao.insertMusic(music);
			if (songId <= 0) {
				continue;
			}
			music.setMusicId(songId);
			ContentValues values = PlaylistSongDao.buildPlaylistSongValues(playlistId, songId, 0, ++weight);
			if (KGCommonApplication.getAppContext().getContentResolver()
					.insert(PlaylistSongUris.playlistSongOpenUri, values) != null) {
				added++;
			}
		}
		return added;
	}

	/** True when at least one of the songs was removed from the playlist. */
	public boolean deleteMusicsBySongs(Context context, List<PlaylistMusic> songs, long playlistId, boolean isCloud) {
		if (songs == null || songs.isEmpty()) {
			return false;
		}
		long[] ids = new long[songs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = songs.get(i).getMusicId();
		}
		return PlaylistSongDao.deletePlaylistSongsByIds(playlistId, ids) > 0;
	}
}
