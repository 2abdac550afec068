package com.zaltatro.framework.mymusic.cloudsync;

import java.util.List;

/**
 * The cloud's answer about the cover pictures of the user's playlists: a status (1 when it holds
 * data), the versions of the user's lists and one PicInfo a playlist.
 */
public class CoverPicData {

	/** The cover picture of one cloud playlist (listId is the server's list id). */
	public static class PicInfo {
		public int listId;
		public int code;
		public int type;
		public String pic;
	}

	private int status;
	private int errorCode;
	private int userId;
	private int totalVersion;
	private int preTotalVersion;
	private int listCount;
	private List<PicInfo> picInfos;
	private String vipSkinName;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setTotalVersion(int totalVersion) {
		this.totalVersion = totalVersion;
	}

	public void setPreTotalVersion(int preTotalVersion) {
		this.preTotalVersion = preTotalVersion;
	}

	public void setListCount(int listCount) {
		this.listCount = listCount;
	}

	public List<PicInfo> getPicInfos() {
		return picInfos;
	}

	public void setPicInfos(List<PicInfo> picInfos) {
		this.picInfos = picInfos;
	}

	public String getVipSkinName() {
		return vipSkinName;
	}
}
