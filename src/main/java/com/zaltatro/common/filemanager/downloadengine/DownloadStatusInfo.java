/*
 * Carries one progress report of a download: the engine fills it through the setters, and the
 * callers read the sizes, speeds and health back through the getters.
 */
package com.zaltatro.common.filemanager.downloadengine;

/**
 * The progress of a running download as the engine reports it: sizes and speeds in bytes.
 */
public class DownloadStatusInfo {

	private String key;
	/**
	 * Written by setState but read by no getter here, like validSize and speedRecent.
	 */
	private int state;
	private long fileSize;
	private long downloadSize;
	private long validSize;
	private long speedAvg;
	private long speedNow;
	private long speedRecent;
	/**
	 * Starts false, so a new report counts as healthy until setUnhealthy(true); isHealthy returns
	 * the inverse.
	 */
	private boolean unhealthy;
	/**
	 * No member here assigns it, so getStatInfo returns null for reports built with this class
	 * alone.
	 */
	private StatInfo statInfo;

	public DownloadStatusInfo() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setValidSize(long validSize) {
		this.validSize = validSize;
	}

	public long getSpeedAvg() {
		return speedAvg;
	}

	public void setSpeedAvg(long speedAvg) {
		this.speedAvg = speedAvg;
	}

	public long getSpeedNow() {
		return speedNow;
	}

	public void setSpeedNow(long speedNow) {
		this.speedNow = speedNow;
	}

	public void setSpeedRecent(long speedRecent) {
		this.speedRecent = speedRecent;
	}

	public void setUnhealthy(boolean unhealthy) {
		this.unhealthy = unhealthy;
	}

	public StatInfo getStatInfo() {
		return statInfo;
	}

	public boolean isHealthy() {
		return !unhealthy;
	}

	/** True once some bytes of the file have arrived. */
	public boolean isFirstDataReady() {
		return downloadSize > 0;
	}

}
