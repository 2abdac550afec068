/*
 * Parcelable radio channel record whose identity is fixed by radioId: equals and hashCode both
 * look only at that id, so entries with the same id collapse into one in hash sets and maps.
 * writeToParcel and createFromParcel move twenty fields plus the extras map, including a nested
 * SongEntry, in one fixed order that both must keep.
 */
package com.zaltatro.common.module.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.config.ConfigKey;

import java.util.HashMap;

public class RadioEntry implements Parcelable{
	
	private long radioId;
	private String name = "";
	private String logoUrl = "";
	private int listenCount = 0;
	private String description = "";
	private String streamUrl = "";
	private long lastUpdate = 0;
	private String creator = "";
	private int channelType;
	private long duration;
	private int playCount;
	private int status;
	private int bitrate;
	private String category;
	private String tag;	
	private int rank;						//排名
	private SongEntry currentSong;			//节目的歌曲
	private String programName;				//节目名称
	private String host;					//主持人
	private String region;					//本地电台地区
	
	private HashMap<String, String> extras;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order differs from declaration order, with streamUrl after bitrate;
		// createFromParcel mirrors this order exactly, and any mismatch would shift every later
		// value.
		dest.writeLong(this.radioId);
		dest.writeString(this.name);
		dest.writeString(this.logoUrl);
		dest.writeInt(this.listenCount);
		dest.writeString(this.description);
		dest.writeLong(this.lastUpdate);
		dest.writeString(this.creator);
		dest.writeInt(this.channelType);
		dest.writeLong(this.duration);
		dest.writeInt(this.playCount);
		dest.writeInt(this.status);
		dest.writeInt(this.bitrate);
		dest.writeString(this.streamUrl);
		dest.writeString(this.category);
		dest.writeString(this.tag);
		dest.writeInt(this.rank);
		// Writes the SongEntry's class name and then its own fields, or a null marker when there
		// is no current song.
		dest.writeParcelable(this.currentSong, flags);
		dest.writeString(this.programName);
		dest.writeString(this.host);
		dest.writeString(this.region);
		dest.writeMap(this.extras);
	}
	
	public static final Creator<RadioEntry> CREATOR = new Creator<RadioEntry>() {
		public RadioEntry createFromParcel(Parcel source) {
			RadioEntry entry = new RadioEntry();
			entry.radioId = source.readLong();
			entry.name = source.readString();
			entry.logoUrl = source.readString();
			entry.listenCount = source.readInt();
			entry.description = source.readString();
			entry.lastUpdate = source.readLong();
			entry.creator = source.readString();
			entry.channelType = source.readInt();
			entry.duration = source.readLong();
			entry.playCount = source.readInt();
			entry.status = source.readInt();
			entry.bitrate = source.readInt();
			entry.streamUrl = source.readString();
			entry.category = source.readString();
			entry.tag = source.readString();
			entry.rank = source.readInt();
			// SongEntry's class loader lets the nested object be found by the class name written
			// for it.
			entry.currentSong = source.readParcelable(SongEntry.class.getClassLoader());
			entry.programName = source.readString();
			entry.host = source.readString();
			entry.region = source.readString();
			source.readMap(entry.extras, HashMap.class.getClassLoader());
			return entry;
		}

		public RadioEntry[] newArray(int size) {
			return new RadioEntry[size];
		}
	};
	
	@Override
    public boolean equals(Object o) {
    	// Returns false for null or non-RadioEntry arguments before it casts.
    	return o != null && o instanceof RadioEntry && radioId == ((RadioEntry) o).getRadioId();
    }
	
	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, as Long.hashCode does, then adds 629; a radioId of 1
		// gives 1 + 629 = 630.
		int h = (int) (radioId ^(radioId >>> 32));
        h += 629;
        return h;
	}
	
	public long getRadioId() {
		return radioId;
	}

	public static final ConfigKey LOGO_IMAGE_KEY = new ConfigKey(
			"listen.fm.image.logopre");
}
