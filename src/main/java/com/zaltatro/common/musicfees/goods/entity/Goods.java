package com.zaltatro.common.musicfees.goods.entity;

/**
 * One thing the fee server sells or grants (a song, an album): what it is, and its fee, paid and
 * purchase flags and stock as the server answered.
 */
public class Goods {
    private String hash;
    private String name;
    private String albumId;
    private String type;
    private int level;
    private int flag;
    private int paidFlag;
    private int purchaseFlags;
    private int stock;
    private int charge;

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getFlag() {
        return flag;
    }

    public int getPaidFlag() {
        return paidFlag;
    }

    public int getPurchaseFlags() {
        return purchaseFlags;
    }

    public int getStock() {
        return stock;
    }

    public int getCharge() {
        return charge;
    }
}
