/*
 * Stand-in for the album classification client. It would ask the album server which album (and
 * cover) each playlist song belongs to; with no such server, each song is classified by what the
 * song itself holds: its file name, playlist, album name, album id and image URL.
 */
package com.zaltatro.android.albummatch.request;

import android.content.Context;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.android.common.entity.SongClassification;

import java.util.ArrayList;
import java.util.List;

public class AlbumClassifier {

	private final List<PlaylistMusic> songs;

	public AlbumClassifier(Context context, List<PlaylistMusic> songs) {
		this.songs = songs;
	}

	/** One classification a song, in the songs' order. */
	public ArrayList<SongClassification> requestClassifications() {
		ArrayList<SongClassification> result = new ArrayList<SongClassification>();
		for (PlaylistMusic song : songs) {
			KGMusic music = song.getKgMusic();
			SongClassification classification = new SongClassification();
			classification.setFileName(music.getDisplayName());
			classification.setPlaylistId(song.getPlaylistId());
			classification.setAlbumName(music.getAlbumName());
			classification.setAlbumId(music.getAlbumId());
			classification.setAlbumIcon(music.getImgUrl());
			result.add(classification);
		}
		return result;
	}
}
