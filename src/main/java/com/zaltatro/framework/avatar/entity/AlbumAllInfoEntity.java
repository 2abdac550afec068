/*
 * Holds everything gathered for one album: its id, name and cover URL, the local path of that
 * cover, and two lists of image URLs and local image paths. Every member is a plain getter or
 * setter with no checks, so any field can be null or 0 until a caller sets it.
 */
package com.zaltatro.framework.avatar.entity;

import java.util.List;

/**
 * albuminfo 返回结果解析bean类
 * albumid
 * albumname
 * albumimgurl
 * 本地专辑封面
 * 本地专辑内的所有图片路径
 * 对应网络图片路径
 **/
public class AlbumAllInfoEntity {

    private int albumId;

    private String albumName;

    private String albumUrl;

    private String albumLocalPath;

    /**
     * Read and written only through getImageUrlList and setImageUrlList. The setter stores the
     * caller's list reference itself, so later changes to that list show through the getter.
     */
    private List<String> imableUrlList;

    private List<String> imagePathList;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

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

    public String getAlbumLocalPath() {
        return albumLocalPath;
    }

    public void setAlbumLocalPath(String albumLocalPath) {
        this.albumLocalPath = albumLocalPath;
    }

    public List<String> getImagePathList() {
        return imagePathList;
    }

    public void setImagePathList(List<String> imagePathList) {
        this.imagePathList = imagePathList;
    }

    public List<String> getImageUrlList() {
        return imableUrlList;
    }

    public void setImageUrlList(List<String> imableUrlList) {
        this.imableUrlList = imableUrlList;
    }
}
