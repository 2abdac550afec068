/*
 * Carries a file's path, size text and type across Android components as a Parcel. writeToParcel
 * and readSpecialFileInfo handle the three strings in the same order: path, size text, type. The
 * reader sets the private fields directly from inside the nested creator.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialFileInfo implements Parcelable {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileSizeText(String fileSizeText) {
        this.fileSizeText = fileSizeText;
    }

    /**
     * Declared after its setter; field order does not affect the parcel, which follows
     * writeToParcel.
     */
    private String fileSizeText;
    /**
     * Only readSpecialFileInfo assigns it, so a newly built object has it null.
     */
    private String fileType;

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.fileSizeText);
        dest.writeString(this.fileType);
    }

    public static final Parcelable.Creator<SpecialFileInfo> CREATOR = new Parcelable.Creator<SpecialFileInfo>() {
        public SpecialFileInfo[] newSpecialFileInfoArray(int size) {
            return new SpecialFileInfo[size];
        }

        public SpecialFileInfo readSpecialFileInfo(Parcel in) {
            SpecialFileInfo specialFileInfo = new SpecialFileInfo();
            specialFileInfo.path = in.readString();
            specialFileInfo.fileSizeText = in.readString();
            specialFileInfo.fileType = in.readString();
            return specialFileInfo;
        }

        @Override
        public SpecialFileInfo createFromParcel(Parcel in) {
            return readSpecialFileInfo(in);
        }

        @Override
        public SpecialFileInfo[] newArray(int size) {
            return newSpecialFileInfoArray(size);
        }
    };
}
