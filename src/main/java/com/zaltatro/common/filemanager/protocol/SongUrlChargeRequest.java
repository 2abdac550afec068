package com.zaltatro.common.filemanager.protocol;

/**
 * GET request for the url of a song that may be charged for, sent without the user's account.
 * The parameters (cmd 21 or 25, hash, key, behavior...) come from SongUrlFetcher through
 * setParams; the endpoint is the song url of the config.
 */
public class SongUrlChargeRequest extends NetMusicRequest {

	public SongUrlChargeRequest(boolean silent, boolean isUgc) {
		super(false, silent);
	}
}
