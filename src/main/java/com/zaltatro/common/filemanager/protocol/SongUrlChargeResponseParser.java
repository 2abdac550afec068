package com.zaltatro.common.filemanager.protocol;

/**
 * Reads the answer to a SongUrlChargeRequest: the same JSON as the plain song url answer, with a
 * single url.
 */
public class SongUrlChargeResponseParser extends SongUrlResponseParser {

	public SongUrlChargeResponseParser() {
		super(false);
	}
}
