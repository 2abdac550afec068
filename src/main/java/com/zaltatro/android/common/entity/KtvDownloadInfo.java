package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The download state of a karaoke accompaniment, carried inside KtvSongInfo. Nothing reads a value
 * of it in this build, so it parcels as empty.
 */
public class KtvDownloadInfo implements Parcelable {

	public KtvDownloadInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<KtvDownloadInfo> CREATOR = new Parcelable.Creator<KtvDownloadInfo>() {
		@Override
		public KtvDownloadInfo createFromParcel(Parcel source) {
			return new KtvDownloadInfo();
		}

		@Override
		public KtvDownloadInfo[] newArray(int size) {
			return new KtvDownloadInfo[size];
		}
	};
}
