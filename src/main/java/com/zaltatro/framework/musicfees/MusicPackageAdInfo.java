/*
 * A Parcelable record of fifteen ad fields. writeToParcel writes them in a fixed order, and
 * CREATOR reads them back in that same order into a new instance. The shown code sets the fields
 * only through that read.
 */
package com.zaltatro.framework.musicfees;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicPackageAdInfo implements Parcelable {
	private int adId;
	private String adName;
	private String adImageUrl;
	private int adType;
	private int adWidth;
	private int adHeight;
	private String adLinkUrl;
	private String adDescription;
	private int adStatus;
	private int adCount;
	private int adSortOrder;
	private int adFlag;
	private String adTag;
	private String adExtra;
	private String adSource;

	@Override
	public int describeContents() {
		// 0 means the content carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// A Parcel stores no field names, so the write order and types must match readFromParcel
		// exactly. Swapping two writes shifts every later value.
		dest.writeInt(adId);
		dest.writeString(adName);
		dest.writeString(adImageUrl);
		dest.writeInt(adType);
		dest.writeInt(adWidth);
		dest.writeInt(adHeight);
		dest.writeString(adLinkUrl);
		dest.writeString(adDescription);
		dest.writeInt(adStatus);
		dest.writeInt(adCount);
		dest.writeInt(adSortOrder);
		dest.writeInt(adFlag);
		dest.writeString(adTag);
		dest.writeString(adExtra);
		dest.writeString(adSource);
	}

	/**
	 * Android looks up this public static field by the name CREATOR when it unparcels the class.
	 */
	public static final Parcelable.Creator<MusicPackageAdInfo> CREATOR = new Parcelable.Creator<MusicPackageAdInfo>() {
		@Override
		public MusicPackageAdInfo createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public MusicPackageAdInfo[] newArray(int size) {
			return createArray(size);
		}

		public MusicPackageAdInfo readFromParcel(Parcel in) {
			// The anonymous class is nested in MusicPackageAdInfo, so it can assign the private
			// fields directly.
			MusicPackageAdInfo adInfo = new MusicPackageAdInfo();
			adInfo.adId = in.readInt();
			// A null string that was written is read back as null.
			adInfo.adName = in.readString();
			adInfo.adImageUrl = in.readString();
			adInfo.adType = in.readInt();
			adInfo.adWidth = in.readInt();
			adInfo.adHeight = in.readInt();
			adInfo.adLinkUrl = in.readString();
			adInfo.adDescription = in.readString();
			adInfo.adStatus = in.readInt();
			adInfo.adCount = in.readInt();
			adInfo.adSortOrder = in.readInt();
			adInfo.adFlag = in.readInt();
			adInfo.adTag = in.readString();
			adInfo.adExtra = in.readString();
			adInfo.adSource = in.readString();
			return adInfo;
		}

		public MusicPackageAdInfo[] createArray(int size) {
			return new MusicPackageAdInfo[size];
		}
	};
}
