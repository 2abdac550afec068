/*
 * Parcelable song record carrying names, URLs, counters, timing and audio format fields, with
 * read-only getters for some of them. writeToParcel and createFromParcel are a matched pair: all
 * twenty-four fields cross the Parcel in one fixed sequence, and the reader assigns each value to
 * the field written at the same position.
 */
package com.zaltatro.common.module.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SongEntry implements Parcelable {

	/**
	 * Within this class only createFromParcel assigns these fields; a fresh instance holds null
	 * and 0 until then.
	 */
	private String songName;
	private String artistName;
	private long fileSize;
	private long bitrate;
	private String filePath;
	private String albumName;
	private long albumId;
	private String coverUrl;
	private long playCount;
	private long likeCount;
	private long commentCount;
	private long shareCount;
	private long downloadCount;
	private String lyricUrl;
	private String lyricsText;
	private String previewUrl;
	private String highUrl;
	private String lowUrl;
	private long startTime; 
	private long endTime; 
	private long sampleRate;
	private long channels;
	private long version;
	private String hashKey;

	public String getHashKey() {
		return hashKey;
	}

	public long getPlayCount() {
		return playCount;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getHighUrl(){
		return this.highUrl;
	}
	
	public String getLowUrl(){
		return this.lowUrl;
	}
	
	public long getStartTime(){
		return startTime;
	}
	
	public long getSampleRate(){
		return sampleRate;
	}
	public long getChannels() {
		return channels;
	}

	public long getVersion() {
		return version;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getFilePath() {
		return filePath;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This sequence is the wire format: each string and long must be read back with the same type
	 * at the same position, or every later value is misread.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.songName);
		dest.writeString(this.artistName);
		dest.writeLong(this.fileSize);
		dest.writeLong(this.bitrate);
		dest.writeString(this.filePath);
		dest.writeString(this.albumName);
		dest.writeLong(this.albumId);
		dest.writeString(this.coverUrl);
		// The five timing and format longs are written before the counters even though they are
		// declared after them; createFromParcel follows this order, not the declaration order.
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
		dest.writeLong(this.sampleRate);
		dest.writeLong(this.channels);
		dest.writeLong(this.version);
		dest.writeLong(this.playCount);
		dest.writeLong(this.likeCount);
		dest.writeLong(this.commentCount);
		dest.writeLong(this.shareCount);
		dest.writeLong(this.downloadCount);
		dest.writeString(this.lyricUrl);
		dest.writeString(this.lyricsText);
		dest.writeString(this.previewUrl);
		dest.writeString(this.highUrl);
		dest.writeString(this.lowUrl);
		dest.writeString(this.hashKey);
	}

	public static final Creator<SongEntry> CREATOR = new Creator<SongEntry>() {
		// Rebuilds a SongEntry by reading values in the writeToParcel sequence; a Parcel written
		// with a different layout would yield shifted or wrong values.
		public SongEntry createFromParcel(Parcel source) {
			SongEntry entry = new SongEntry();
			entry.songName = source.readString();
			entry.artistName = source.readString();
			entry.fileSize = source.readLong();
			entry.bitrate = source.readLong();
			entry.filePath = source.readString();
			entry.albumName = source.readString();
			entry.albumId = source.readLong();
			entry.coverUrl = source.readString();
			entry.startTime = source.readLong();
			entry.endTime = source.readLong();
			entry.sampleRate = source.readLong();
			entry.channels = source.readLong();
			entry.version = source.readLong();
			entry.playCount = source.readLong();
			entry.likeCount = source.readLong();
			entry.commentCount = source.readLong();
			entry.shareCount = source.readLong();
			entry.downloadCount = source.readLong();
			entry.lyricUrl = source.readString();
			entry.lyricsText = source.readString();
			entry.previewUrl = source.readString();
			entry.highUrl = source.readString();
			entry.lowUrl = source.readString();
			// hashKey is the last value both sides handle, so fields appended after it on both
			// sides leave earlier positions unchanged.
			entry.hashKey = source.readString();
			return entry;
		}

		// Required by the Creator contract for building typed arrays of this class.
		public SongEntry[] newArray(int size) {
			return new SongEntry[size];
		}
	};
	
}
