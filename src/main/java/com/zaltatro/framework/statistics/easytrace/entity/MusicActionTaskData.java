/*
 * Carries one song's hash, name, file type, album and singer, as filled by
 * MusicActionTask.toTaskDataList, and can move between Android components as a Parcel or through
 * Java serialization. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding, removing or reordering a field means changing both methods together.
 */
package com.zaltatro.framework.statistics.easytrace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

//    hash,歌曲名,文件类型,专辑名,歌手名
public class MusicActionTaskData implements Parcelable, Serializable{

    public String hash;
    public String songName;
    public int fileType;
    public String albumName;
    public String singerName;

    public MusicActionTaskData() {

    }

    /**
     * Called by CREATOR to rebuild an instance; each read must match the type and position of the
     * write in writeToParcel.
     */
    protected MusicActionTaskData(Parcel in) {
        hash = in.readString();
        songName = in.readString();
        fileType = in.readInt();
        albumName = in.readString();
        singerName = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(songName);
        dest.writeInt(fileType);
        dest.writeString(albumName);
        dest.writeString(singerName);
    }

    /**
     * Android finds this field by its name when unparcelling, so it must stay public, static,
     * final and named CREATOR.
     */
    public static final Creator<MusicActionTaskData> CREATOR = new Creator<MusicActionTaskData>() {
        @Override
        public MusicActionTaskData createFromParcel(Parcel source) {
            return new MusicActionTaskData(source);
        }

        @Override
        public MusicActionTaskData[] newArray(int size) {
            return new MusicActionTaskData[size];
        }


    };
}
