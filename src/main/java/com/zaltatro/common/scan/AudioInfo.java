/*
 * Describes one audio file (id, bitrate, channels, duration, sample rate, path, hash, title,
 * artist, album, size and modification time) and passes it between Android components as a
 * Parcelable. writeToParcel flattens the twelve fields and CREATOR rebuilds an instance by reading
 * them back in the same order. The class has no setters, so fields are filled only through
 * readFromParcel.
 */
package com.zaltatro.common.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioInfo implements Parcelable {                // 音频文件信息

    /**
     * Declared as a raw Creator, so its two overridden methods return Object and Object[] and
     * delegate to the typed helpers below.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }

        // Reads must follow writeToParcel field for field: five ints, five strings, then two
        // longs; swapping any two here or there would shift every later value.
        public AudioInfo readFromParcel(Parcel source) {
            AudioInfo info = new AudioInfo();
            info.id = source.readInt();
            info.bitrate = source.readInt();
            info.channels = source.readInt();
            info.duration = source.readInt();
            info.sampleRate = source.readInt();
            info.path = source.readString();
            info.hash = source.readString();
            info.title = source.readString();
            info.artist = source.readString();
            info.album = source.readString();
            info.size = source.readLong();
            info.lastModified = source.readLong();
            return info;
        }

        public AudioInfo[] createArray(int size) {
            return new AudioInfo[size];
        }
    };

    private int id;
    private int bitrate;
    private int channels;
    private int duration;
    private int sampleRate;
    private String path;
    private String hash;
    private String title;
    private String artist;
    private String album;
    private long size;
    private long lastModified;

    public int getId() {
        return id;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getHash() {
        return hash;
    }

    public String getTitle() {
        return title;
    }


    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** The parcel carries no genre, so there is none to give. */
    public String getGenre() {
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(bitrate);
        dest.writeInt(channels);
        dest.writeInt(duration);
        dest.writeInt(sampleRate);
        dest.writeString(path);
        dest.writeString(hash);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(size);
        dest.writeLong(lastModified);
    }
}
