/*
 * Song kind of upload item; like the album kind, it holds only the inherited name.
 */
package com.zaltatro.android.ugc.enity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single song the user uploads.
 */
public class UgcMusic extends AbstractUgcEntity {

    public UgcMusic() {
    }

    protected UgcMusic(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UgcMusic> CREATOR = new Parcelable.Creator<UgcMusic>() {
        @Override
        public UgcMusic createFromParcel(Parcel source) {
            // Reads the name back in the order writeToParcel wrote it, so the object that comes
            // out is a UgcMusic and not another kind.
            return new UgcMusic(source);
        }

        @Override
        public UgcMusic[] newArray(int size) {
            return new UgcMusic[size];
        }
    };
}
