/*
 * Makes the song URL result from BaseSongUrlInfo parcelable. writeToParcel sends the hash,
 * extension, URL, size, bitrate, source host and path, error details, request URL and spare URLs.
 * createFromParcel reads them back in the same order into a new object.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.protocol.BaseSongUrlInfo;

import java.util.ArrayList;

public class KGNetSongUrlInfo extends BaseSongUrlInfo implements Parcelable {

	
	public KGNetSongUrlInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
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
		dest.writeStringList(spareUrls);
	}

	public static final Parcelable.Creator<KGNetSongUrlInfo> CREATOR = new Parcelable.Creator<KGNetSongUrlInfo>() {
		@Override
		public KGNetSongUrlInfo createFromParcel(Parcel source) {
			KGNetSongUrlInfo urlInfo = new KGNetSongUrlInfo();
			urlInfo.hash = source.readString();
			urlInfo.extName = source.readString();
			urlInfo.url = source.readString();
			urlInfo.fileSize = source.readInt();
			urlInfo.bitRate = source.readInt();
			urlInfo.sourceHost = source.readString();
			urlInfo.sourcePath = source.readString();
			urlInfo.errorType = source.readInt();
			urlInfo.requestUrl = source.readString();
			urlInfo.errorJson = source.readString();
			
			// readStringList fills an existing list, so one is created first; this also replaces
			// any list the new object started with.
			urlInfo.spareUrls = new ArrayList<String>();
			source.readStringList(urlInfo.spareUrls);
			return urlInfo;
		}

		@Override
		public KGNetSongUrlInfo[] newArray(int size) {
			return new KGNetSongUrlInfo[size];
		}
	};
}
