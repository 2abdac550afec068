/*
 * An immutable pair of an image URL and its publish-time string, ordered by ImageUrlComparator.
 */
package com.zaltatro.framework.avatar.protocol;

/**
 * 全屏封面图片 url
 */
public class AvatarFullScreenImageUrl {

    /** 图片URL**/
    private String imageUrl;
    /** 该图片的发布时间**/
    private String timeStr;

    /**
     * Neither value is checked. A null timeStr makes ImageUrlComparator throw when it sorts this
     * object.
     */
    public AvatarFullScreenImageUrl(String imageUrl, String timeStr) {
        super();
        this.imageUrl = imageUrl;
        this.timeStr = timeStr;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTimeStr() {
        return timeStr;
    }

    @Override
    public String toString() {
        return "AvatarFullScreenImageUrl [imageUrl=" + imageUrl + ", timeStr="
                + timeStr + "]";
    }

}
