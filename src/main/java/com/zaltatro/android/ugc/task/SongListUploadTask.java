/*
 * Upload task typed to a UgcSongList entity, adding no state of its own; both constructors defer
 * to UgcTask.
 */
package com.zaltatro.android.ugc.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.ugc.enity.UgcSongList;

public class SongListUploadTask extends UgcTask<UgcSongList> {

	protected SongListUploadTask(Parcel parcel) {
		super(parcel);
	}

	protected SongListUploadTask() {

	}

	/**
	 * Reads the same field order that UgcTask.writeToParcel writes, starting with the class name
	 * string.
	 */
	public static final Parcelable.Creator<SongListUploadTask> CREATOR = new Parcelable.Creator<SongListUploadTask>() {
		@Override
		public SongListUploadTask createFromParcel(Parcel source) {
			return new SongListUploadTask(source);
		}

		@Override
		public SongListUploadTask[] newArray(int size) {
			return new SongListUploadTask[size];
		}
	};
}
