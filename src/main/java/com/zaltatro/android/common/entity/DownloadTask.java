/*
 * Describes one download: sizes, state, quality, mode, ids, hashes and names, with accessors and
 * an Android Parcelable form. writeToParcel and createFromParcel pass sixteen values in the same
 * order. Any field outside those sixteen comes back at its Java default after a round trip,
 * because the reader starts from a fresh object. getHash and getKey are aliases for the music hash
 * and the download key.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadTask implements Parcelable {
	/**
	 * 已下载的大小
	 */
	private long downloadedSize;

	/**
	 * 下载文件的大小
	 */
	private long fileSize;

	/**
	 * 下载状态
	 */
	private int downloadState;

	/**
	 * 下载key
	 */
	private String downloadKey;
	
	/**
	 * 音质
	 */
	private int quality;
	
	private int downloadMode;
	
	/**
	 * Has only a setter here, but it is still carried through the parcel.
	 */
	private long addTime;
	
	private long songId;

	private long fileId;

	/**
	 * Read through getCover, set through setCover, and parcelled as 1 for true and 0 for false.
	 */
	private boolean isCover;

	private String module;

	/**
	 * 错误码
	 */
	private int statusCode;

	/**
	 * 文件类型
	 */
	private int fileType = 0;

	private String feeAlbumId;

	private String musicName;
	
	private String trackName;
	
	private String singer;
	
	private String mvHash;
	
	private String musicHash;
	
	/**
	 * No accessor in this class; only createFromParcel assigns it.
	 */
	private long lastModified;

	private String sourceHash;

	/**
	 * Like lastModified, only createFromParcel assigns it; it travels as 1 or 0.
	 */
	private  boolean isHq;
	
	
	public String getMusicHash() {
		return musicHash;
	}

	public void setMusicHash(String musicHash) {
		this.musicHash = musicHash;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFeeAlbumId() {
		return feeAlbumId;
	}

	public void setFeeAlbumId(String feeAlbumId) {
		this.feeAlbumId = feeAlbumId;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getDownloadKey() {
		return downloadKey;
	}

	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getDownloadMode() {
		return downloadMode;
	}

	public void setDownloadMode(int downloadMode) {
		this.downloadMode = downloadMode;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public long getSongId() {
		return songId;
	}

	public void setSongId(long songId) {
		this.songId = songId;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public boolean getCover() {
		return isCover;
	}

	public void setCover(boolean isCover) {
		this.isCover = isCover;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public void setMvHash(String mvHash) {
		this.mvHash = mvHash;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSourceHash() {
		return this.sourceHash;
	}
	
	public void setSourceHash(String sourceHash) {
		this.sourceHash=sourceHash;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(downloadedSize);
		dest.writeLong(fileSize);
		dest.writeInt(downloadState);
		dest.writeString(downloadKey);
		dest.writeInt(quality);
		dest.writeInt(downloadMode);
		dest.writeLong(addTime);
		dest.writeLong(songId);
		dest.writeLong(fileId);
		dest.writeInt(isCover ? 1 : 0);
		dest.writeString(module);
		dest.writeInt(statusCode);
		dest.writeInt(fileType);
		dest.writeString(feeAlbumId);
		dest.writeLong(lastModified);
		dest.writeInt(isHq ? 1 : 0);
	}

	public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
		@Override
		public DownloadTask createFromParcel(Parcel source) {
			// Starts from the no-argument object, so any field not read below keeps its default,
			// with fileType at 0.
			DownloadTask downtask = new DownloadTask();

			downtask.downloadedSize = (source.readLong());
			downtask.fileSize = (source.readLong());
			downtask.downloadState = (source.readInt());
			downtask.downloadKey = (source.readString());
			downtask.quality = (source.readInt());
			downtask.downloadMode = (source.readInt());
			downtask.addTime = (source.readLong());
			downtask.songId = (source.readLong());
			downtask.fileId = (source.readLong());
			downtask.isCover = (source.readInt() == 1);
			downtask.module = (source.readString());
			downtask.statusCode = (source.readInt());
			downtask.fileType = (source.readInt());
			downtask.feeAlbumId = (source.readString());
			downtask.lastModified = source.readLong();
			downtask.isHq = source.readInt()==1;
			return downtask;
		}

		@Override
		public DownloadTask[] newArray(int size) {
			return new DownloadTask[size];
		}
	};

	/**
	 * Alias of getMusicHash, returning whatever setMusicHash stored, or null on a new task.
	 */
	public String getHash() {
		return getMusicHash();
	}

	/**
	 * Alias of getDownloadKey, returning null until setDownloadKey is called.
	 */
	public String getKey() {
		return getDownloadKey();
	}
}
