/*
 * Carries the parsed playlist-sync reply: a command code, the user id, the new total version
 * (total_ver), the previous one (pre_total_ver) and the list count.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import java.util.ArrayList;

public class PlaylistSyncResult {

	public int getBaseLMVersion() {
		return mBaseLMVersion;
	}

	public void setBaseLMVersion(int mBaseLMVersion) {
		this.mBaseLMVersion = mBaseLMVersion;
	}

	public short getCmd() {
		return mCMD;
	}

	public void setCmd(short mCMD) {
		this.mCMD = mCMD;
	}

	public void setUserId(int mUserID) {
		this.mUserID = mUserID;
	}

	/**
	 * mLMVersion is the reply's total_ver and mBaseLMVersion its pre_total_ver.
	 */
	public int getLMVersion() {
		return mLMVersion;
	}

	public void setLMVersion(int mLMVersion) {
		this.mLMVersion = mLMVersion;
	}

	public void setLMCount(int mLMCount) {
		this.mLMCount = mLMCount;
	}

	private short mCMD;
	private int mUserID;
	private int mBaseLMVersion;
	private int mLMVersion;
	private int mLMCount;
	private ArrayList<Object> entries = null;

}
