/*
 * Holds one download record as plain fields and carries it between processes as a Parcelable.
 * Several accessors are aliases for one field: four getters return the download state, three
 * return the temporary path, and two setters write the URL. Values are stored as given, with no
 * checks.
 */
package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the file_downloading table: how far a file has been downloaded, from where and
 * into which temporary path. A download state of 1 means the file is complete.
 */
public class KGFileDownloadInfo implements Parcelable {

	private long fileId;
	private long downloadSize;
	private int downloadState;
	private String downloadUrl;
	private String tempPath;
	private String fileHash;
	private String musicHash;
	private String fileKey;
	private long fileSize;
	/**
	 * Has a setter but no getter in this class, so it is read back only through the parcel.
	 */
	private long addTime;

	public KGFileDownloadInfo() {
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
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

	public int getDownloadState() {
		return downloadState;
	}

	public int getState() {
		return downloadState;
	}

	public int getStatus() {
		return downloadState;
	}

	public int getDownloadType() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getTempPath() {
		return tempPath;
	}

	public String getCachePath() {
		return tempPath;
	}

	public String getFilePath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public void setCachePath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getMusicHash() {
		return musicHash;
	}

	public void setMusicHash(String musicHash) {
		this.musicHash = musicHash;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: two longs, an int, five
	 * strings, then two longs. A field added to one method must go at the same position in the
	 * other, or every later field is read from the wrong place.
	 */
	protected KGFileDownloadInfo(Parcel in) {
		fileId = in.readLong();
		downloadSize = in.readLong();
		downloadState = in.readInt();
		downloadUrl = in.readString();
		tempPath = in.readString();
		fileHash = in.readString();
		musicHash = in.readString();
		fileKey = in.readString();
		fileSize = in.readLong();
		addTime = in.readLong();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(fileId);
		dest.writeLong(downloadSize);
		dest.writeInt(downloadState);
		dest.writeString(downloadUrl);
		dest.writeString(tempPath);
		dest.writeString(fileHash);
		dest.writeString(musicHash);
		dest.writeString(fileKey);
		dest.writeLong(fileSize);
		dest.writeLong(addTime);
	}

	/**
	 * Android finds this static CREATOR field by name to rebuild the object from a parcel.
	 * newArray returns an array of the requested size whose slots are all null.
	 */
	public static final Creator<KGFileDownloadInfo> CREATOR = new Creator<KGFileDownloadInfo>() {
		@Override
		public KGFileDownloadInfo createFromParcel(Parcel in) {
			return new KGFileDownloadInfo(in);
		}

		@Override
		public KGFileDownloadInfo[] newArray(int size) {
			return new KGFileDownloadInfo[size];
		}
	};
}
