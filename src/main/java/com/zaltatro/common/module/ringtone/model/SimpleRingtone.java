/*
 * Lightweight ringtone reference (url, id, name, extension, type) that can be written to an
 * Android Parcel; Ringtone.toSimpleRingtone fills it through the setters.
 */
package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleRingtone implements Parcelable {
	private String url; // ringtone URL
	private String id; // ringtone ID
	private String name; // name
	private String extName;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String mId) {
		id = mId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String mUrl) {
		url = mUrl;
	}

	/**
	 * name and extName have setters but no getters in this class, so other code can read them back
	 * only through the parcel.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static final Parcelable.Creator<SimpleRingtone> CREATOR = new Parcelable.Creator<SimpleRingtone>() {
		@Override
		public SimpleRingtone createFromParcel(Parcel source) {
			// The read order is url, id, name, extName, type, mirroring writeToParcel. It differs
			// from Ringtone's order, which starts with id, so a parcel written by one class cannot
			// be read by the other.
			SimpleRingtone ringtone = new SimpleRingtone();
			ringtone.url = source.readString();
			ringtone.id = source.readString();
			ringtone.name = source.readString();
			ringtone.extName = source.readString();
			ringtone.type = source.readInt();
			return ringtone;
		}

		@Override
		public SimpleRingtone[] newArray(int size) {
			return new SimpleRingtone[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(url);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(extName);
		dest.writeInt(type);
	}
}
