/*
 * Plain data holder for one song record from an accompaniment-based song search. Its getters and
 * setters store and return values unchanged, with no validation. The only derived value is
 * getBestHash, which picks the first non-empty of composeHash, suitHash and hashKey and lowercases
 * it, so callers get a single key whatever hash fields the record came with. Unset int fields stay
 * 0 and unset object fields stay null.
 */
package com.zaltatro.dto.sing.song.songs;

import android.text.TextUtils;

import com.zaltatro.framework.text.span.widget.StyledText;

/**
 * 根据伴奏查歌接口，返回数据的数据结构
 */
public class AccSearchSongItem {

    private int id;
    private String songName;
    private String singerName;
    private int singerId;
    private int playTime;
    /**
     * Last-priority candidate in getBestHash, used only when both composeHash and suitHash are
     * null or empty.
     */
    private String hashKey;
    private int krcId;
    private String remark;
    private String fileName;
    private int fileSize;
    private String extName;
    private int songHot;
    private int bitRate;
    private int songType;
    /**
     * Second-priority candidate in getBestHash; it wins over hashKey whenever it is non-empty.
     */
    private String suitHash;
    private String accHash;
    /**
     * First-priority candidate in getBestHash: when non-empty it is returned regardless of the
     * other two hashes.
     */
    private String composeHash;
    private int krcType;
    private int sourceType;
    /**
     * Styled form of the song name, held apart from songName; nothing here builds it from
     * songName, so setting songName leaves this unchanged.
     */
    private StyledText songNameSpanny;
    /**
     * Styled form of the singer name, independent of singerName in the same way songNameSpanny is
     * independent of songName.
     */
    private StyledText singerNameSpanny;
    private String albumURL;
    private int hasPitch;
    private int songKind;
    private int scid;
    private int isTranKrc;


    public int getIsTranKrc() {
        return isTranKrc;
    }

    public void setIsTranKrc(int isTranKrc) {
        this.isTranKrc = isTranKrc;
    }

    public int getScid() {
        return scid;
    }

    public void setScid(int scid) {
        this.scid = scid;
    }

    public int getSongKind() {
        return songKind;
    }

    public void setSongKind(int songKind) {
        this.songKind = songKind;
    }

    public int getHasPitch() {
        return hasPitch;
    }

    public void setHasPitch(int hasPitch) {
        this.hasPitch = hasPitch;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public int getKrcId() {
        return krcId;
    }

    public void setKrcId(int krcId) {
        this.krcId = krcId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public int getSongHot() {
        return songHot;
    }

    public void setSongHot(int songHot) {
        this.songHot = songHot;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public String getSuitHash() {
        return suitHash;
    }

    public void setSuitHash(String suitHash) {
        this.suitHash = suitHash;
    }

    public String getAccHash() {
        return accHash;
    }

    public void setAccHash(String accHash) {
        this.accHash = accHash;
    }

    public String getComposeHash() {
        return composeHash;
    }

    public void setComposeHash(String composeHash) {
        this.composeHash = composeHash;
    }

    public int getKrcType() {
        return krcType;
    }

    public void setKrcType(int krcType) {
        this.krcType = krcType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public StyledText getSongNameSpanny() {
        return songNameSpanny;
    }

    public void setSongNameSpanny(StyledText songNameSpanny) {
        this.songNameSpanny = songNameSpanny;
    }

    public StyledText getSingerNameSpanny() {
        return singerNameSpanny;
    }

    public void setSingerNameSpanny(StyledText singerNameSpanny) {
        this.singerNameSpanny = singerNameSpanny;
    }

    public String getAlbumURL() {
        return albumURL;
    }

    public void setAlbumURL(String albumURL) {
        this.albumURL = albumURL;
    }

    /**
     * Returns the lowercased first non-empty hash in the order composeHash, suitHash, hashKey.
     * Example: composeHash null, suitHash "AbC" and hashKey "XYZ" yield "abc".
     */
    public String getBestHash() {
        // TextUtils.isEmpty treats null and "" alike but does not trim, so a whitespace-only value
        // such as " " counts as present and is returned as is.
        if (!TextUtils.isEmpty(this.composeHash)) {
            return this.composeHash.toLowerCase();
        } else if (!TextUtils.isEmpty(this.suitHash)) {
            return this.suitHash.toLowerCase();
        } else {
            if (!TextUtils.isEmpty(this.hashKey)) {
                return this.hashKey.toLowerCase();
            }
        }
        // Reached only when all three hashes are null or empty, so the result is never null and
        // callers can test it with isEmpty instead of a null check.
        return "";
    }
}
