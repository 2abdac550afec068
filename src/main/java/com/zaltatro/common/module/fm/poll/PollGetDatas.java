/*
 * Parcelable hooks object whose fetchData and clearData are called by PollService's binder; here
 * both do nothing. Nothing is written to or read from the parcel, so every unparcelled instance is
 * a fresh default object.
 */
package com.zaltatro.common.module.fm.poll;

import android.os.Parcel;
import android.os.Parcelable;

public class PollGetDatas implements Parcelable {
	public void fetchData(){
		// do nothing
	}
	public void clearData(){
		// do nothing
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public static final Parcelable.Creator<PollGetDatas> CREATOR = new Parcelable.Creator<PollGetDatas>() {
		@Override
		public PollGetDatas createFromParcel(Parcel source) {		
			return new PollGetDatas();
		}
		
		@Override
		public PollGetDatas[] newArray(int size) {
			return new PollGetDatas[size];
		}
	};
}
