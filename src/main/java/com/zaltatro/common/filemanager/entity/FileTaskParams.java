/*
 * Holds the inputs for one file download task: identity and hashes, candidate URLs, size, quality
 * and bitrate, billing flags, the calling module and behavior, and a speed cap. Every field is set
 * through the single constructor. Only tempPath, downUrls, extName, fileSize, behavior and bitrate
 * have setters, so those are the only fields that can change after construction.
 */
package com.zaltatro.common.filemanager.entity;

import android.text.TextUtils;

public class FileTaskParams {
	private long fileId;
	private String tempPath;
	/**
	 * Candidate download addresses. hasDownUrls only looks at the first element.
	 */
	private String[] downUrls;
	private String p2pHash;
	private String fileHash;
	private int quality;
	private String extName;
	private long fileSize;
	private boolean monthlyPay;
	private int fileClassId;
	private boolean hasCharged;
	private boolean isFree;
	private String module;
	private int behavior;
	private String albumId;
	private int bitrate;
	private long maxSpeed;

	/**
	 * Parameter order differs from field order: fileSize comes third, right after tempPath, and
	 * hasCharged and isFree come after albumId. Positional callers must follow this signature, not
	 * the field list.
	 */
	public FileTaskParams(long fileId, String tempPath, long fileSize, String[] downUrls, String p2pHash, String fileHash,
			int quality, String extName, boolean monthlyPay, int fileClassId, String module, int behavior,
			String albumId, boolean hasCharged, boolean isFree, int bitrate, long maxSpeed) {
		this.fileId = fileId;
		this.tempPath = tempPath;
		this.fileSize = fileSize;
		this.downUrls = downUrls;
		this.p2pHash = p2pHash;
		this.fileHash = fileHash;
		this.quality = quality;
		this.extName = extName;
		this.monthlyPay = monthlyPay;
		this.fileClassId = fileClassId;
		this.hasCharged = hasCharged;
		this.isFree = isFree;
		this.module = module;
		this.behavior = behavior;
		this.albumId = albumId;
		this.bitrate = bitrate;
		this.maxSpeed = maxSpeed;
	}

	public long getFileId() {
		return fileId;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	/**
	 * True only when the array is non-null and non-empty and its first entry is non-empty. Later
	 * entries are not checked, so {"", "x"} counts as having no URLs even though a second entry
	 * exists.
	 */
	public boolean hasDownUrls() {
		return (downUrls != null) && (downUrls.length > 0) && (!TextUtils.isEmpty(downUrls[0]));
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to its elements are seen
	 * through this object.
	 */
	public String[] getDownUrls() {
		return downUrls;
	}

	public void setDownUrls(String[] downUrls) {
		this.downUrls = downUrls;
	}

	public String getP2pHash() {
		return p2pHash;
	}

	public String getFileHash() {
		return fileHash;
	}

	public int getQuality() {
		return quality;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isMonthlyPay() {
		return monthlyPay;
	}

	public int getFileClassId() {
		return fileClassId;
	}

	public boolean hasCharged() {
		return hasCharged;
	}

	public boolean isFree() {
		return isFree;
	}

	public String getModule() {
		return module;
	}

	public int getBehavior() {
		return behavior;
	}

	public void setBehavior(int behavior) {
		this.behavior = behavior;
	}

	public String getAlbumId() {
		return albumId;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public long getMaxSpeed() {
		return maxSpeed;
	}
}
