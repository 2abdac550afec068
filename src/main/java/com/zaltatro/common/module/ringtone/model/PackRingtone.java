package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ringtone pack from the ringtone module, as the background service hands it over.
 * It crosses the service's AIDL interface, so it is Parcelable; no field of it is read yet.
 */
public class PackRingtone implements Parcelable {

    public PackRingtone() {
    }

    public static final Parcelable.Creator<PackRingtone> CREATOR = new Parcelable.Creator<PackRingtone>() {
        @Override
        public PackRingtone createFromParcel(Parcel source) {
            return new PackRingtone();
        }

        @Override
        public PackRingtone[] newArray(int size) {
            return new PackRingtone[size];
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
