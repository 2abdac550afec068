/*
 * Holds the sort reply: a command code, the user id, the total version (total_ver), the previous
 * version (pre_total_ver, kept in mBaseListFMVersion and read through getBaseVersion), the list
 * count, and the entries the server accepted.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import java.util.ArrayList;

public class SortResult {

	public void setUserId(int mUserID) {
		this.mUserID = mUserID;
	}

	public int getTotalVersion() {
		return mTotalVersion;
	}

	public void setTotalVersion(int mTotalVersion) {
		this.mTotalVersion = mTotalVersion;
	}

	public int getCmd() {
		return mCMD;
	}

	public void setCmd(short mCMD) {
		this.mCMD = mCMD;
	}

	public int getBaseVersion() {
		return mBaseListFMVersion;
	}

	public void setBaseVersion(int mBaseListFMVersion) {
		this.mBaseListFMVersion = mBaseListFMVersion;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
	}

	/**
	 * Creates the list lazily, so it stays null when no info element had code 1. Entries are
	 * appended in reply order.
	 */
	public void addEntry(int listId, int type, int sort) {
		if (entries == null) {
			entries = new ArrayList<SortRequest.SortEntry>();
		}
		SortRequest.SortEntry opFiles = new SortRequest.SortEntry();
		opFiles.listId = listId;
		opFiles.type = type;
		opFiles.sort = sort;
		entries.add(opFiles);
	}

	private short mCMD;
	private int mUserID;
	private int mTotalVersion;
	private int mBaseListFMVersion;
	private int mCount;

	private ArrayList<SortRequest.SortEntry> entries = null;

}
