/*
 * Plain mutable bean with one getter and one setter per field and no logic. Every field starts at
 * its Java default (0, null or false) until set.
 */
package com.zaltatro.framework.lyric.entity;

/**
 * One row of the lyric list table: a lyric file and how the user has set it up.
 */
public class LyricListEntry {
	private int lyricId;
	private String lyricFileName;
	private long defaultOffset;
	/** Milliseconds as text. */
	private String lastDownloadTime;
	/**
	 * Held as text, like the download time, and passed through without parsing.
	 */
	private String recommendHeat;
	/**
	 * The two flags are independent; nothing here keeps them from both being true.
	 */
	private boolean userSet;
	private boolean userClosed;

	public LyricListEntry() {
	}

	public int getLyricId() {
		return lyricId;
	}

	public void setLyricId(int lyricId) {
		this.lyricId = lyricId;
	}

	public String getLyricFileName() {
		return lyricFileName;
	}

	public void setLyricFileName(String lyricFileName) {
		this.lyricFileName = lyricFileName;
	}

	public long getDefaultOffset() {
		return defaultOffset;
	}

	public void setDefaultOffset(long defaultOffset) {
		this.defaultOffset = defaultOffset;
	}

	public String getLastDownloadTime() {
		return lastDownloadTime;
	}

	public void setLastDownloadTime(String lastDownloadTime) {
		this.lastDownloadTime = lastDownloadTime;
	}

	public String getRecommendHeat() {
		return recommendHeat;
	}

	public void setRecommendHeat(String recommendHeat) {
		this.recommendHeat = recommendHeat;
	}

	public boolean isUserSet() {
		return userSet;
	}

	public void setUserSet(boolean userSet) {
		this.userSet = userSet;
	}

	public boolean isUserClosed() {
		return userClosed;
	}

	public void setUserClosed(boolean userClosed) {
		this.userClosed = userClosed;
	}
}
