package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The key that tells one file from another; subclasses add what identifies their kind of file.
 */
public abstract class KGFileKey implements Parcelable {

	public KGFileKey() {
	}

	protected KGFileKey(Parcel source) {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
