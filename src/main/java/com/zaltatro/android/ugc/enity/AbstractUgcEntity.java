package com.zaltatro.android.ugc.enity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a user upload task carries: the uploaded item, known by its name.
 */
public abstract class AbstractUgcEntity implements Parcelable {
    private String name;

    protected AbstractUgcEntity() {
    }

    protected AbstractUgcEntity(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
