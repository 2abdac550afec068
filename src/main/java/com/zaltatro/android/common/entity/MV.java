package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.entity.AudioQuality;

import java.io.Serializable;

/**
 * Entity that can go through a Parcel, Java serialization or clone(). clone() gives a shallow
 * copy, so the String arrays are shared with the original.
 */
public class MV implements Parcelable, Serializable, Cloneable {
    private int mvId = -1;
    /**
     * Not parcelled, so an unparcelled copy always has 2 here. The same holds for rank (-1),
     * favorite (false) and downloaded (false).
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
    private String sourceName ="未知来源";
    private int quality =-1;
    private int mvStatus =0;
    /**
     * Must stay non-null: writeToParcel calls getTypeCode() on it without a check.
     */
    private AudioQuality sourceType = AudioQuality.UNKNOWN;
    private String source;
    public int rank = -1;
    /**
     * Static, so it is shared by every instance and is neither parcelled nor serialized.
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
        // Delegates to copyMv(), which catches the exception, so the declared throw never happens
        // here.
        return copyMv();
    }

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
        return new Channel();
    }

    public String getArtistLowercase() {
        if (this.artist == null) {
            return null;
        }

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

    /**
     * Field-by-field shallow copy via Object.clone(). MV implements Cloneable, so the catch is
     * never reached and the result is not null.
     */
    public MV copyMv() {
        MV abstractMv = null;

        try {
            abstractMv = (MV) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return abstractMv;
    }

    public static final Parcelable.Creator<MV> CREATOR = new Parcelable.Creator<MV>() {
        public MV[] newMvArray(int size) {
            return new MV[size];
        }

        // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on one side must be mirrored on the other, or every later value is
        // misread.
        public MV readMv(Parcel in) {
            // This source name is only a placeholder. The parcelled sourceName replaces it a few
            // lines below.
            MV abstractMv = new MV("未知来源");
            abstractMv.mvId = in.readInt();
            abstractMv.name = in.readString();
            abstractMv.artist = in.readString();
            abstractMv.album = in.readString();
            abstractMv.imageUrl = in.readString();
            abstractMv.hashValue = in.readString();
            abstractMv.genre = in.readString();
            abstractMv.releaseDate = in.readString();
            abstractMv.width = in.readInt();
            abstractMv.height = in.readInt();
            abstractMv.durationSec = in.readInt();
            abstractMv.sourceName = in.readString();
            abstractMv.quality = in.readInt();
            abstractMv.mvStatus = in.readInt();
            abstractMv.source = in.readString();
            // Travels as its integer type code. fromTypeCode must map back every code that
            // getTypeCode can produce.
            abstractMv.sourceType = AudioQuality.fromTypeCode(in.readInt());
            abstractMv.description = in.readString();
            abstractMv.bitrateLevel = in.readInt();
            abstractMv.fileSize = in.readLong();
            abstractMv.duration = in.readLong();
            abstractMv.hash = in.readString();
            abstractMv.hash320 = in.readString();
            // createStringArray pairs with writeStringArray and gives back null for a null array.
            abstractMv.aliases = in.createStringArray();
            abstractMv.size320 = in.readLong();
            abstractMv.bitrate320 = in.readInt();
            abstractMv.hashSq = in.readString();
            abstractMv.urlSq = in.readString();
            abstractMv.keywords = in.createStringArray();
            abstractMv.sizeSq = in.readLong();
            abstractMv.typeSq = in.readInt();
            abstractMv.hashMv = in.readString();
            abstractMv.urlMv = in.readString();
            abstractMv.authors = in.createStringArray();
            abstractMv.sizeMv = in.readLong();
            abstractMv.typeMv = in.readInt();
            abstractMv.hashMvHq = in.readString();
            abstractMv.urlMvHq = in.readString();
            abstractMv.thumbs = in.createStringArray();
            abstractMv.sizeMvHq = in.readLong();
            abstractMv.typeMvHq = in.readInt();
            abstractMv.cover = in.readString();
            abstractMv.coverUrl = in.readString();
            abstractMv.labels = in.createStringArray();
            abstractMv.sizeAlt = in.readLong();
            abstractMv.typeAlt = in.readInt();
            abstractMv.videoUrl = in.readString();
            abstractMv.playUrl = in.readString();
            abstractMv.createTime = in.readLong();
            abstractMv.updateTime = in.readLong();
            abstractMv.lastFlag = in.readInt();
            return abstractMv;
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
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that CREATOR.readMv reads.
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
