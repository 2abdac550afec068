/*
 * Models a playlist: identity, counts, versions, creator, tags, intro and an icon URL template
 * containing a {size} placeholder. buildIconPath turns that template into a concrete URL;
 * getIconPath and getCoverUrl are thin wrappers that always use its size-mapping mode. The object
 * travels as an Android Parcel. writeToParcel and CREATOR.readPlaylist walk the same fields in the
 * same order, and the reader restores them through the setters. The getters for tags, intro and
 * creator name turn null into an empty string, but getName returns the stored name as is.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Playlist implements Parcelable, Serializable {
    private int playlistId; // 歌单ID

    /**
     * Starts empty, but setName accepts null, readPlaylist can pass null from the parcel, and
     * getName returns that null unchanged.
     */
    private String name = ""; // 歌单名称
    private int songCount; // 歌曲数目

    private int downloadedSongCount; // 已下载歌曲数目
    private int type; // 分类
    private int listId;
    private int weight; // 权重
    private int version; // 服务器歌单的版本号
    private int status; // 状态
    private int state; // 删除标志
    private int listType; // 类型
    private int createUserId; // 创建用户ID
    private int createListId; // 创建歌单ID
    /**
     * Not written to the parcel, so a copy made by readPlaylist has it null.
     */
    private String listSyncUserIds; // ID
    private String createUserName = ""; // 创建人名称
    /**
     * URL template; {size} marks where buildIconPath inserts or removes a size.
     */
    private String listIconPath = ""; // 头像URL
    private String tags = ""; // 歌单标签
    private String intro = ""; // 歌单简介
    private long createTime; // 创建时间
    private long changeTime; // 更新时间
    private int createVersion; // 歌曲变动版本号
    /**
     * 1 by default; buildIconPath gives source 2 a size of 100 where other sources get 76.
     */
    private int listSource = 1; // 列表来源
    private int favVersion; // 点赞歌单版本
    private int albumId; // 专辑id
    private int specialId;//来源id

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int id) {
        this.playlistId = id;
    }

    /**
     * 获取歌单名称
     */
    public String getName() {
        return name;
    }

    /**
     * 重命名歌单
     *
     * @param name 修改名称
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getSongCount() {
        return songCount;
    }

    /**
     * set songs number
     */
    public void setSongCount(int numOfSongs) {
        this.songCount = numOfSongs;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public int getCreateListId() {
        return createListId;
    }

    public void setCreateListId(int createListId) {
        this.createListId = createListId;
    }

    public String getListSyncUserIds() {
        return listSyncUserIds;
    }

    public void setListSyncUserIds(String listSyncUserIds) {
        this.listSyncUserIds = listSyncUserIds;
    }

    /**
     * With isUseSize true, {size} is replaced by the given number, e.g. img/{size}/a.jpg at 150
     * becomes img/150/a.jpg; this branch makes no empty check, so listIconPath must be non-null.
     * With isUseSize false, the size only selects a rule, traced below.
     */
    public String buildIconPath(int size, boolean isUseSize) {
        String iconPath = "";
        if (isUseSize) {
            iconPath = listIconPath.replace("{size}", size + "");
        } else {
            // An empty or null template, or size -1, is returned as stored, so null stays null.
            if (TextUtils.isEmpty(listIconPath) || size == -1) {
                return listIconPath;
            }
            // 76 maps to a per-source size: source 2 gets 100. Otherwise a stdmusic/{size} path
            // gets 93, and any other path gets 76, the yzone_songs case included.
            if (size == 76) {
                if (listSource == 2) {
                    iconPath = listIconPath.replace("{size}", "100");
                } else {
                    String marker = "{size}";
                    if (listIconPath.contains("yzone_songs/{size}")) {
                        iconPath = listIconPath.replace(marker, "76");
                    } else if (listIconPath.contains("stdmusic/{size}")) {
                        iconPath = listIconPath.replace(marker, "93");
                    } else {
                        iconPath = listIconPath.replace(marker, "76");
                    }
                }
            } else {
                // Any other size drops the placeholder and its slash, e.g. img/{size}/a.jpg
                // becomes img/a.jpg; a template without {size}/ comes back unchanged.
                iconPath = listIconPath.replace("{size}/", "");
            }
        }
        return iconPath;
    }

    /**
     * @param size 图标尺寸
     * @return 返回对应尺寸的图标
     */
    /** The playlist's cover picture: its icon URL at the size (see getIconPath). */
    public String getCoverUrl(int size) {
        return getIconPath(size);
    }

    public String getIconPath(int size) {
        // Always the size-mapping mode, so getIconPath(150) strips the size segment instead of
        // inserting 150.
        return buildIconPath(size, false);
    }

    public void setListIconPath(String listIconPath) {
        this.listIconPath = listIconPath;
    }

    public String getTags() {
        // Null, from the setter or the parcel, reads back as an empty string; intro and
        // createUserName have the same guard.
        return null == tags ? "" : tags;
    }

    public void setTags(String listTags) {
        this.tags = listTags;
    }

    public String getIntro() {
        return null == intro ? "" : intro;
    }

    public void setIntro(String listIntro) {
        this.intro = listIntro;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long listCreateTime) {
        this.createTime = listCreateTime;
    }

    public void setChangeTime(long listChangeTime) {
        this.changeTime = listChangeTime;
    }

    public String getCreateUserName() {
        return null == createUserName ? "" : createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public int getCreateVersion() {
        return createVersion;
    }

    public void setCreateVersion(int createVersion) {
        this.createVersion = createVersion;
    }

    public int getListSource() {
        return listSource;
    }

    public void setListSource(int listSource) {
        this.listSource = listSource;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getFavVersion() {
        return favVersion;
    }

    public void setFavVersion(int listFavVersion) {
        this.favVersion = listFavVersion;
    }

    /**
     * set downloaded songs number
     */
    public void setDownloadedSongCount(int donwloadSongsNumber) {
        this.downloadedSongCount = donwloadSongsNumber;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readPlaylist mirrors this wire order; favVersion, albumId, specialId and listSource come
        // after the times and must stay in this order.
        dest.writeInt(playlistId);
        dest.writeString(name);
        dest.writeInt(songCount);
        dest.writeInt(downloadedSongCount);
        dest.writeInt(type);
        dest.writeInt(listId);
        dest.writeInt(weight);
        dest.writeInt(version);
        dest.writeInt(status);
        dest.writeInt(state);
        dest.writeInt(listType);
        dest.writeInt(createUserId);
        dest.writeInt(createListId);
        dest.writeString(createUserName);
        dest.writeString(listIconPath);
        dest.writeString(tags);
        dest.writeString(intro);
        dest.writeLong(createTime);
        dest.writeLong(changeTime);
        dest.writeInt(createVersion);
        dest.writeInt(favVersion);
        dest.writeInt(albumId);
        dest.writeInt(specialId);
        dest.writeInt(listSource);
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        public Playlist readPlaylist(Parcel in) {
            // Reads each value in writeToParcel's order and stores it through the matching setter;
            // listSyncUserIds is not in the stream and stays null.
            Playlist playlist = new Playlist();
            playlist.setPlaylistId(in.readInt());
            playlist.setName(in.readString());
            playlist.setSongCount(in.readInt());
            playlist.setDownloadedSongCount(in.readInt());
            playlist.setType(in.readInt());
            playlist.setListId(in.readInt());
            playlist.setWeight(in.readInt());
            playlist.setVersion(in.readInt());
            playlist.setStatus(in.readInt());
            playlist.setState(in.readInt());
            playlist.setListType(in.readInt());
            playlist.setCreateUserId(in.readInt());
            playlist.setCreateListId(in.readInt());
            playlist.setCreateUserName(in.readString());
            playlist.setListIconPath(in.readString());
            playlist.setTags(in.readString());
            playlist.setIntro(in.readString());
            playlist.setCreateTime(in.readLong());
            playlist.setChangeTime(in.readLong());
            playlist.setCreateVersion(in.readInt());
            playlist.setFavVersion(in.readInt());
            playlist.setAlbumId(in.readInt());
            playlist.setSpecialId(in.readInt());
            playlist.setListSource(in.readInt());
            return playlist;
        }

        public Playlist[] newPlaylistArray(int size) {
            return new Playlist[size];
        }

        @Override
        public Playlist createFromParcel(Parcel in) {
            return readPlaylist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return newPlaylistArray(size);
        }
    };

    @Override
    public String toString() {
        // Shows only the id, the name and the icon template, not counts or versions.
        return "Playlist{" + "id=" + playlistId + ", name='" + name + '\'' + ", listIconPath='" + listIconPath + '\'' + '}';
    }
}
