/*
 * Holds one KTV song's details, including an embedded download info object and a download state,
 * and carries them through a Parcel. writeToParcel writes twenty-two values. The private Parcel
 * constructor, reached through CREATOR, reads them back in the same order and types.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * KTV 歌曲信息
 * */
public class KtvSongInfo implements Parcelable {
    
    /**
     *  歌曲Id
     *  */
    private int songId;
    /**
     *  歌曲名称
     *  */
    private String songName;
    /**
     *  歌手名称
     *  */
    private String singerName;
    /**
     *  码率
     *  */
    private int bitrate;
    /**
     *  时长
     *  */
    private int duration;
    /**
     *  音乐Hash
     *  */
    private String hash;
    /**
     *  音质
     *  */
    private int quality;
    
    /**
     * Public no-argument constructor for building an entry in code; the private Parcel constructor
     * below is separate.
     */
    public KtvSongInfo() {
		super();
	}

	/**专辑名称*/
	private String albumName;
    /**歌曲文件大小*/
	private int fileSize;
	private int ktvType;
	private int roomType;
	private int score;
	private int sampleRate;
	/**声道数*/
	private int channels;
	private int status;
	/**歌词URL*/
	private String lyricUrl;
	private long updateTime;
	private int sort;
	/**封面*/
	private String coverUrl;
	/**下载信息*/
	private KtvDownloadInfo downloadInfo;
	/**下载状态*/
	private int downloadState;

	private long timestamp;
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	
    	dest.writeInt(songId);
    	dest.writeString(songName);
    	dest.writeString(singerName);
    	dest.writeInt(bitrate);
    	dest.writeInt(duration);
    	dest.writeString(hash);
    	dest.writeInt(quality);
    	dest.writeString(albumName);
    	dest.writeInt(fileSize);
    	dest.writeInt(ktvType);
    	dest.writeInt(roomType);
    	dest.writeInt(score);
    	dest.writeInt(sampleRate);
    	dest.writeInt(channels);
    	dest.writeInt(status);
    	dest.writeString(lyricUrl);
    	dest.writeLong(updateTime);
    	dest.writeInt(sort);
    	dest.writeString(coverUrl);
    	// writeParcelable records the object's class name before its data and writes a null marker
    	// when downloadInfo is null, so the reader gets null back.
    	dest.writeParcelable(downloadInfo, 0);
    	dest.writeInt(downloadState);
    	dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator<KtvSongInfo> CREATOR = new Parcelable.Creator<KtvSongInfo>() {

        @Override
        public KtvSongInfo createFromParcel(Parcel source) {
            return new KtvSongInfo(source);
        }

        @Override
        public KtvSongInfo[] newArray(int size) {
            return new KtvSongInfo[size];
        }

    };

    /**
     * Reached only via CREATOR. Each read must match the type and position of its write:
     * updateTime, for example, is a long between lyricUrl and sort, and reading it as an int would
     * shift every later value.
     */
    private KtvSongInfo(Parcel in) {
    	
    	songId = in.readInt();
    	songName = in.readString();
    	singerName = in.readString();
    	bitrate = in.readInt();
    	duration = in.readInt();
    	hash = in.readString();
    	quality = in.readInt();
    	albumName = in.readString();
    	fileSize = in.readInt();
    	ktvType = in.readInt();
    	roomType = in.readInt();
    	score = in.readInt();
    	sampleRate = in.readInt();
    	channels = in.readInt();
    	status = in.readInt();
    	lyricUrl = in.readString();
    	updateTime = in.readLong();
    	sort = in.readInt();
    	coverUrl = in.readString();
    	// The class loader lets the framework load KtvDownloadInfo from the class name stored in
    	// the parcel.
    	downloadInfo = in.readParcelable(KtvDownloadInfo.class.getClassLoader());
    	downloadState = in.readInt();
    	timestamp = in.readLong();
    }
}
