/*
 * Serializable value object that pairs a track's hash and file name with a ShareSong. All three
 * fields are set once in the constructor and only read afterwards.
 */
package com.zaltatro.android.share.countersign.model;

import com.zaltatro.framework.share.entity.ShareSong;

import java.io.Serializable;

public class ShareTrack implements Serializable {
    /**
     * Serializing a ShareTrack also serializes this ShareSong when it is non-null, so ShareSong
     * must itself be serializable or writing fails.
     */
    private ShareSong shareSong;
    private String hash;
    private String fileName;

    public ShareTrack(String hash, String fileName, ShareSong shareSong) {
        this.hash = hash;
        this.fileName = fileName;
        this.shareSong = shareSong;
    }

    public ShareSong getShareSong() {
        return shareSong;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHash() {

        return hash;
    }
}
