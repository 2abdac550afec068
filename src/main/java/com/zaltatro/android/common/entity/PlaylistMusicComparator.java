package com.zaltatro.android.common.entity;

import java.util.Comparator;

/**
 * Orders a playlist's songs as the list shows them: by weight, then by the time they were added.
 */
public class PlaylistMusicComparator implements Comparator<PlaylistMusic> {

	@Override
	public int compare(PlaylistMusic a, PlaylistMusic b) {
		if (a.getWeight() != b.getWeight()) {
			return a.getWeight() < b.getWeight() ? -1 : 1;
		}
		return a.getAddTime() < b.getAddTime() ? -1 : (a.getAddTime() == b.getAddTime() ? 0 : 1);
	}
}
