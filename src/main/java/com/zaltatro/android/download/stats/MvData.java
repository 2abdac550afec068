package com.zaltatro.android.download.stats;

/**
 * What the statistics report about one MV download: where it came from, its song and hash, and
 * when it started (ms).
 */
public class MvData {

	private String ivar1;
	private String ivar3;
	private String sourceOrigin;
	private String styleType;
	private String songSource;
	private long startTime;
	private String songName;
	private String sourceBranch;
	private String hash;

	public MvData() {
	}

	public String getIvar1() {
		return ivar1;
	}

	public String getIvar3() {
		return ivar3;
	}

	public String getSourceOrigin() {
		return sourceOrigin;
	}

	public String getStyleType() {
		return styleType;
	}

	public String getSongSource() {
		return songSource;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getSongName() {
		return songName;
	}

	public String getSourceBranch() {
		return sourceBranch;
	}

	public String getHash() {
		return hash;
	}

}
