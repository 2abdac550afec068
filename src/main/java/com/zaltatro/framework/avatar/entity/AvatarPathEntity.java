/*
 * Pairs one author and album with the small cover's URL and local path, plus lists of full-screen
 * cover URLs and their downloaded local paths. A flag marks whether these are 720 covers.
 */
package com.zaltatro.framework.avatar.entity;

import java.util.List;

/**
 * 专辑所有封面Url与本地缓存地址
 */
public class AvatarPathEntity {

    /**
     * 歌手的userid
     **/
    private int authorId;

    /**
     * 专辑 id
     **/
    private int albumId;

    /**
     * 歌手名
     **/
    private String authorName;

    /**
     * 小封面的url
     **/
    private String smallAvatarUrl;

    /**
     * 下载到本地的小封面地址
     **/
    private String smallAvatarPath;

    /**
     * url集合
     **/
    private List<String> urlList;

    /**
     * 下载到本地的全屏封面路径集合
     **/
    private List<String> pathList;

    /**
     * 是否是720的封面
     **/
    private boolean is720Avatar;


    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getSmallAvatarPath() {
        return smallAvatarPath;
    }

    public void setSmallAvatarPath(String smallAvatarPath) {
        this.smallAvatarPath = smallAvatarPath;
    }

    /**
     * Both lists are stored as the given references, and nothing here keeps urlList and pathList
     * the same size or in matching order.
     */
    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public String getSmallAvatarUrl() {
        return smallAvatarUrl;
    }

    public void setSmallAvatarUrl(String smallAvatarUrl) {
        this.smallAvatarUrl = smallAvatarUrl;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    @Override
    public String toString() {
        // Puts each field on its own line through the leading \n, which makes the long URL and
        // path lists readable in logs. The lists print through their own toString.
        return "AvatarPathEntity{" +
                "\nauthorId=" + authorId +
                "\n, albumId=" + albumId +
                "\n, is720Avatar=" + is720Avatar +
                "\n, authorName='" + authorName + '\'' +
                "\n, smallAvatarUrl='" + smallAvatarUrl + '\'' +
                "\n, smallAvatarPath='" + smallAvatarPath + '\'' +
                "\n, urlList=" + urlList +
                "\n, pathList=" + pathList +
                "\n}";
    }

    /**
     * The getter takes the field's own name instead of an isIs form. The flag is false until
     * setIs720Avatar is called.
     */
    public boolean is720Avatar() {
        return is720Avatar;
    }

    public void setIs720Avatar(boolean is720Avatar) {
        this.is720Avatar = is720Avatar;
    }
}
