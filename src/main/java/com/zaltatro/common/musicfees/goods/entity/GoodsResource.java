package com.zaltatro.common.musicfees.goods.entity;

/**
 * The resource a fee query asks about: its hash, name, album, type and quality level.
 */
public class GoodsResource {
    private String hash = "";
    private String name;
    private String albumId;
    private String type;
    private int level;

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
