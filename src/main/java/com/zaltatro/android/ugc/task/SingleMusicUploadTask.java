/*
 * Upload task typed to a UgcMusic entity, adding no state of its own; parcel reading is left to
 * UgcTask.
 */
package com.zaltatro.android.ugc.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.ugc.enity.UgcMusic;

public class SingleMusicUploadTask extends UgcTask<UgcMusic> {
	/**
	 * No-argument constructor that UgcTask's reflective CREATOR invokes when the parcel names this
	 * class.
	 */
	protected SingleMusicUploadTask() {

	}

	protected SingleMusicUploadTask(Parcel parcel) {
		super(parcel);
	}

	public static final Parcelable.Creator<SingleMusicUploadTask> CREATOR = new Parcelable.Creator<SingleMusicUploadTask>() {
		@Override
		public SingleMusicUploadTask createFromParcel(Parcel source) {
			return new SingleMusicUploadTask(source);
		}

		@Override
		public SingleMusicUploadTask[] newArray(int size) {
			return new SingleMusicUploadTask[size];
		}
	};

}
