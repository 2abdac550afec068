/*
 * Holds one followed-singer record and carries it across an Android Parcel. writeToParcel emits
 * the fields in a fixed order, and the CREATOR's readFromParcel builds a fresh instance by reading
 * them back in that same order through the setters. Only setters are declared, so every value
 * reaches an instance either by a setter call or by unparcelling.
 */
package com.zaltatro.common.userCenter;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowedSingerInfo implements Parcelable {
	private long singerId;
	private String nickname;
	private String pic;
	private long addTime;
	private int userId;
	private String pinyingName;
	private String pinyingNameSimple;

	public void setSingerId(long singerId) {
		this.singerId = singerId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setPinyingName(String pinyingName) {
		this.pinyingName = pinyingName;
	}

	public void setPinyingNameSimple(String pinyingNameSimple) {
		this.pinyingNameSimple = pinyingNameSimple;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel stores no field names, so this order must match readFromParcel exactly: long,
		// nickname, pinyin name, short pinyin name, pic, long, int. Reordering or adding a write
		// here without the matching read shifts every later value.
		dest.writeLong(singerId);
		dest.writeString(nickname);
		dest.writeString(pinyingName);
		dest.writeString(pinyingNameSimple);
		dest.writeString(pic);
		dest.writeLong(addTime);
		dest.writeInt(userId);
	}

	/**
	 * Declared as a raw Creator, so createFromParcel and newArray return Object; the typed helpers
	 * below do the work.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Object[] newArray(int size) {
			return newArrayOf(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		// Mirrors writeToParcel one read per write, e.g. the second readString goes to pinyingName
		// because nickname was written first.
		public FollowedSingerInfo readFromParcel(Parcel source) {
			FollowedSingerInfo info = new FollowedSingerInfo();
			info.setSingerId(source.readLong());
			info.setNickname(source.readString());
			info.setPinyingName(source.readString());
			info.setPinyingNameSimple(source.readString());
			info.setPic(source.readString());
			info.setAddTime(source.readLong());
			info.setUserId(source.readInt());
			return info;
		}

		public FollowedSingerInfo[] newArrayOf(int size) {
			return new FollowedSingerInfo[size];
		};
	};

}
