/*
 * Holds a cover image URL and an author id, both as strings. AvatarUrlResponseHandler fills only
 * the URL.
 */
package com.zaltatro.framework.avatar.protocol;

public final class AvatarUrlInfo {
    private String imageUrl;
    private String authorId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

}
