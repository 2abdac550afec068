/*
 * Holds the summary of one finished or failed download and carries it across processes as a
 * Parcel; the P2P and HTTP parts hang off it as separate objects.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a finished or failed download took: size, average speed in bytes per second, time in ms,
 * mode (0 for HTTP) and the HTTP details.
 */
public class DownloadStatistics implements Parcelable {

	private long fileSize;
	private long avgSpeed;
	private long elapsedTime;
	/**
	 * Has no setter, so it stays 0 unless read from a parcel; getMode and getDownMode both return
	 * it.
	 */
	private int mode;
	private boolean firstDataReady;
	private String netType;
	/**
	 * networkChange and domainStates start as non-null empty text and have no setters; a parcel
	 * read replaces them with whatever was written, null included.
	 */
	private String networkChange = "";
	private String domainStates = "";
	/**
	 * Neither this nor httpStatistics is written to the parcel, so a copy read from one has a
	 * fresh P2PStatistics and a null httpStatistics.
	 */
	private P2PStatistics p2pStatistics = new P2PStatistics();
	private HTTPStatistics httpStatistics;

	public DownloadStatistics() {
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(long avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setUsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public int getMode() {
		return mode;
	}

	public int getDownMode() {
		return mode;
	}

	public void setFirstDataReady(boolean firstDataReady) {
		this.firstDataReady = firstDataReady;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getNetworkChange() {
		return networkChange;
	}

	public String getDomainStates() {
		return domainStates;
	}

	public P2PStatistics getP2PStatistics() {
		return p2pStatistics;
	}

	public HTTPStatistics getHttpStatistics() {
		return httpStatistics;
	}

	public void setHttpStatistics(HTTPStatistics httpStatistics) {
		this.httpStatistics = httpStatistics;
	}

	protected DownloadStatistics(Parcel in) {
		// Reads the eight parceled fields in the exact order writeToParcel writes them; the
		// boolean travels as an int, where any nonzero value means true.
		fileSize = in.readLong();
		avgSpeed = in.readLong();
		elapsedTime = in.readLong();
		mode = in.readInt();
		firstDataReady = in.readInt() != 0;
		netType = in.readString();
		networkChange = in.readString();
		domainStates = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added here must be read at the same position in the Parcel constructor, or
		// every later value is misread.
		dest.writeLong(fileSize);
		dest.writeLong(avgSpeed);
		dest.writeLong(elapsedTime);
		dest.writeInt(mode);
		dest.writeInt(firstDataReady ? 1 : 0);
		dest.writeString(netType);
		dest.writeString(networkChange);
		dest.writeString(domainStates);
	}

	public static final Creator<DownloadStatistics> CREATOR = new Creator<DownloadStatistics>() {
		@Override
		public DownloadStatistics createFromParcel(Parcel in) {
			return new DownloadStatistics(in);
		}

		@Override
		public DownloadStatistics[] newArray(int size) {
			return new DownloadStatistics[size];
		}
	};
}
