/*
 * Upload task typed to a UgcAlbum entity, adding no state of its own; all parcel reading is done
 * by the UgcTask constructor.
 */
package com.zaltatro.android.ugc.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.ugc.enity.UgcAlbum;

public class AlbumUploadTask extends UgcTask<UgcAlbum> {

	protected AlbumUploadTask(Parcel parcel) {
		super(parcel);
	}

	protected AlbumUploadTask() {

	}

	/**
	 * Rebuilds this exact type from a parcel laid out by UgcTask.writeToParcel.
	 */
	public static final Parcelable.Creator<AlbumUploadTask> CREATOR = new Parcelable.Creator<AlbumUploadTask>() {
		@Override
		public AlbumUploadTask createFromParcel(Parcel source) {
			return new AlbumUploadTask(source);
		}

		@Override
		public AlbumUploadTask[] newArray(int size) {
			return new AlbumUploadTask[size];
		}
	};
}
