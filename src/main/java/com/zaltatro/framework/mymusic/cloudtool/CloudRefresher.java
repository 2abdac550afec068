package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongUris;
import com.zaltatro.framework.mymusic.cloud.sync.CloudMusicFile;
import com.zaltatro.framework.mymusic.cloudsync.CloudListFileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts cloud syncs (CloudSync) and holds the state of the running one: the song count of each
 * playlist synced so far, whether the cloud changed anything, whether the favourites are still
 * syncing. A sync stops when the user it was started for is no longer signed in.
 */
public class CloudRefresher {

	private static final CloudRefresher INSTANCE = new CloudRefresher();

	/** Song count of each local playlist id whose files this sync fetched. */
	public static final HashMap<Integer, Integer> songCounts = new HashMap<Integer, Integer>();

	/** Set when a sync pass wrote a playlist's songs. */
	public static volatile boolean cloudChanged;

	private static volatile boolean running;
	private static volatile boolean lastSucceeded;
	private static volatile boolean favoriteSyncing;

	public static CloudRefresher getInstance() {
		return INSTANCE;
	}

	/** Starts a sync on a worker thread (context is not needed: the sync uses the application's). */
	public static void refresh(Context context, boolean isAuto, boolean asyncCall) {
		final CloudSync sync = new CloudSync(asyncCall, isAuto);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sync.execute();
			}
		}, "CloudSync").start();
	}

	public boolean isCancelled(int ownerId) {
		return ownerId != UserSettings.getCurrentUserId();
	}

	/** Clears what the previous pass left. */
	public void reset() {
		cloudChanged = false;
	}

	/** The lists once each: nulls and repeats of a cloud list id are dropped. */
	public List<Playlist> filterPlaylists(List<Playlist> playlists) {
		ArrayList<Playlist> result = new ArrayList<Playlist>();
		Set<Integer> listIds = new HashSet<Integer>();
		for (Playlist playlist : playlists) {
			if (playlist != null && listIds.add(playlist.getListId())) {
				result.add(playlist);
			}
		}
		return result;
	}

	public static void markStarted() {
		running = true;
	}

	public static void finishSync(boolean success) {
		running = false;
		lastSucceeded = success;
	}

	public static void setFavoriteSyncing(boolean syncing) {
		favoriteSyncing = syncing;
	}

	/** Tells the screens that the favourites may have changed. */
	public static void refreshFavorite() {
		BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.update_fav_btn_state"));
	}

	/** Tells the screens that a playlist's songs were written. */
	public static void notifyProgress() {
		BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.update_playlist"));
	}

	/** Replaces the songs of the local playlist with the cloud list's files. */
	public static void saveListFileData(Context context, int playlistId, CloudListFileData data) {
		PlaylistSongDao.deletePlaylistSongs(playlistId);
		for (CloudMusicFile file : data.getFiles()) {
			KGMusic music = file.getMusic("").toMusic();
			KGMusic stored = KGMusicDao.getKGMusicByMusicHash(music.getHashValue());
			long songId = stored != null ? stored.getMusicId() : KGMusicDao.insertMusic(music);
			if (songId > 0) {
				ContentValues values = PlaylistSongDao.buildPlaylistSongValues(playlistId, songId, file.getFileId(), file.getWeight());
				context.getContentResolver().insert(PlaylistSongUris.playlistSongOpenUri, values);
			}
		}
	}
}
