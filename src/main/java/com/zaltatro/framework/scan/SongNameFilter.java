package com.zaltatro.framework.scan;

/**
 * Tidies a song name taken from a file name: underscores become spaces, runs of spaces become one
 * and the ends are trimmed.
 */
public class SongNameFilter {

	public static String filter(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('_', ' ').replaceAll("\\s+", " ").trim();
	}
}
