/*
 * Bundles one cover task: the query that started it, the album info and per-author path entities
 * it produced, a notify flag, a target path for finished downloads, and request delay settings.
 * The cover type is read through the query, so the query must be set before getAvatarType or
 * equals is called.
 */
package com.zaltatro.framework.avatar.entity;

import com.zaltatro.android.app.player.cover.CoverStyle.CoverType;
import com.zaltatro.common.network.RequestDelayInfo;

import java.util.List;

public final class AvatarTaskEntity {

    /**
     * 是否需要通知
     **/
    private boolean isNeedNotify;

    /**
     * 下载完成后的指定路径
     **/
    private String directNextPath;

    private AlbumAllInfoEntity albumAllInfoEntity;

    private AvatarQueryEntity queryEntity;

    private List<AvatarPathEntity> avatarPathEntityList;

    /**
     * 请求延时相关参数
     **/
    private RequestDelayInfo requestDelay;

    public CoverType getAvatarType() {
        // Delegates to the query. With no query set, this throws NullPointerException.
        return getQueryEntity().getAvatarType();
    }

    public boolean isNeedNotify() {
        return isNeedNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        isNeedNotify = needNotify;
    }

    public AvatarQueryEntity getQueryEntity() {
        return queryEntity;
    }

    public void setQueryEntity(AvatarQueryEntity queryEntity) {
        this.queryEntity = queryEntity;
    }

    public List<AvatarPathEntity> getAvatarPathEntityList() {
        return avatarPathEntityList;
    }

    public void setAvatarPathEntityList(List<AvatarPathEntity> avatarPathEntityList) {
        this.avatarPathEntityList = avatarPathEntityList;
    }

    public AlbumAllInfoEntity getAlbumAllInfoEntity() {
        return albumAllInfoEntity;
    }

    public void setAlbumAllInfoEntity(AlbumAllInfoEntity albumAllInfoEntity) {
        this.albumAllInfoEntity = albumAllInfoEntity;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof AvatarTaskEntity) {
            AvatarTaskEntity entity = (AvatarTaskEntity) o;
            // The cover type is checked first, and then AvatarQueryEntity.equals runs on the other
            // task's query. An automatic query, or one without a hash, therefore makes two tasks
            // unequal even when their types match. The notify flag must also agree. Album info,
            // path entities, directNextPath and the request delay are ignored. Either task having
            // no query throws inside getAvatarType.
            return entity.getAvatarType() == getAvatarType()
                    && entity.queryEntity.equals(queryEntity)
                    && entity.isNeedNotify == isNeedNotify;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes only what equals compares, the notify flag and the query (which holds the cover
        // type), using a multiplier of 31, with a null query counting as 0.
        int result = (isNeedNotify ? 1 : 0);
        result = 31 * result + (queryEntity != null ? queryEntity.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AvatarTaskEntity{" +
                ", isNeedNotify=" + isNeedNotify +
                ", directNextPath= " + directNextPath +
                ", avatarPathEntityList=" + avatarPathEntityList +
                ", queryEntity=" + queryEntity +
                '}';
    }

    public RequestDelayInfo getRequestDelay() {
        return requestDelay;
    }

    public void setRequestDelay(RequestDelayInfo requestDelay) {
        this.requestDelay = requestDelay;
    }
}
