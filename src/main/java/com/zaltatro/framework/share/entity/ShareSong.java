/*
 * Parcelable share payload for one song. It carries artist and file names, hashes, duration, path,
 * source, ids, share URL and channel, recognition details, an optional bitmap and share settings.
 * Fields are public and assigned directly. fromKGSong copies the core song data from a KGSong and
 * sets shareType to 2. The private Parcel constructor must read in exactly the order writeToParcel
 * writes, with the bitmap data between recognizeType and albumId. The bitmap is read only when
 * hasBitmap is true.
 */
package com.zaltatro.framework.share.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGSong;

public class ShareSong implements Parcelable {
    /**
     * 歌手名
     */
    public String artistName;
    /**
     * 歌手id
     */
    public int authorId;
    /**
     * 文件名
     */
    public String fileName;
    /**
     * 文件hash值
     */

    public String hashValue;
    /**
     * hash
     */
    public String sourceHash;
    /**
     * 时长
     */
    public long duration;
    /**
     * 文件路径
     */
    public String filePath;
    public String trackName;

    public boolean playPage;
    /**
     * 来源
     */
    public String source;
    public int sourceType;
    /**
     * 歌曲id
     */
    public long audioId = -1;
    public String recognizeResult;

    /*
    * 分享链接
    * */
    public String shareUrl;

    /**
     * 分享渠道
     */
    public int shareChannel;
    /**
     * Must be true exactly when bitmap is non-null at parceling time, because the writer checks
     * bitmap while the reader checks this flag.
     */
    public boolean hasBitmap;
    /**
     * getRecognizeText maps 0 to the listen-recognition text. Every other value, including the
     * default -1, maps to the humming text.
     */
    public int recognizeType = -1;
    public Bitmap bitmap;
    public String albumId;
    public double score;
    public String slogan; //宣传标语

    public int sourceId;
    public int sourceMode;
    public int rank;
    /**
     * 分享的歌曲类型
     */
    public int shareType;
    /** 分享图片路径 */
    public String picPath;
    /** 分享文案 */
    public String shareContent;
    /** 识别用时（秒） */
    public double recognizeTime;
    /** 分享来源 */
    public int shareSource;
    public int shareTab;
    public int fmType;
    public String fmId;
    public String fmTypeImageUrl;
    public int specialId;
    public String rankId;
    public String extraInfo;
    /** 来源频道信息 */
    public String channelInfo;

    public ShareSong() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artistName);
        dest.writeInt(authorId);
        dest.writeString(fileName);
        dest.writeString(hashValue);
        dest.writeString(sourceHash);
        dest.writeLong(duration);
        dest.writeString(filePath);
        dest.writeString(trackName);

        // Booleans travel as ints, 1 or 0; the reader treats only 1 as true.
        dest.writeInt(playPage ? 1 : 0);
        dest.writeString(source);
        dest.writeInt(sourceType);
        dest.writeLong(audioId);
        dest.writeString(recognizeResult);
        dest.writeString(shareUrl);

        dest.writeInt(shareChannel);
        dest.writeInt(hasBitmap ? 1 : 0);
        dest.writeInt(recognizeType);
        // Bitmap data is appended only when a bitmap is present, with no extra marker beyond the
        // hasBitmap int written above.
        if (bitmap != null)
            bitmap.writeToParcel(dest, 0);

        dest.writeString(albumId);

        dest.writeInt(sourceId);
        dest.writeInt(sourceMode);
        dest.writeInt(rank);
        dest.writeInt(shareType);

        dest.writeString(slogan);
    }

    /**
     * Private, so instances are created only by CREATOR or the public constructor. Each read
     * mirrors a write in writeToParcel, in the same order.
     */
    private ShareSong(Parcel in) {
        artistName = in.readString();
        authorId = in.readInt();
        fileName = in.readString();
        hashValue = in.readString();
        sourceHash = in.readString();
        duration = in.readLong();
        filePath = in.readString();
        trackName = in.readString();

        playPage = in.readInt() == 1;
        source = in.readString();
        sourceType = in.readInt();
        audioId = in.readLong();
        recognizeResult = in.readString();
        shareUrl = in.readString();
        shareChannel = in.readInt();
        hasBitmap = in.readInt() == 1;
        recognizeType = in.readInt();
        // Bitmap.CREATOR reads back the data written by bitmap.writeToParcel.
        if (hasBitmap)
            bitmap = Bitmap.CREATOR.createFromParcel(in);

        albumId = in.readString();

        sourceId = in.readInt();
        sourceMode = in.readInt();
        rank = in.readInt();
        shareType = in.readInt();

        slogan = in.readString();
    }

    /**
     * A typed Creator. createFromParcel and newArray delegate to readFromParcel and
     * newShareSongArray.
     */
    public static final Creator<ShareSong> CREATOR = new Creator<ShareSong>() {
        public ShareSong readFromParcel(Parcel in) {
            return new ShareSong(in);
        }

        public ShareSong[] newShareSongArray(int size) {
            return new ShareSong[size];
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public ShareSong[] newArray(int size) {
            return newShareSongArray(size);
        }

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public ShareSong createFromParcel(Parcel in) {
            return readFromParcel(in);
        }
    };

    /**
     * Copies the display name into fileName, along with artist, author id, track, both hashes,
     * duration and source. It also copies the id into audioId and the fee album id into albumId.
     * kgsong must be non-null. All other fields keep their defaults; for example, recognizeType
     * stays -1.
     */
    public static ShareSong fromKGSong(KGSong kgsong) {
        ShareSong shareSong = new ShareSong();
        shareSong.fileName = kgsong.getDisplayName();
        shareSong.artistName = kgsong.getArtistName();
        shareSong.authorId = kgsong.getAuthorId();
        shareSong.trackName = kgsong.getTrackName();
        shareSong.hashValue = kgsong.getHashValue();
        shareSong.sourceHash = kgsong.getSourceHash();
        shareSong.duration = kgsong.getDuration();
        shareSong.source = kgsong.getSource();
        shareSong.audioId = kgsong.getId();
        shareSong.albumId = kgsong.getFeeAlbumId();
        // Every song built by this method gets shareType 2.
        shareSong.shareType = 2;
        return shareSong;
    }

    public String getRecognizeText() {
        return recognizeType == 0 ? "听歌识曲" : "哼唱识别";
    }

    @Override
    public String toString() {
        // Starts with Object's toString (class name and hash code), then lists selected fields one
        // per line.
        return super.toString() + "\n" +
                "mArtistName:" + artistName + "\n" +
                "mFileName:" + fileName + "\n" +
                "mHashValue:" + hashValue + "\n" +
                "mDuration:" + duration + "\n" +
                "mFilePath:" + filePath + "\n" +
                "mTrackName:" + trackName + "\n" +
                "mPlayPage:" + playPage + "\n" +
                "mSource:" + source + "\n" +
                "mAudioId:" + audioId + "\n" +
                "mAlbumId:" + albumId + "\n" +
                " slogan:" + slogan;
    }
}
