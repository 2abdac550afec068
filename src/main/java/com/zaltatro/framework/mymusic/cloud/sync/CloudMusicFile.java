package com.zaltatro.framework.mymusic.cloud.sync;

import com.zaltatro.android.common.entity.KGSong;

/**
 * One file (song) of a cloud playlist, as the list-file answer of the cloud service gives it:
 * the server's file id, its sort weight in the list and the song's own data.
 */
public class CloudMusicFile {

	private int fileId;
	private int weight;
	private String hash;
	private String name;
	private long size;
	private long duration;
	private int bitrate;

	public CloudMusicFile(int fileId, int weight, String hash, String name, long size, long duration, int bitrate) {
		this.fileId = fileId;
		this.weight = weight;
		this.hash = hash;
		this.name = name;
		this.size = size;
		this.duration = duration;
		this.bitrate = bitrate;
	}

	public int getFileId() {
		return fileId;
	}

	public int getWeight() {
		return weight;
	}

	/** The song this file holds, marked with the given source. */
	public KGSong getMusic(String source) {
		KGSong song = new KGSong(source);
		song.setHashValue(hash);
		song.setDisplayName(name);
		song.setSize(size);
		song.setDuration(duration);
		song.setBitrate(bitrate);
		return song;
	}
}
