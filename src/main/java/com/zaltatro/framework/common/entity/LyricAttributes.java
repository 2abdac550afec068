package com.zaltatro.framework.common.entity;

/**
 * What the lyric search knows about the song being played: its ids, names, hash, type and length,
 * and how the search was asked for (by the user or automatically).
 */
public class LyricAttributes {
	private long audioId;
	private String artistName;
	private String trackName;
	private String displayName;
	private String hashValue;
	private String mimeType;
	private long duration;
	private boolean manual;
	private boolean autoLoad;
	private String lyricId;

	/** A display name without its file extension and surrounding spaces; "" for null. */
	public static String formatDisplayName(String displayName) {
		if (displayName == null) {
			return "";
		}
		String name = displayName.trim();
		int dot = name.lastIndexOf('.');
		if (dot > 0 && name.length() - dot <= 5) {
			name = name.substring(0, dot);
		}
		return name.trim();
	}

	public long getAudioId() {
		return audioId;
	}

	public void setAudioId(long audioId) {
		this.audioId = audioId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getTrackName() {
		return trackName;
	}

	public String getSongName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** The song's own name for its lyric file: the display name without extension. */
	public String getFileName() {
		return formatDisplayName(displayName);
	}

	/** The name a temporary lyric is kept under: the display name as it is. */
	public String getFileNameTemp() {
		return displayName;
	}

	/** The name the song is played under, which keys a local song's lyric. */
	public String getFilePath() {
		return displayName;
	}

	public String getHashValue() {
		return hashValue;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/** The song's length in milliseconds. */
	public long getTime() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public void setLyricId(String lyricId) {
		this.lyricId = lyricId;
	}

	public String getLyricId() {
		return lyricId;
	}

	/** A song that isn't a local media file (it has no media id). */
	public boolean isOnlineSong() {
		return audioId <= 0;
	}

	/** 1 when the user asked for the lyric, 0 when it is searched automatically. */
	public int getRequestType() {
		return manual ? 1 : 0;
	}

	/** 1 for a search started as the song loads, 0 otherwise. */
	public int getRequestSource() {
		return autoLoad ? 1 : 0;
	}

	/** The lyric text already at hand for a temporary lyric: none here. */
	public String getTempLyricData() {
		return null;
	}

	/** Only searches the user asked for are traced. */
	public boolean isTraceEnabled() {
		return manual;
	}
}
