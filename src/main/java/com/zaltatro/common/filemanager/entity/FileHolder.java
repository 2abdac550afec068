/*
 * Describes one holder of a file and carries it across processes as a Parcel.
 */
package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who holds a file (download, listen, cache...): its FileHolderType code and label, and the
 * file id when it is read from the file_holder table.
 */
public class FileHolder implements Parcelable {

	/**
	 * Read by both getFileId and getId; stays 0 when the object is built with the two-argument
	 * constructor.
	 */
	private long fileId;
	/**
	 * One int behind three getters (getHolderType, getHolderTypeCode, getType) and two setters
	 * (setHolderType, setCode).
	 */
	private int holderType;
	/**
	 * setLabel and setHolderName both write this field.
	 */
	private String holderName;

	public FileHolder() {
	}

	public long getFileId() {
		return fileId;
	}

	public long getId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public int getHolderType() {
		return holderType;
	}

	public int getHolderTypeCode() {
		return holderType;
	}

	public int getType() {
		return holderType;
	}

	public void setHolderType(int holderType) {
		this.holderType = holderType;
	}

	public void setCode(int holderType) {
		this.holderType = holderType;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public void setLabel(String holderName) {
		this.holderName = holderName;
	}

	public FileHolder(int holderType, String holderName) {
		this.holderType = holderType;
		this.holderName = holderName;
	}

	protected FileHolder(Parcel in) {
		// Reads fileId, holderType and holderName in the order writeToParcel writes them; changing
		// one side alone shifts every later value.
		fileId = in.readLong();
		holderType = in.readInt();
		holderName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(fileId);
		dest.writeInt(holderType);
		dest.writeString(holderName);
	}

	/**
	 * Android rebuilds instances through this field; newArray returns an array of nulls for the
	 * platform to fill.
	 */
	public static final Creator<FileHolder> CREATOR = new Creator<FileHolder>() {
		@Override
		public FileHolder createFromParcel(Parcel in) {
			return new FileHolder(in);
		}

		@Override
		public FileHolder[] newArray(int size) {
			return new FileHolder[size];
		}
	};
}
