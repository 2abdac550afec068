/*
 * Song-list kind of upload item, holding only the name from AbstractUgcEntity.
 */
package com.zaltatro.android.ugc.enity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song list the user uploads.
 */
public class UgcSongList extends AbstractUgcEntity {

    public UgcSongList() {
    }

    protected UgcSongList(Parcel in) {
        super(in);
    }

    /**
     * Android looks up the static field named CREATOR to unparcel this type. Without it, reading a
     * UgcSongList from a Parcel or Bundle fails at run time.
     */
    public static final Parcelable.Creator<UgcSongList> CREATOR = new Parcelable.Creator<UgcSongList>() {
        @Override
        public UgcSongList createFromParcel(Parcel source) {
            return new UgcSongList(source);
        }

        @Override
        public UgcSongList[] newArray(int size) {
            return new UgcSongList[size];
        }
    };
}
