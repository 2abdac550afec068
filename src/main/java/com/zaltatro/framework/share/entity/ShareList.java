/*
 * Parcelable description of a song list or album to share. It holds bill id and type, display
 * name, image URL and path, creator ids, cType, suid, slid and a source hash. ShareMessageHelper
 * reads billType, displayName, suid, slid, billId and cType from it to build share URLs and list
 * status requests. writeToParcel and CREATOR.readFromParcel must agree on both order and int or
 * string type for every value, because a Parcel is read back by position. Fields are declared in
 * two groups, with suid onward placed after some accessors.
 */
package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于生成歌单、专辑分享链接
 */
public class ShareList implements Parcelable {
    private int listId;
    private String singerName;
    private int listCreateUserId;
    private int listCreateListId;
    private String listCreateUserName;
    /**
     * Defaults to Integer.MIN_VALUE rather than 0. writeToParcel writes it as is, so an unset id
     * round-trips unchanged.
     */
    private int billId = Integer.MIN_VALUE;
    private String billType;
    private String displayName;
    private String imgUrl;
    private String imgPath;
    /**
     * Passed to requestListStatus and buildSignedListUrl in
     * ShareMessageHelper.shareSongListWithCheck.
     */
    private int cType;
    private String sourceHash;

    /**
     * slid is declared further down. Java allows an instance method to use a field declared later
     * in the class.
     */
    public int getSlid() {
        return slid;
    }

    public void setSlid(int slid) {
        this.slid = slid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getListId() {
        return listId;
    }

    public String getListCreateUserName() {
        return listCreateUserName;
    }

    public int getListSource() {
        return listSource;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setListCreateUserId(int listCreateUserId) {
        this.listCreateUserId = listCreateUserId;
    }

    public void setListCreateListId(int listCreateListId) {
        this.listCreateListId = listCreateListId;
    }

    public void setListCreateUserName(String listCreateUserName) {
        this.listCreateUserName = listCreateUserName;
    }

    /**
     * suid and slid feed both the share URL builders and the list status request in
     * ShareMessageHelper.
     */
    private int suid;
    private int slid;
    private String source;
    private String name;
    private String comment;
    private int userId;
    private int listSource;
    private String info;

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }


    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getCType() {
        return cType;
    }

    public void setCType(int cType) {
        this.cType = cType;
    }

    public int getSuid() {
        return this.suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }


    /**
     * comment, userId, listSource and info are set here and carried through the parcel. Of these,
     * only listSource has a getter.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setListSource(int listSource) {
        this.listSource = listSource;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Leaves ints at 0, strings null and billId at Integer.MIN_VALUE.
     */
    public ShareList() {
    }

    public int describeContents() {
        return 0;
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public void setSourceHash(String sourceHash) {
        this.sourceHash = sourceHash;
    }

    /**
     * Writes sixteen values with ints and strings mixed. CREATOR must read each one with the
     * matching readInt or readString at the same position, or later values are misread.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(billId);
        dest.writeString(billType);
        dest.writeString(displayName);
        dest.writeString(imgUrl);
        dest.writeString(imgPath);
        dest.writeInt(cType);
        dest.writeInt(suid);
        dest.writeInt(slid);
        dest.writeString(singerName);
        dest.writeString(source);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeInt(userId);
        dest.writeInt(listSource);
        dest.writeString(info);
        dest.writeString(sourceHash);

    }

    /**
     * A raw Creator whose Object-returning overrides delegate to the typed readFromParcel and
     * newShareListArray.
     */
    public static final Creator<ShareList> CREATOR = new Creator() {
        public ShareList readFromParcel(Parcel in) {
            // Starts from the no-arg constructor, so billId is Integer.MIN_VALUE only until the
            // parceled value overwrites it.
            ShareList shareList = new ShareList();
            shareList.setBillId(in.readInt());
            shareList.setBillType(in.readString());
            shareList.setDisplayName(in.readString());
            shareList.setImgUrl(in.readString());
            shareList.setImgPath(in.readString());
            shareList.setCType(in.readInt());
            shareList.setSuid(in.readInt());
            shareList.setSlid(in.readInt());
            shareList.setSingerName(in.readString());
            shareList.setSource(in.readString());
            shareList.setName(in.readString());
            shareList.setComment(in.readString());
            shareList.setUserId(in.readInt());
            shareList.setListSource(in.readInt());
            shareList.setInfo(in.readString());
            shareList.setSourceHash(in.readString());
            return shareList;

        }

        public ShareList[] newShareListArray(int size) {
            return new ShareList[size];
        }

        @Override
        public Object[] newArray(int i) {
            return newShareListArray(i);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }
    };
}
