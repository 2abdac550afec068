/*
 * Parcelable song entity that carries identity, display and hash fields between Android
 * components. writeToParcel and the private Song(Parcel) constructor serialize the fields by
 * position, so both must list the same fields in the same order with matching read and write
 * types. CREATOR routes unparcelling through that constructor. getBestHash, getKrcHash and
 * getHashKey return lowercased, never-null strings derived from the stored hashes, while the other
 * getters return stored values unchanged.
 */
package com.zaltatro.dto.sing.song.songs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 歌曲实体类
 */
public class Song implements Parcelable {

    private String songName;

    private int songId;

    private int singerId;

    private String singerName;

    private int playTime;

    /**
     * Stored as set; getHashKey, getKrcHash and getBestHash each return a lowercased copy, but
     * writeToParcel sends the original case.
     */
    private String hashKey;

    private int isAccompany;

    private int isFavorite;

    private int hasScore;

    private int hasOriginal;

    private String singerImg;

    private int krcId;

    private int fileSize;

    private int fromType;

    private String accKey;

    private String suitHash;

    private String composeHash;

    private String albumURL;

    private int scid;
    private int bitRate;
    private int isHQ;
    private int hasPitch;

    private int isTranKrc;

    /**
     * Parcelable requires a public static final field with exactly this name and type, and
     * unparcelling looks it up by that name, so renaming it or changing its modifiers breaks
     * reading a Song back.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel parcel) {
            // Delegates to parseSong, which calls the private parcel constructor; reading must
            // start at the position where writeToParcel began writing.
            return parseSong(parcel);
        }

        @Override
        public Song[] newArray(int size) {
            return newSongArray(size);
        }

        public Song parseSong(Parcel parcel) {
            return new Song(parcel);
        }

        public Song[] newSongArray(int size) {
            return new Song[size];
        }

    };

    public int getScid() {
        return this.scid;
    }

    public void setScid(int scid) {
        this.scid = scid;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getIsHQ() {
        return isHQ;
    }

    public void setIsHQ(int isHQ) {
        this.isHQ = isHQ;
    }

    public int getHasPitch() {
        return hasPitch;
    }

    public void setHasPitch(int hasPitch) {
        this.hasPitch = hasPitch;
    }

    public int getIsTranKrc() {
        return isTranKrc;
    }

    public void setIsTranKrc(int isTranKrc) {
        this.isTranKrc = isTranKrc;
    }

    /**
     * Same selection as AccSearchSongItem.getBestHash: composeHash first, then suitHash, then
     * hashKey, lowercased, or "" if all three are empty. Example: composeHash "" and suitHash
     * "AB12" give "ab12".
     */
    public String getBestHash() {
        if (!TextUtils.isEmpty(composeHash)) {
            return composeHash.toLowerCase();
        } else if (!TextUtils.isEmpty(suitHash)) {
            return suitHash.toLowerCase();
        } else {
            if (!TextUtils.isEmpty(hashKey)) {
                return hashKey.toLowerCase();
            }
        }
        return "";
    }

    /**
     * Returns the same value as getHashKey, which is hashKey lowercased or "" for null or empty.
     * It ignores composeHash and suitHash even when they are set.
     */
    public String getKrcHash() {
        if (!TextUtils.isEmpty(hashKey)) {
            return hashKey.toLowerCase();
        }
        return "";
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getHashKey() {
        // Turns null into "", so callers comparing keys never get null from this getter even
        // though setHashKey accepts null.
        if (TextUtils.isEmpty(this.hashKey)) {
            return "";
        }

        return this.hashKey.toLowerCase();
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public int getIsAccompany() {
        return isAccompany;
    }

    public void setIsAccompany(int isAccompany) {
        this.isAccompany = isAccompany;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getHasScore() {
        return hasScore;
    }

    public void setHasScore(int hasScore) {
        this.hasScore = hasScore;
    }

    public int getHasOriginal() {
        return hasOriginal;
    }

    public void setHasOriginal(int hasOriginal) {
        this.hasOriginal = hasOriginal;
    }

    public String getSingerImg() {
        return singerImg;
    }

    public void setSingerImg(String singerImg) {
        this.singerImg = singerImg;
    }


    public int getKrcId() {
        return krcId;
    }

    public void setKrcId(int krcId) {
        this.krcId = krcId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }


    public int getFromType() {
        return this.fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getAccKey() {
        return this.accKey;
    }

    public void setAccKey(String accKey) {
        this.accKey = accKey;
    }

    public String getSuitHash() {
        return this.suitHash;
    }

    public void setSuitHash(String suitHash) {
        this.suitHash = suitHash;
    }

    public String getComposeHash() {
        return this.composeHash;
    }

    public void setComposeHash(String composeHash) {
        this.composeHash = composeHash;
    }

    public String getAlbumURL() {
        return this.albumURL;
    }

    public void setAlbumURL(String albumURL) {
        this.albumURL = albumURL;
    }

    /**
     * 0 means the parcel holds no file descriptors, which holds here since only strings and ints
     * are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 23 fields in a fixed order that Song(Parcel) replays. This order differs from the
     * declaration order: bitRate and isHQ come before albumURL, and isTranKrc comes before
     * hasPitch. A new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.songName);
        parcel.writeInt(this.songId);
        parcel.writeInt(this.singerId);
        parcel.writeString(this.singerName);
        parcel.writeInt(this.playTime);
        // Writes the raw hashKey rather than getHashKey(), so a null survives the round trip as
        // null and the original case is kept.
        parcel.writeString(this.hashKey);
        parcel.writeInt(this.isAccompany);
        parcel.writeInt(this.isFavorite);
        parcel.writeInt(this.hasScore);
        parcel.writeInt(this.hasOriginal);
        parcel.writeString(this.singerImg);
        parcel.writeInt(this.krcId);
        parcel.writeInt(this.fileSize);
        parcel.writeInt(this.fromType);
        parcel.writeString(this.accKey);
        parcel.writeString(this.suitHash);
        parcel.writeString(this.composeHash);
        parcel.writeInt(this.bitRate);
        parcel.writeInt(this.isHQ);
        parcel.writeString(this.albumURL);
        parcel.writeInt(this.scid);
        // isTranKrc precedes hasPitch here and in the constructor; swapping only one side would
        // silently exchange the two int values.
        parcel.writeInt(this.isTranKrc);
        parcel.writeInt(this.hasPitch);
    }

    /**
     * Leaves every int at 0 and every string null; callers fill the object through the setters.
     */
    public Song() {

    }

    /**
     * Private, so parcels are read only through CREATOR. Each read consumes the next value, so one
     * missing or extra read shifts every later field.
     */
    private Song(Parcel parcel) {
        this.songName = parcel.readString();
        this.songId = parcel.readInt();
        this.singerId = parcel.readInt();
        this.singerName = parcel.readString();
        this.playTime = parcel.readInt();
        this.hashKey = parcel.readString();
        this.isAccompany = parcel.readInt();
        this.isFavorite = parcel.readInt();
        this.hasScore = parcel.readInt();
        this.hasOriginal = parcel.readInt();
        this.singerImg = parcel.readString();
        this.krcId = parcel.readInt();
        this.fileSize = parcel.readInt();
        this.fromType = parcel.readInt();
        this.accKey = parcel.readString();
        this.suitHash = parcel.readString();
        this.composeHash = parcel.readString();
        this.bitRate = parcel.readInt();
        this.isHQ = parcel.readInt();
        this.albumURL = parcel.readString();
        this.scid = parcel.readInt();
        this.isTranKrc = parcel.readInt();
        // Last read, matching the last write in writeToParcel.
        this.hasPitch = parcel.readInt();
    }
}
