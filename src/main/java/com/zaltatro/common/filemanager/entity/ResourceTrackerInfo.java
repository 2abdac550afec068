/*
 * Describes a tracked download resource: hashes, quality, URLs, byte progress and timestamps,
 * passed around as a Parcelable. Its lookup key comes from buildKey, and isExpired compares
 * createTime with System.nanoTime, so createTime only makes sense if it came from nanoTime too.
 * Fields have getters but no setters, and only the Parcel constructor assigns them.
 */
package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ResourceTrackerInfo implements Parcelable {
	public static final Parcelable.Creator<ResourceTrackerInfo> CREATOR = new Parcelable.Creator<ResourceTrackerInfo>() {
		@Override
		public ResourceTrackerInfo createFromParcel(Parcel source) {
			return new ResourceTrackerInfo(source);
		}

		@Override
		public ResourceTrackerInfo[] newArray(int size) {
			return new ResourceTrackerInfo[size];
		}
	};
	private long bytesDone;
	private long bytesTotal;
	private long createTime;
	private String fileHash;
	private long lastAccessTime;
	private String musicHash;
	private int qualityType;
	private String sourceTag;
	private String url;
	private String[] urls;

	// Prefers the file hash; otherwise uses the music hash, suffixed with the quality when non-negative.
	public static String buildKey(String fileHash, String musicHash, int qualityType) {
		// If both hashes are empty, the result stays null. Example: fileHash empty, musicHash
		// "ABC" and qualityType 2 give "abc-2", while qualityType -1 gives "abc". A non-empty
		// fileHash ignores quality entirely. Lowercasing makes hashes that differ only in case map
		// to the same key.
		String str = null;
		if (!TextUtils.isEmpty(fileHash)) {
			str = fileHash.toLowerCase();
		} else if (!TextUtils.isEmpty(musicHash)) {
			str = musicHash.toLowerCase();
			if (qualityType >= 0) {
				str = str + "-" + String.valueOf(qualityType);
			}
		}
		return str;
	}

	public String getKey() {
		return buildKey(fileHash, musicHash, qualityType);
	}

	public String getUrl() {
		return url;
	}

	public String[] getUrls() {
		return urls;
	}

	public long getBytesTotal() {
		return bytesTotal;
	}

	public long getBytesDone() {
		return bytesDone;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	// Expires one hour (in nanoseconds) after creation.
	public boolean isExpired() {
		// Example: a createTime of 1,000,000,000 expires once nanoTime reaches 3,601,000,000,000.
		// nanoTime has an arbitrary origin, so comparing against it only works for a createTime
		// taken from nanoTime.
		return System.nanoTime() >= createTime + 3600000000000L;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: musicHash, fileHash,
	 * qualityType, url, urls, sourceTag, the two byte counts, then the two times. Any change to
	 * one side must be mirrored in the other.
	 */
	protected ResourceTrackerInfo(Parcel parcel) {
		musicHash = parcel.readString();
		fileHash = parcel.readString();
		qualityType = parcel.readInt();
		url = parcel.readString();
		urls = parcel.createStringArray();
		sourceTag = parcel.readString();
		bytesTotal = parcel.readLong();
		bytesDone = parcel.readLong();
		lastAccessTime = parcel.readLong();
		createTime = parcel.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(musicHash);
		dest.writeString(fileHash);
		dest.writeInt(qualityType);
		dest.writeString(url);
		dest.writeStringArray(urls);
		dest.writeString(sourceTag);
		dest.writeLong(bytesTotal);
		dest.writeLong(bytesDone);
		dest.writeLong(lastAccessTime);
		dest.writeLong(createTime);
	}
}
