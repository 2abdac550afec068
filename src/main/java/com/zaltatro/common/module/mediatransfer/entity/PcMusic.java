package com.zaltatro.common.module.mediatransfer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song being transferred from the PC, as the background service hands it over.
 * It crosses the service's AIDL interface, so it is Parcelable; no field of it is read yet.
 */
public class PcMusic implements Parcelable {

    public PcMusic() {
    }

    public static final Parcelable.Creator<PcMusic> CREATOR = new Parcelable.Creator<PcMusic>() {
        @Override
        public PcMusic createFromParcel(Parcel source) {
            return new PcMusic();
        }

        @Override
        public PcMusic[] newArray(int size) {
            return new PcMusic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
