package com.zaltatro.common.filemanager.protocol;

/**
 * GET request for the url of a charged song on behalf of the logged-in user (cmd 22 or 26, with
 * the user's id, token and vip type among the parameters set by SongUrlFetcher).
 */
public class SongUrlUserRequest extends NetMusicRequest {

	public SongUrlUserRequest(boolean silent, boolean isUgc) {
		super(false, silent);
	}
}
