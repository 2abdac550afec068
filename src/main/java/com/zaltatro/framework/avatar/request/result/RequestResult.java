/*
 * Holds in final fields what AvatarRequester returns: the parser's result code (0 when none was
 * recorded), the request delay, and the parsed avatar and album lists as the parser built them.
 */
package com.zaltatro.framework.avatar.request.result;

import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;

import java.util.List;

public class RequestResult {
    public final int resultCode;
    public final RequestDelayInfo requestDelay;
    //请求到的新的头像
    public final List<AvatarPathEntity> avatarPathEntities;
    //请求到的新的专辑信息
    public final List<AlbumAllInfoEntity> albumEntities;

    /**
     * eid becomes resultCode. The lists are stored without copying, so later changes to them show
     * through.
     */
    public RequestResult(int eid,
                         RequestDelayInfo delayInfo,
                         List<AvatarPathEntity> pathEntities,
                         List<AlbumAllInfoEntity> albumAllInfoEntityList) {
        this.resultCode = eid;
        this.requestDelay = delayInfo;
        this.albumEntities = albumAllInfoEntityList;
        this.avatarPathEntities = pathEntities;
    }
}
