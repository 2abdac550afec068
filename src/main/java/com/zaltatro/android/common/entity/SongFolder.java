/*
 * A folder path with the ids of its songs. Folders with more songs sort first, and two folders are
 * equal when their paths match ignoring case.
 */
package com.zaltatro.android.common.entity;

import java.util.ArrayList;

public class SongFolder implements Comparable{

	private String path;
	private ArrayList<Integer> songIds = new ArrayList<Integer>(0);

	@Override
	public int compareTo(Object another) {
		return compareBySongCount((SongFolder) another);
	}

	public SongFolder(String path, ArrayList<Integer> songIds) {
		this.path = path;
		this.songIds = songIds;
	}

	public String getPath() {
		return path;
	}

	public int getSongCount() {
		return songIds == null ? 0 : songIds.size();
	}

	// 歌曲数多的排在前面
	public int compareBySongCount(SongFolder another) {
		// E.g. 5 songs against 3 gives -1, so the 5-song folder sorts first; equal counts give 0.
		return getSongCount() < another.getSongCount() ? 1 : (getSongCount() > another.getSongCount() ? -1 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || obj instanceof SongFolder && ((SongFolder) obj).getPath().equalsIgnoreCase(path);
	}

	@Override
	public int hashCode() {
		// Lowercasing the path gives paths that are equal ignoring case the same hash, matching
		// equals.
		return (null == path ? 0 : path.toLowerCase().hashCode()) + 629;
	}
}
