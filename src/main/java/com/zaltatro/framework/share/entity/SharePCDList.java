package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PCD 列表分享信息
 */
public class SharePCDList implements Parcelable {

    /**
     * Package-private fields, so code in this package can set sourceId and sourceName directly.
     * sourceName has only a getter, and sourceId has neither.
     */
    String userid;
    String sourceId;
    String nickname;
    String sourceName;
    int vmid;

    public SharePCDList() {
    }

    public int getVmid() {
        return vmid;
    }

    public void setVmid(int vmid) {
        this.vmid = vmid;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parcels four strings in the order the Parcel constructor reads them. vmid is not written, so
     * a copy read back has vmid 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(sourceId);
        dest.writeString(nickname);
        dest.writeString(sourceName);
    }

    protected SharePCDList(Parcel in) {
        userid = in.readString();
        sourceId = in.readString();
        nickname = in.readString();
        sourceName = in.readString();
    }

    /**
     * Typed Creator that delegates to the Parcel constructor and a typed array, so callers need no
     * cast.
     */
    public static final Creator<SharePCDList> CREATOR = new Creator<SharePCDList>() {
        public SharePCDList readFromParcel(Parcel source) {
            return new SharePCDList(source);
        }

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source    The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public SharePCDList createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public SharePCDList[] newSharePCDListArray(int size) {
            return new SharePCDList[size];
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public SharePCDList[] newArray(int size) {
            return newSharePCDListArray(size);
        }
    };
}
