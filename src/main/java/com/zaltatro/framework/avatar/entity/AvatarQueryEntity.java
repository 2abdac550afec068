/*
 * Describes one cover lookup: whether it is automatic or user-driven, whether to toast and clear
 * the current cover, the album, the song hash and file, artist and track names, the selected
 * covers and author ids, a custom cover path, the cover type and network play, plus an APM hook.
 * Equality is narrow. Only a query that is not automatic and has a non-empty hash can equal
 * anything, and it then matches another query with the same hash and the same cover type. hashCode
 * mixes exactly those two fields.
 */
package com.zaltatro.framework.avatar.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.player.cover.CoverStyle.CoverType;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;

import java.util.List;

public final class AvatarQueryEntity {

    /**
     * 是否是自动获取 非用户操作
     **/
    private boolean auto = false;

    /**
     * 是否提示
     **/
    private boolean toast = false;

    /**
     * 是否清除正播放封面
     **/
    private boolean clearTask = false ;

    /**
     * 专辑 id
     **/
    private int albumId ;

    private String albumName;

    /**
     * APM 上报入口
     **/
    private AvatarTaskApm fullAvatarApm;

    /**
     * hash 是否已获取
     **/
    private boolean hashDone = false;

    /**
     * 获取封面需要上传的 hash
     **/
    private String hash;

    /**
     * 待下载的 fileName
     **/
    private String fileName;

    /**
     * 歌手名
     **/
    private String artistName;

    /**
     * 歌名
     **/
    private String trackName;

    /**
     * 选中的封面 url 列表
     **/
    private List<String> selAvatarUrls;

    /**
     * 当前选中的 歌手 id
     **/
    private int selAvatarId ;

    /**
     * hash 对应的歌手 id
     **/
    private int originAuthorId;

    /**
     * 自定义封面路径
     **/
    private String customAvatarPath;

    /**
     * 本次查询封面类型
     **/
    private CoverType avatarType;

    /**
     * 是否网络播放
     **/
    private boolean netPlay;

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

    public AvatarTaskApm getFullAvatarApm() {
        return fullAvatarApm;
    }

    public void setFullAvatarApm(AvatarTaskApm fullAvatarApm) {
        this.fullAvatarApm = fullAvatarApm;
    }

    public boolean isAuto() {
        return auto;
    }

    /**
     * The argument is stored as is. Passing true marks the query automatic, which also makes its
     * equals always return false.
     */
    public void setAuto(boolean userOpt) {
        this.auto = userOpt;
    }

    /**
     * A lookup the user asked for: it shows a toast and skips the automatic download limits.
     */
    public boolean isToast() {
        return toast;
    }

    public void setToast( boolean toast ){
        this.toast = toast ;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setTrackName( String trackName ){
        this.trackName = trackName ;
    }


    public List<String> getSelAvatarUrls() {
        return selAvatarUrls;
    }

    public void setSelAvatarUrls(List<String> selAvatarUrls) {
        this.selAvatarUrls = selAvatarUrls;
    }

    public CoverType getAvatarType() {
        return avatarType;
    }

    public void setAvatarType(CoverType avatarType) {
        this.avatarType = avatarType;
    }

    /**
     * clearTask is only stored. In this class it is read by toString alone, as is hashDone.
     */
    public void setClearTask( boolean clearTask ){
        this.clearTask = clearTask;
    }

    public void setHashDone( boolean hashDone ){
        this.hashDone = hashDone ;
    }

    public int getSelAvatarId() {
        return selAvatarId;
    }

    public void setSelAvatarId(int selAvatarId) {
        this.selAvatarId = selAvatarId;
    }


    public String getCustomAvatarPath() {
        return customAvatarPath;
    }

    public void setCustomAvatarPath(String customAvatarPath) {
        this.customAvatarPath = customAvatarPath;
    }

    @Override
    public boolean equals(Object obj) {
        // An automatic query equals nothing, not even itself, so a collection lookup through
        // equals never finds it.
        if (auto) {
            return false;
        }
        // A query with no hash also equals nothing. TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        if (null != obj && obj instanceof AvatarQueryEntity) {
            AvatarQueryEntity entity = (AvatarQueryEntity) obj;
            // The other query matches when its hash equals this one's and its cover type is the
            // same reference. Album id, file name, flags and the selected covers play no part.
            return !TextUtils.isEmpty(hash)
                    && TextUtils.equals(entity.hash, hash)
                    && avatarType == entity.getAvatarType();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes only what equals compares, the hash and the cover type, using a multiplier of 31.
        int result = (hash != null ? hash.hashCode() : 0);
        result = 31 * result + (avatarType != null ? avatarType.hashCode() : 0);
        return result;
    }

    public int getOriginAuthorId() {
        return originAuthorId;
    }

    public void setOriginAuthorId(int originAuthorId) {
        this.originAuthorId = originAuthorId;
    }

    public boolean isNetPlay() {
        return netPlay;
    }

    public void setNetPlay(boolean netPlay) {
        this.netPlay = netPlay;
    }

    @Override
    public String toString() {
        return "AvatarQueryEntity{" +
                "\nisAuto=" + auto +
                "\n, isToast=" + toast +
                "\n, isClearTask=" + clearTask +
                "\n, albumId=" + albumId +
                "\n, albumName=" + albumName +
                "\n, isHashDone=" + hashDone +
                "\n, hash='" + hash + '\'' +
                "\n, isNetPlay='" + netPlay + '\'' +
                "\n, fileName='" + fileName + '\'' +
                "\n, artistName='" + artistName + '\'' +
                "\n, trackName='" + trackName + '\'' +
                "\n, avatarType=" + avatarType +
                "\n, selAvatarId=" + selAvatarId +
                "\n, originAuthorId=" + originAuthorId +
                "\n, selAvatarUrls=" + selAvatarUrls +
                "\n}";
    }
}
