package com.zaltatro.framework.mymusic.cloud.sync.error;

/**
 * A song the cloud reported as wrong, known by its file hash.
 */
public class ErrorMusicEntry {

	private String hash;

	public String getHash() {
		return hash;
	}
}
