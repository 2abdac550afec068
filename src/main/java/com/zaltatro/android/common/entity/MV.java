/*
 * Carries a music video's metadata: names, picture, genre, size and duration, plus hash, URL, size
 * and type fields for several file variants. It crosses process boundaries as an Android Parcel.
 * writeToParcel writes fields in a fixed sequence, and CREATOR.readMv reads them back in that same
 * sequence, so a field added to one must be added to the other at the same position. clone and
 * copyMv both produce a shallow field-by-field copy. The class is also Serializable, so Java
 * serialization can carry it too.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.entity.AudioQuality;

import java.io.Serializable;

public class MV implements Parcelable, Serializable, Cloneable {
    /**
     * Stays -1 until a parcel supplies a real id.
     */
    private int mvId = -1;
    /**
     * Not written to the parcel, so a copy rebuilt by readMv always reports 2.
     */
    private int protocolVersion = 2;
    private String name;
    private String artist;
    private String album;
    private String imageUrl;
    private String hashValue;
    private String genre;
    private String releaseDate;
    private int width;
    private int height;
    private int durationSec;
    /**
     * Default label; the constructor overwrites it, and readMv replaces it again from the parcel.
     */
    private String sourceName ="未知来源";
    private int quality =-1;
    private int mvStatus =0;
    /**
     * Sent through the parcel as its int type code; it starts as UNKNOWN so that writeToParcel has
     * a value to encode on a fresh object.
     */
    private AudioQuality sourceType = AudioQuality.UNKNOWN;
    private String source;
    /**
     * Public and not parcelled: rank, like favorite and downloaded, returns to its default after a
     * parcel round trip.
     */
    public int rank = -1;
    /**
     * Static, so one value is shared by every MV; it is neither parcelled nor serialized per
     * object.
     */
    public static String videoFormat = "mp4";

    private String description;
    private boolean favorite = false;
    public int bitrateLevel;
    private long fileSize;
    private long duration;
    private String hash;
    private String hash320;
    private String[] aliases;
    private long size320;
    private int bitrate320;
    private String hashSq;
    private String urlSq;
    private String[] keywords;
    private long sizeSq;
    private int typeSq;
    private String hashMv;
    private String urlMv;
    private String[] authors;
    private long sizeMv;
    private int typeMv;
    private String hashMvHq;
    private String urlMvHq;
    private String[] thumbs;
    private long sizeMvHq;
    private int typeMvHq;
    private String cover;
    private String coverUrl;
    private String[] labels;
    private long sizeAlt;
    private int typeAlt;
    private String videoUrl;
    private String playUrl;
    private long createTime;
    private long updateTime;
    private int lastFlag;
    private boolean downloaded = false;

    public int getProtocolVersion() {
        return this.protocolVersion;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copyMv, so arrays such as aliases and the sourceType reference end up
        // shared between the original and the copy.
        return copyMv();
    }

    /**
     * readMv also builds through this constructor, passing the same default label, and then
     * overwrites sourceName from the parcel.
     */
    public MV(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns null for a null artist. toLowerCase() uses the default locale.
     */
    // The names the share code reads the MV by.
    public String getMvName() {
        return this.name;
    }

    public String getSingerName() {
        return this.artist;
    }

    /** The MV file's hash. */
    public String getMvHash() {
        return this.hashMv;
    }

    public int getMvType() {
        return this.typeMv;
    }

    public String getSource() {
        return this.source;
    }

    /** The MV's picture, by URL. */
    public String getImagePath() {
        return this.imageUrl;
    }

    /** The channel the MV was found in: none is kept for an MV, so an empty one. */
    public Channel getChannel() {
        // Builds a new Channel on every call, so two calls never return the same instance.
        return new Channel();
    }

    public String getArtistLowercase() {
        if (this.artist == null) {
            return null;
        }

        // E.g. an artist "Ab Cd" comes back as "ab cd".
        return this.artist.toLowerCase();
    }

    public String getAlbum() {
        return this.album;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imgurl) {
        this.imageUrl = imgurl;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public AudioQuality getSourceType() {
        return this.sourceType;
    }

    public MV copyMv() {
        MV mv = null;

        try {
            // Object.clone is permitted because MV implements Cloneable; if the exception were
            // thrown, the empty catch would leave mv null and copyMv would return null.
            mv = (MV) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return mv;
    }

    public static final Parcelable.Creator<MV> CREATOR = new Parcelable.Creator<MV>() {
        // Backs newArray; the returned array holds nulls until the caller fills it.
        public MV[] newMvArray(int size) {
            return new MV[size];
        }

        public MV readMv(Parcel in) {
            // Starts from the default label, then overwrites every parcelled field in the exact
            // order writeToParcel wrote them. A read out of step would put values into the wrong
            // fields and misalign every later one.
            MV mv = new MV("未知来源");
            mv.mvId = in.readInt();
            mv.name = in.readString();
            mv.artist = in.readString();
            mv.album = in.readString();
            mv.imageUrl = in.readString();
            mv.hashValue = in.readString();
            mv.genre = in.readString();
            mv.releaseDate = in.readString();
            mv.width = in.readInt();
            mv.height = in.readInt();
            mv.durationSec = in.readInt();
            mv.sourceName = in.readString();
            mv.quality = in.readInt();
            mv.mvStatus = in.readInt();
            mv.source = in.readString();
            // Counterpart of getTypeCode in writeToParcel: the enum travels as an int and is
            // mapped back here.
            mv.sourceType = AudioQuality.fromTypeCode(in.readInt());
            mv.description = in.readString();
            mv.bitrateLevel = in.readInt();
            mv.fileSize = in.readLong();
            mv.duration = in.readLong();
            mv.hash = in.readString();
            mv.hash320 = in.readString();
            // createStringArray pairs with writeStringArray; a null array written on one side
            // comes back as null.
            mv.aliases = in.createStringArray();
            mv.size320 = in.readLong();
            mv.bitrate320 = in.readInt();
            mv.hashSq = in.readString();
            mv.urlSq = in.readString();
            mv.keywords = in.createStringArray();
            mv.sizeSq = in.readLong();
            mv.typeSq = in.readInt();
            mv.hashMv = in.readString();
            mv.urlMv = in.readString();
            mv.authors = in.createStringArray();
            mv.sizeMv = in.readLong();
            mv.typeMv = in.readInt();
            mv.hashMvHq = in.readString();
            mv.urlMvHq = in.readString();
            mv.thumbs = in.createStringArray();
            mv.sizeMvHq = in.readLong();
            mv.typeMvHq = in.readInt();
            mv.cover = in.readString();
            mv.coverUrl = in.readString();
            mv.labels = in.createStringArray();
            mv.sizeAlt = in.readLong();
            mv.typeAlt = in.readInt();
            mv.videoUrl = in.readString();
            mv.playUrl = in.readString();
            mv.createTime = in.readLong();
            mv.updateTime = in.readLong();
            mv.lastFlag = in.readInt();
            return mv;
        }

        @Override
        public MV createFromParcel(Parcel in) {
            return readMv(in);
        }

        @Override
        public MV[] newArray(int size) {
            return newMvArray(size);
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format readMv depends on. protocolVersion, rank, favorite,
        // downloaded and the static videoFormat are not written.
        dest.writeInt(this.mvId);
        dest.writeString(this.name);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.imageUrl);
        dest.writeString(this.hashValue);
        dest.writeString(this.genre);
        dest.writeString(this.releaseDate);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.durationSec);
        dest.writeString(this.sourceName);
        dest.writeInt(this.quality);
        dest.writeInt(this.mvStatus);
        dest.writeString(this.source);
        dest.writeInt(sourceType.getTypeCode());
        dest.writeString(this.description);
        dest.writeInt(this.bitrateLevel);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.duration);
        dest.writeString(this.hash);
        dest.writeString(this.hash320);
        dest.writeStringArray(this.aliases);
        dest.writeLong(this.size320);
        dest.writeInt(this.bitrate320);
        dest.writeString(this.hashSq);
        dest.writeString(this.urlSq);
        dest.writeStringArray(this.keywords);
        dest.writeLong(this.sizeSq);
        dest.writeInt(this.typeSq);
        dest.writeString(this.hashMv);
        dest.writeString(this.urlMv);
        dest.writeStringArray(this.authors);
        dest.writeLong(this.sizeMv);
        dest.writeInt(this.typeMv);
        dest.writeString(this.hashMvHq);
        dest.writeString(this.urlMvHq);
        dest.writeStringArray(this.thumbs);
        dest.writeLong(this.sizeMvHq);
        dest.writeInt(this.typeMvHq);
        dest.writeString(this.cover);
        dest.writeString(this.coverUrl);
        dest.writeStringArray(this.labels);
        dest.writeLong(this.sizeAlt);
        dest.writeInt(this.typeAlt);
        dest.writeString(this.videoUrl);
        dest.writeString(this.playUrl);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.lastFlag);
    }
}
