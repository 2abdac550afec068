/*
 * A Parcelable with no fields. writeToParcel writes nothing and CREATOR builds a fresh instance,
 * so a round trip through a Parcel always gives an empty object.
 */
package com.zaltatro.framework.mirrordata.dto.song;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The song that one process hands the other through ISuppDataTransfer.sendSong.
 */
public class KGMusicWrapperLite implements Parcelable {

    public KGMusicWrapperLite() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android unparcels this type through this static field, which must be named CREATOR.
     */
    public static final Creator<KGMusicWrapperLite> CREATOR = new Creator<KGMusicWrapperLite>() {
        @Override
        public KGMusicWrapperLite createFromParcel(Parcel source) {
            return new KGMusicWrapperLite();
        }

        @Override
        public KGMusicWrapperLite[] newArray(int size) {
            return new KGMusicWrapperLite[size];
        }
    };
}
