/*
 * Kinds of upload task; fromOrdinal turns a stored ordinal back into a constant, or null for an
 * unmatched value such as -1.
 */
package com.zaltatro.android.ugc.task;

public enum TaskType {
	SingleMusic, SongList, Album;

	public static TaskType fromOrdinal(Integer ordinal) {
		if (SingleMusic.ordinal() == ordinal) {
			return SingleMusic;
		} else if (SongList.ordinal() == ordinal) {
			return SongList;
		} else if (Album.ordinal() == ordinal) {
			return Album;
		}

		return null;

	}
}
