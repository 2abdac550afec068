/*
 * Carries the parameters of one image download and receives its outcome. The constructor fixes the
 * author id, author name and source URL. Album id and name, key and error code are filled in
 * afterwards through setters. The download tasks read the URL and ids from it, and they write the
 * final file location back through setSavePath only when a download succeeds.
 */
package com.zaltatro.framework.avatar.download.model;

/**
 * 包含下载需要的参数信息
 */
public class AvatarDownloadInfo {
    private int authorId;
    private String authorName;
    private int albumId;
    private String albumName;
    /**
     * Source address of the image. If it is empty, the task returns without sending any request.
     */
    private String downloadUrl;
    /**
     * Stays null until a subclass of AvatarDownloadTask has stored the image completely, then
     * holds the final file path.
     */
    private String savePath;
    /**
     * 错误代码
     */
    private int errorCode;
    private String key;

    public AvatarDownloadInfo(int authorId, String authorName, String downloadUrl) {
        this.authorId = authorId;
        this.downloadUrl = downloadUrl;
        this.authorName = authorName;

    }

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

    public String getAuthorName() {
        return authorName;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
