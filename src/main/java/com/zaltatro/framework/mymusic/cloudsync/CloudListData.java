package com.zaltatro.framework.mymusic.cloudsync;

import java.util.ArrayList;

/**
 * The playlists of the signed-in user as CloudListRequestor fetched them. The result code is 144
 * when the service answered.
 */
public class CloudListData {

	private int resultCode;
	private ArrayList<CloudPlaylistItem> lists = new ArrayList<CloudPlaylistItem>();

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public ArrayList<CloudPlaylistItem> getLists() {
		return lists;
	}
}
