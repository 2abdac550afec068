/*
 * Fetches avatar data from the server and fills it into the task entity for the callback. execute
 * either stores an avatar the user picked, or sends a query built from the task and hands the
 * result to AvatarResultApplier. Along the way it records request timing and result codes on the
 * task's APM object when one is present. The requestBy methods build narrower queries for other
 * callers, and every request goes through AvatarRequester with the shared stats reporter.
 */
package com.zaltatro.framework.avatar.request;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.request.result.AvatarRequestParams;
import com.zaltatro.framework.avatar.request.result.RequestResult;
import com.zaltatro.framework.avatar.task.AvatarRequestManager;
import com.zaltatro.framework.avatar.task.AvatarResultApplier;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.database.AuthorAvatarDao;
import com.zaltatro.framework.statistics.report.AvatarStats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于处理在线获取头像，并且将结果填充到Entity里面，用于回调
 *
 */
public class OnlineAvatarRequest implements AvatarRequest
{
    /**
     * One stats reporter per instance, passed to every AvatarRequester call made through
     * execute(AvatarRequestParams).
     */
    private AvatarStats statsReporter;
    public OnlineAvatarRequest() {
        statsReporter = new AvatarStats(KGCommonApplication.getAppContext());
    }

    @Override
    public void execute(AvatarRequestManager.TaskContainer container) throws Exception {
        AvatarTaskEntity taskEntity = container.getTaskEntity();
        AvatarQueryEntity queryEntity = taskEntity.getQueryEntity();
        AvatarTaskApm avatarTaskApm = queryEntity.getFullAvatarApm();
        // A positive selected avatar id means the user picked a specific author picture, so no
        // search is sent and no timing is recorded.
        if (queryEntity.getSelAvatarId() > 0) {
            //保存用户选择头像
            storeLocalPath(taskEntity, queryEntity);
        } else {
            if (avatarTaskApm != null) {
                avatarTaskApm.setBeginRequestTime(SystemClock.elapsedRealtime());
                // The three download APM labels are restarted before the query is sent.
                AvatarDownloadApm.getInstance().restart(avatarTaskApm.getSmallLabel());
                AvatarDownloadApm.getInstance().restart(avatarTaskApm.getAlbumLabel());
                AvatarDownloadApm.getInstance().restart(avatarTaskApm.getFullLabel());
            }

            RequestResult resultHolder = sendQuery(queryEntity);

            if (avatarTaskApm != null) {
                avatarTaskApm.setSmallErrorCode(resultHolder.resultCode);
                // For the album error code, apmKeyPhotoSave is recorded instead of the server
                // result code when the task has no album info from the local pass.
                if (container.getTaskEntity().getAlbumAllInfoEntity() == null) {
                    avatarTaskApm.setAlbumErrorCode(AvatarFullScreenApm.apmKeyPhotoSave);
                } else {
                    avatarTaskApm.setAlbumErrorCode(resultHolder.resultCode);
                }
                avatarTaskApm.setFullErrorCode(resultHolder.resultCode);
                avatarTaskApm.setEndRequestTime(SystemClock.elapsedRealtime());
            }
            AvatarResultApplier.applyTaskResult(container, resultHolder);
        }
    }

    /**
     * 发送请求，并返回结果
     */
    private RequestResult sendQuery(AvatarQueryEntity queryEntity) throws Exception {
        JSONObject requestParams = new JSONObject();

        // Auto queries search by artist name only. Other queries send the hash (an empty string
        // when missing), the song title taken from the file name, and album_id only when it is
        // positive.
        if (queryEntity.isAuto()) {
            requestParams.put("author_name", queryEntity.getArtistName());
        } else {
            if (queryEntity.getAlbumId() > 0) {
                requestParams.put("album_id", queryEntity.getAlbumId());
            }

            requestParams.put("hash", TextUtils.isEmpty(queryEntity.getHash()) ? "" : queryEntity.getHash());
            requestParams.put("filename", AvatarPathUtil.getSongTitle(queryEntity.getFileName()));
        }

        AvatarRequestParams requestParamsHolder = new AvatarRequestParams();
        requestParamsHolder.requestParams = requestParams;
        requestParamsHolder.isAuto = queryEntity.isAuto();
        requestParamsHolder.isNetPlay = queryEntity.isNetPlay();
        return execute(requestParamsHolder);
    }

    public List<AvatarPathEntity> requestByHash(String hash, String fileName, int... maxWaitingDurations) throws Exception {
        JSONObject requestParams = new JSONObject();

        requestParams.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
        requestParams.put("filename", AvatarPathUtil.getSongTitle(fileName));

        AvatarRequestParams requestParamsHolder = new AvatarRequestParams();
        requestParamsHolder.requestParams = requestParams;

        // A waiting limit is applied only when exactly one duration is passed. Passing none or
        // several leaves the holder's default.
        if(maxWaitingDurations != null && maxWaitingDurations.length==1){
            requestParamsHolder.maxWaitingDuration = maxWaitingDurations[0];
        }

        RequestResult resultHolder = execute(requestParamsHolder);

        // The returned author ids are stored for this hash and file name before the list is handed
        // back.
        AvatarResultApplier.saveAvatarIds(false, hash, fileName, resultHolder.avatarPathEntities);

        return resultHolder.avatarPathEntities;
    }

    public List<AvatarPathEntity> requestByHashAndExtra(String hash, String fileName, int... maxWaitingDurations) throws Exception{
        JSONObject requestParams = new JSONObject();

        requestParams.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
        requestParams.put("filename", AvatarPathUtil.getSongTitle(fileName));

        AvatarRequestParams requestParamsHolder = new AvatarRequestParams();
        requestParamsHolder.requestParams = requestParams;

        if(maxWaitingDurations != null && maxWaitingDurations.length==1){
            requestParamsHolder.maxWaitingDuration = maxWaitingDurations[0];
        }

        RequestResult resultHolder = execute(requestParamsHolder);

        // Same query as requestByHash, but the album entities from the result are saved along with
        // the author ids.
        AvatarResultApplier.saveAvatarIdsAndAlbums(false, hash, fileName, resultHolder.avatarPathEntities, resultHolder.albumEntities);

        return resultHolder.avatarPathEntities;
    }

    public List<AvatarPathEntity> requestByAuthorId(int authorId) throws Exception {
        // Only zero is rejected: it triggers an assertion failure and returns null, while negative
        // ids are still sent.
        if (authorId == 0) {
            Assertions.fail("author == 0");
            return null;
        } else {
            JSONObject requestParams = new JSONObject();

            requestParams.put("author_id", authorId);

            AvatarRequestParams requestParamsHolder = new AvatarRequestParams();
            requestParamsHolder.requestParams = requestParams;
            requestParamsHolder.isNetPlay = false;

            RequestResult resultHolder = execute(requestParamsHolder);

            return resultHolder.avatarPathEntities;
        }
    }

    public RequestResult execute(AvatarRequestParams requestParamsHolder) throws Exception {
        return AvatarRequester.requestAvatar(requestParamsHolder, statsReporter);
    }

    //保存原地址到本地
    private void storeLocalPath(AvatarTaskEntity taskEntity, AvatarQueryEntity queryEntity) throws Exception {
        // The small picture path is keyed by the selected id, the same path the finders check.
        String localSAPath = AvatarPathUtil.buildAuthorPicPath(queryEntity.getSelAvatarId());
        List<AvatarPathEntity> avatarPathEntityList = new ArrayList<AvatarPathEntity>(1);
        AvatarPathEntity avatarPathEntity = new AvatarPathEntity();
        //还没从网上下载过
        if (!FileUtils.pathExists(localSAPath)) {
            List<AvatarPathEntity> onlinePathList = requestByAuthorId(queryEntity.getSelAvatarId());
            if (onlinePathList != null && onlinePathList.size() > 0) {
                avatarPathEntity.setSmallAvatarUrl(onlinePathList.get(0).getSmallAvatarUrl());
            }

            Assertions.checkNotNull(onlinePathList);
        } else {
            avatarPathEntity.setSmallAvatarPath(localSAPath);
        }

        avatarPathEntity.setAuthorName(queryEntity.getArtistName());
        avatarPathEntity.setAuthorId(queryEntity.getSelAvatarId());
        avatarPathEntity.setUrlList(queryEntity.getSelAvatarUrls());
        avatarPathEntityList.add(avatarPathEntity);

        // The count saved for this author is the size of the path list plus the size of the URL
        // list. The URLs come from the user's selection in the query.
        AuthorAvatarDao.saveAvatarNumFromUser(avatarPathEntity.getAuthorId(), avatarPathEntity.getAuthorName(),
                AvatarResultApplier.sizeOf(avatarPathEntity.getPathList()) + AvatarResultApplier.sizeOf(avatarPathEntity.getUrlList()));

        // The task gets a one-element list holding just the selected author.
        taskEntity.setAvatarPathEntityList(avatarPathEntityList);
    }
}
