/*
 * Parcelable holder of rank list share data: type, ids, platform and channel values, title, image,
 * path, display and track details. writeToParcel and CREATOR.readFromParcel must handle the fields
 * in the same order, because a Parcel is read back by position. Several fields have setters but no
 * getters, so their values leave an instance only through the parcel.
 */
package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RankList implements Parcelable {
    private String shareType;
    private String rankId;
    private String plat;
    private String chl;
    private String rankType;
    private String volume;
    /** The first rank position that the shared page starts at. */
    private String start;
    private String title;
    private String imageUrl;
    private String path;
    private String displayName;
    private String stag;
    private String trackName;
    private String artistName;
    private String comment;
    private String info;
    /**
     * The no-arg constructor leaves every field null. readFromParcel relies on it and fills the
     * fields through setters.
     */
    public RankList() {
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen strings in a fixed order. A field added here must be read at the same
     * position in CREATOR, or every later field shifts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareType);
        dest.writeString(rankId);
        dest.writeString(plat);
        dest.writeString(chl);
        dest.writeString(rankType);
        dest.writeString(volume);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeString(stag);
        dest.writeString(trackName);
        dest.writeString(artistName);
        dest.writeString(comment);
        dest.writeString(info);
    }

    /**
     * A raw Creator. The typed readFromParcel and newRankListArray do the work, and the overridden
     * createFromParcel and newArray, which return Object, delegate to them.
     */
    public static final Creator<RankList> CREATOR = new Creator() {
        public RankList readFromParcel(Parcel in) {
            // Calls the setters in exactly the write order. A null written with writeString comes
            // back as null.
            RankList rankList = new RankList();
            rankList.setShareType(in.readString());
            rankList.setRankId(in.readString());
            rankList.setPlat(in.readString());
            rankList.setChl(in.readString());
            rankList.setRankType(in.readString());
            rankList.setVolume(in.readString());
            rankList.setTitle(in.readString());
            rankList.setImageUrl(in.readString());
            rankList.setPath(in.readString());
            rankList.setDisplayName(in.readString());
            rankList.setStag(in.readString());
            rankList.setTrackName(in.readString());
            rankList.setArtistName(in.readString());
            rankList.setComment(in.readString());
            rankList.setInfo(in.readString());
            return rankList;
        }

        public RankList[] newRankListArray(int size) {
            // Entries start as null, as in any new Java object array.
            return new RankList[size];
        }

        @Override
        public Object[] newArray(int i) {
            return newRankListArray(i);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }
    };

    /**
     * shareType has no getter here; it is kept for parceling.
     */
    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getRankId() {
        return rankId;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }

    /**
     * plat and chl have setters but no getters, so their values are read back only from the
     * parcel.
     */
    public void setPlat(String plat) {
        this.plat = plat;
    }

    public void setChl(String chl) {
        this.chl = chl;
    }

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public String getVolume() {
        return volume;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String disPlayName) {
        this.displayName = disPlayName;
    }

    public String getStag() {
        return stag;
    }

    public void setStag(String stag) {
        this.stag = stag;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    /**
     * comment and info are likewise set here and carried only through the parcel.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
