package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The last failed song URL request for a hash: the server's error id and status code.
 */
public class TrackerResult implements Parcelable {

	private String hash;
	private String netEid;
	private int status;

	public TrackerResult() {
	}

	public String getHash() {
		return hash;
	}

	public String getNetEid() {
		return netEid;
	}

	public int getStatus() {
		return status;
	}

	public TrackerResult(String hash, String netEid, int status) {
		this.hash = hash;
		this.netEid = netEid;
		this.status = status;
	}

	protected TrackerResult(Parcel in) {
		hash = in.readString();
		netEid = in.readString();
		status = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(hash);
		dest.writeString(netEid);
		dest.writeInt(status);
	}

	public static final Creator<TrackerResult> CREATOR = new Creator<TrackerResult>() {
		@Override
		public TrackerResult createFromParcel(Parcel in) {
			return new TrackerResult(in);
		}

		@Override
		public TrackerResult[] newArray(int size) {
			return new TrackerResult[size];
		}
	};
}
