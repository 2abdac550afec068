package com.zaltatro.common.filemanager.protocol;

/**
 * Reads the answer to a SongUrlUserRequest: the same JSON as the plain song url answer, with a
 * single url.
 */
public class SongUrlUserResponseParser extends SongUrlResponseParser {

	public SongUrlUserResponseParser() {
		super(false);
	}
}
