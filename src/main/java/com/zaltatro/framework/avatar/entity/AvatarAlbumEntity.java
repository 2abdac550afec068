/*
 * Carries one album's name, cover URL, id, local cover path and author. The string fields stay
 * null and the id stays 0 until set.
 */
package com.zaltatro.framework.avatar.entity;

/**
 * 专辑封面 实体类
 */
public class AvatarAlbumEntity {

    //专辑名
    private String albumName;
    //专辑封面
    private String albumUrl;
    //专辑id
    private int albumId;
    //本地专辑封面路径
    private String localAlbumPath;
    //专辑作者
    private String author;


    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setAlbumUrl(String albumUrl) {
        this.albumUrl = albumUrl;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String toString() {
        // Prints all five fields on one line. String fields are wrapped in single quotes and the
        // id is not, so an unset name prints as 'null' while an unset id prints as 0.
        return "AvatarAlbumEntity{" +
                "albumName='" + albumName + '\'' +
                ", albumUrl='" + albumUrl + '\'' +
                ", albumId=" + albumId +
                ", localAlbumPath='" + localAlbumPath + '\'' +
                ", author='" + author + '\'' +
                '}';
    }
}
