/*
 * Album kind of upload item that holds only the name from AbstractUgcEntity, with a CREATOR so it
 * can be written to a Parcel and read back.
 */
package com.zaltatro.android.ugc.enity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album the user uploads.
 */
public class UgcAlbum extends AbstractUgcEntity {

    public UgcAlbum() {
    }

    protected UgcAlbum(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UgcAlbum> CREATOR = new Parcelable.Creator<UgcAlbum>() {
        @Override
        public UgcAlbum createFromParcel(Parcel source) {
            return new UgcAlbum(source);
        }

        @Override
        public UgcAlbum[] newArray(int size) {
            return new UgcAlbum[size];
        }
    };
}
