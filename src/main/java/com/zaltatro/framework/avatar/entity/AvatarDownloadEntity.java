/*
 * Records the cover download state kept for one author: id and name, full and small cover download
 * times, small cover URL, download count, add time, and flags for a user-pushed cover and the 720
 * update. The two expiry checks compare the current wall-clock time with the stored download
 * times, so both times must be set from System.currentTimeMillis for the 15-day window to mean
 * anything.
 */
package com.zaltatro.framework.avatar.entity;

/**
 * 封面下载实体类，15天过期
 */
public class AvatarDownloadEntity {

    /**
     * 歌手id
     */
    private int authorId;
    /**
     * 歌手名
     */
    private String authorName;
    /**
     * 封面下载日期
     */
    private long avatarDownTime;
    /**
     * 小封面下载日期
     */
    private long smallAvatarDownTime;
    /**
     * 小封面url
     */
    private String smallAvatarUrl;
    /**
     * 封面下载次数
     */
    private int avatarDownNum;
    /**
     * 添加时间
     */
    private long addTime;
    /**
     * 是否用户主动推送
     */
    private boolean fromUser;

    /**
     * 是否更新到720封面
     */
    private boolean updateTo720;


    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /**
     * 获取封面下载时间
     */
    public long getAvatarDownTime() {
        return avatarDownTime;
    }

    /**
     * 设置封面下载时间
     */
    public void setAvatarDownTime(long avatarDownTime) {
        this.avatarDownTime = avatarDownTime;
    }

    /**
     * 获取小封面下载时间
     */
    public long getSmallAvatarDownTime() {
        return smallAvatarDownTime;
    }

    /**
     * 设置小封面下载时间
     */
    public void setSmallAvatarDownTime(long smallAvatarDownTime) {
        this.smallAvatarDownTime = smallAvatarDownTime;
    }

    public String getSmallAvatarUrl() {
        return smallAvatarUrl;
    }

    public void setSmallAvatarUrl(String smallAvatarUrl) {
        this.smallAvatarUrl = smallAvatarUrl;
    }

    /**
     * 获取封面下载次数
     */
    public int getAvatarDownNum() {
        return avatarDownNum;
    }

    /**
     * 设置封面下载次数
     */
    public void setAvatarDownNum(int avatarDownNum) {
        this.avatarDownNum = avatarDownNum;
    }

    /**
     * 获取是否是用户主动推送
     */
    public boolean isFromUser() {
        return fromUser;
    }

    /**
     * 设置是否是用户主动推送标记
     */
    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    /**
     * 是否更新到720封面
     */
    public boolean isUpdateTo720() {
        return updateTo720;
    }

    /**
     * 设置是否更新到720封面标记
     */
    public void setUpdateTo720(boolean updateTo720) {
        this.updateTo720 = updateTo720;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    //小封面是否过期
    public boolean isSmallAvatarExpired() {
        // 15*24*60*60 is 1,296,000 as an int, and the final 1000L widens the product to a long of
        // 1,296,000,000 ms. The check uses >=, so a download exactly 15 days old is expired and
        // one 14 days old is not. A time that was never set stays 0, which always counts as
        // expired.
        return System.currentTimeMillis() - smallAvatarDownTime >= 15 * 24 * 60 * 60 * 1000L;
    }

    //封面是否过期
    public boolean isAvatarExpired() {
        // Same 15-day rule for the full cover, measured from avatarDownTime instead of
        // smallAvatarDownTime.
        return System.currentTimeMillis() - avatarDownTime >= 15 * 24 * 60 * 60 * 1000L;
    }
}
