/*
 * Parcelable bundle of singer share data: id, keyword, privilege, show type, chl, and a cover
 * image path and URL. writeToParcel and CREATOR.readFromParcel handle the seven fields in the same
 * order. Any new field must be added at the same position in both.
 */
package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SingerList implements Parcelable {
    private String singerId;
    private String keyword;
    private int privilege;
    private int showtype;
    private String chl;
    private String imagePath;
    private String imageUrl;
    public SingerList() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Strings and ints follow a fixed pattern: string, string, int, int, string, string, string.
     * Reading with the wrong call misaligns every later field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(singerId);
        dest.writeString(keyword);
        dest.writeInt(privilege);
        dest.writeInt(showtype);
        dest.writeString(chl);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
    }

    /**
     * A raw Creator whose Object-returning overrides delegate to the typed readFromParcel and
     * newSingerListArray.
     */
    public static final Creator<SingerList> CREATOR = new Creator() {
        public SingerList readFromParcel(Parcel in) {
            // Calls the setters in the same order writeToParcel writes the fields.
            SingerList singerList = new SingerList();
            singerList.setSingerId(in.readString());
            singerList.setKeyword(in.readString());
            singerList.setPrivilege(in.readInt());
            singerList.setShowtype(in.readInt());
            singerList.setChl(in.readString());
            singerList.setImagePath(in.readString());
            singerList.setImageUrl(in.readString());
            return singerList;
        }

        public SingerList[] newSingerListArray(int size) {
            return new SingerList[size];
        }

        @Override
        public Object[] newArray(int i) {
            return newSingerListArray(i);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }
    };

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerid) {
        this.singerId = singerid;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * privilege, showtype and chl have setters only, so their values leave the object only through
     * the parcel.
     */
    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public void setChl(String chl) {
        this.chl = chl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
