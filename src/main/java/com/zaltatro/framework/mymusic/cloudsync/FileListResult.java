/*
 * Holds the parsed reply of a file-list request: a command code, the user and list ids, the
 * reported count, the new and previous list versions, and parallel lists of file ids and sort
 * values in the order the reply gave them.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import java.util.ArrayList;
import java.util.List;

public class FileListResult {

	public void setUserId(int mUserID) {
		this.mUserID = mUserID;
	}

	public void setListId(int mListID) {
		this.mListID = mListID;
	}

	public int getListFMVersion() {
		return mListFMVersion;
	}

	public void setListFMVersion(int mListFMVersion) {
		this.mListFMVersion = mListFMVersion;
	}

	public int getCmd() {
		return mCMD;
	}

	public void setCmd(short mCMD) {
		this.mCMD = mCMD;
	}

	public int getBaseListFMVersion() {
		return mBaseListFMVersion;
	}

	public void setBaseListFMVersion(int mBaseListFMVersion) {
		this.mBaseListFMVersion = mBaseListFMVersion;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
	}

	/**
	 * Creates the list lazily, so it stays null when the reply had no info entries. Calls must be
	 * paired with addWeightId to keep both lists index-aligned.
	 */
	public void addFileId(int fileid) {
		if (mFileIDList == null) {
			mFileIDList = new ArrayList<Integer>(1);
		}
		mFileIDList.add(new Integer(fileid));
	}

	public void addWeightId(int weightid) {
		if (mWeightIDList == null) {
			mWeightIDList = new ArrayList<Integer>(1);
		}
		mWeightIDList.add(new Integer(weightid));
	}

	private short mCMD;
	private int mUserID;
	private int mListID;
	/**
	 * mListFMVersion comes from the reply's list_ver and mBaseListFMVersion from its pre_list_ver.
	 */
	private int mListFMVersion;
	private int mBaseListFMVersion;
	private int mCount;

	private List<Integer> mFileIDList = null;

	private List<Integer> mWeightIDList = null;

}
