/*
 * Filled through the setters and carried across processes as a Parcel, field by field in a fixed
 * order. Some values (the file hash, the current URL, both speeds, and the unhealthy and
 * first-data flags) have setters but no getters, so they are only stored and passed on through the
 * parcel.
 */
package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The progress of one download job, as the download manager reports it to the holders' callbacks.
 */
public class KGDownloadingInfo implements Parcelable {

	private long jobId;
	private long fileId;
	private String fileKey;
	private String fileHash;
	/**
	 * Read by three getters: getMusicHash, getHashValue and getStatKey all return it.
	 */
	private String musicHash;
	private long fileSize;
	/**
	 * getDownloadSize and getDownloadedSize both return this value.
	 */
	private long downloadSize;
	/**
	 * Starts as FILE_DOWNLOAD_STATE_NONE, so a job that has not reported yet reads as having no
	 * state rather than null.
	 */
	private FileDownloadState state = FileDownloadState.FILE_DOWNLOAD_STATE_NONE;
	private String currentUrl;
	private String filePath;
	private long speedAvg;
	private long speedNow;
	private boolean unhealthy;
	private boolean firstDataReady;

	public KGDownloadingInfo() {
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getMusicHash() {
		return musicHash;
	}

	public String getHashValue() {
		return musicHash;
	}

	public String getStatKey() {
		return musicHash;
	}

	public void setMusicHash(String musicHash) {
		this.musicHash = musicHash;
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

	public long getDownloadedSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public FileDownloadState getState() {
		return state;
	}

	public void setState(FileDownloadState state) {
		this.state = state;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setSpeedAvg(long speedAvg) {
		this.speedAvg = speedAvg;
	}

	public void setSpeedNow(long speedNow) {
		this.speedNow = speedNow;
	}

	public void setUnhealthy(boolean unhealthy) {
		this.unhealthy = unhealthy;
	}

	public void setFirstDataReady(boolean firstDataReady) {
		this.firstDataReady = firstDataReady;
	}

	protected KGDownloadingInfo(Parcel in) {
		// Reads the fields in the same order writeToParcel writes them; any field added must go at
		// the same position on both sides.
		jobId = in.readLong();
		fileId = in.readLong();
		fileKey = in.readString();
		fileHash = in.readString();
		musicHash = in.readString();
		fileSize = in.readLong();
		downloadSize = in.readLong();
		// The state travels as its ordinal, so reordering FileDownloadState between writer and
		// reader maps it to a different state, and an ordinal past the end throws.
		state = FileDownloadState.values()[in.readInt()];
		currentUrl = in.readString();
		filePath = in.readString();
		speedAvg = in.readLong();
		speedNow = in.readLong();
		// Booleans travel as ints: any nonzero value reads back as true.
		unhealthy = in.readInt() != 0;
		firstDataReady = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(jobId);
		dest.writeLong(fileId);
		dest.writeString(fileKey);
		dest.writeString(fileHash);
		dest.writeString(musicHash);
		dest.writeLong(fileSize);
		dest.writeLong(downloadSize);
		// state must be non-null here, since its ordinal is taken.
		dest.writeInt(state.ordinal());
		dest.writeString(currentUrl);
		dest.writeString(filePath);
		dest.writeLong(speedAvg);
		dest.writeLong(speedNow);
		dest.writeInt(unhealthy ? 1 : 0);
		dest.writeInt(firstDataReady ? 1 : 0);
	}

	public static final Creator<KGDownloadingInfo> CREATOR = new Creator<KGDownloadingInfo>() {
		@Override
		public KGDownloadingInfo createFromParcel(Parcel in) {
			return new KGDownloadingInfo(in);
		}

		@Override
		public KGDownloadingInfo[] newArray(int size) {
			return new KGDownloadingInfo[size];
		}
	};
}
