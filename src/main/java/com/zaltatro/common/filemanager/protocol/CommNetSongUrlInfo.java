/*
 * Adds duration and network error details (errorMessage, netEid, statusCode, errorCode) to the
 * base song URL info and makes the whole object Parcelable. CREATOR rebuilds an instance by
 * assigning each field in the same order writeToParcel writes them, so the two sequences must
 * change together. quality is not part of the parcel, so a rebuilt object carries the base class's
 * default quality.
 */
package com.zaltatro.common.filemanager.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommNetSongUrlInfo extends BaseSongUrlInfo implements Parcelable {
	private long duration;
	private String errorMessage;
	private String netEid;
	private int statusCode;
	private int errorCode;
	
	public static final Parcelable.Creator<CommNetSongUrlInfo> CREATOR = new Parcelable.Creator<CommNetSongUrlInfo>() {
		@Override
		public CommNetSongUrlInfo createFromParcel(Parcel source) {
			// The no-arg constructor sets quality to the base default, and the protected base
			// fields are then assigned directly from the parcel.
			CommNetSongUrlInfo songUrlInfo = new CommNetSongUrlInfo();
			songUrlInfo.hash = source.readString();
			songUrlInfo.extName = source.readString();
			songUrlInfo.url = source.readString();
			songUrlInfo.fileSize = source.readInt();
			songUrlInfo.bitRate = source.readInt();
			songUrlInfo.sourceHost = source.readString();
			songUrlInfo.sourcePath = source.readString();
			songUrlInfo.errorType = source.readInt();
			songUrlInfo.requestUrl = source.readString();
			songUrlInfo.errorJson = source.readString();
			songUrlInfo.duration = source.readLong();
			// readStringList fills a list that already exists rather than returning one, so an
			// empty list must be in place before the call.
			songUrlInfo.spareUrls = new ArrayList<>();
			source.readStringList(songUrlInfo.spareUrls);
			songUrlInfo.errorMessage = source.readString();
			songUrlInfo.netEid = source.readString();
			songUrlInfo.errorCode = source.readInt();
			songUrlInfo.statusCode = source.readInt();
			return songUrlInfo;
		}

		@Override
		public CommNetSongUrlInfo[] newArray(int size) {
			return new CommNetSongUrlInfo[size];
		}
	};

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Order here defines the wire format: base fields first, then duration, spare URLs,
	 * errorMessage, netEid, errorCode and statusCode last.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(hash);
		dest.writeString(extName);
		dest.writeString(url);
		dest.writeInt(fileSize);
		dest.writeInt(bitRate);
		dest.writeString(sourceHost);
		dest.writeString(sourcePath);
		dest.writeInt(errorType);
		dest.writeString(requestUrl);
		dest.writeString(errorJson);
		dest.writeLong(duration);
		dest.writeStringList(spareUrls);
		dest.writeString(errorMessage);
		dest.writeString(netEid);
		dest.writeInt(errorCode);
		dest.writeInt(statusCode);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getNetEid() {
		return netEid;
	}

	public void setNetEid(String netEid) {
		this.netEid = netEid;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
