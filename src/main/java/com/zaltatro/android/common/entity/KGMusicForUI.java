/*
 * Wraps a music entry for display. The constructor copies the source entry's values through
 * setters, builds the sort key, and leaves room for UI state such as download status, local path,
 * quality, lyric status and a local flag. The fields declared here are not copied, so they start
 * at their initial values.
 */
package com.zaltatro.android.common.entity;

public class KGMusicForUI extends KGMusic {
	private int downloadStatus = 0;
	private String localFilePath;
	/**
	 * Starts at -1 until setQuality is called, while downloadStatus and lyricStatus start at 0.
	 */
	private int quality = -1;
	private String extName;
	private int lyricStatus=0;
	private int bitrate = -1;
	
	private int localFlag = 0;
	
	/**
	 * Set to -1 here and never changed in this class; only the getter reads it.
	 */
	private long startTime = -1;
	
	
	/**
	 * Copies values one setter at a time. Any field of kgmusic without a line here keeps the value
	 * the implicit parent constructor gives it.
	 */
	public KGMusicForUI(KGMusic kgmusic) {
		setMusicId(kgmusic.getMusicId());
		setDisplayName(kgmusic.getDisplayName());
		setSingerName(kgmusic.getSingerName());
		setAlbumName(kgmusic.getAlbumName());
		setAlbumId(kgmusic.getAlbumId());
		setDuration(kgmusic.getDuration());
		setBitrate(kgmusic.getBitrate());
		setSongName(kgmusic.getSongName());
		setHash(kgmusic.getHash());
		setSize(kgmusic.getSize());
		setMimeType(kgmusic.getMimeType());
		setMvHash(kgmusic.getMvHash());
		setHqHash(kgmusic.getHqHash());
		setHqSize(kgmusic.getHqSize());
		setSqHash(kgmusic.getSqHash());
		setSqSize(kgmusic.getSqSize());
		setMvTrack(kgmusic.getMvTrack());
		setMvType(kgmusic.getMvType());
		setFeeType(kgmusic.getFeeType());
		setPrivilege(kgmusic.getPrivilege());
		setAlbumAudioId(kgmusic.getAlbumAudioId());
		setMixId(kgmusic.getMixId());
		setPayType(kgmusic.getPayType());
		setWeight(kgmusic.getWeight());
		setCharge(kgmusic.getCharge());
		setRemark(kgmusic.getRemark());
		setCid(kgmusic.getCid());
		setTopicUrl(kgmusic.getTopicUrl());
		setImgUrl(kgmusic.getImgUrl());
		setAddTime(kgmusic.getAddTime());
		setSource(kgmusic.getSource());
		setModule(kgmusic.getModule());
		setAudioType(kgmusic.getAudioType());

		// Placed after the copied values so that any of them buildSortKey reads are already set.
		setSortKey(buildSortKey());

		setIsFavorite(kgmusic.getIsFavorite());
		setSourceType(kgmusic.getSourceType());
		
    	setBlocked(kgmusic.isBlocked());
    	setOriginalType(kgmusic.getOriginalType());
    	setSourcePath(kgmusic.getSourcePath());
    	setUploader(kgmusic.getUploader());
    	setIsPush(kgmusic.getIsPush());
    	setSecondFileId(kgmusic.getSecondFileId());
    	setSmallImg(kgmusic.getSmallImg());
    	setLocalCacheJson(kgmusic.getLocalCacheJson());
	}
	
	public void setExtName(String extName) {
		this.extName=extName;
	}
	public void setLocalFilePath(String path) {
		this.localFilePath=path;
	}
	public int getDownloadState() {
		return downloadStatus;
	}

	public void setDownloadStatus(int status){
		downloadStatus = status;
	}
	
	public void setQuality(int quality){
		this.quality = quality;
	}
	public int getLyricStatus(){
		return lyricStatus;
	}


	public int getLocalFlag() {
		return localFlag;
	}

	public void setLocalFlag(int localFlag) {
		this.localFlag = localFlag;
	}

	public long getStartTime() {
		return startTime;
	}
	
}
