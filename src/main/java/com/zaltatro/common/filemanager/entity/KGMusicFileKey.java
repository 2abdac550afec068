/*
 * Extends a file key with a music hash and a quality and carries both across Android Parcels. The
 * superclass's fields are written first, then the hash, then the quality, and the Parcel
 * constructor reads them back in that same order.
 */
package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KGMusicFileKey extends KGFileKey {
	public static final Parcelable.Creator<KGMusicFileKey> CREATOR = new Parcelable.Creator<KGMusicFileKey>() {
		@Override
		public KGMusicFileKey createFromParcel(Parcel source) {
			return new KGMusicFileKey(source);
		}

		@Override
		public KGMusicFileKey[] newArray(int size) {
			return new KGMusicFileKey[size];
		}
	};
	private String musicHash;
	private int quality;

	/**
	 * Leaves musicHash null and quality 0. No setters exist here, so only the Parcel constructor
	 * fills them.
	 */
	public KGMusicFileKey() {
	}

	protected KGMusicFileKey(Parcel source) {
		super(source);
		musicHash = source.readString();
		quality = source.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(musicHash);
		dest.writeInt(quality);
	}
}
