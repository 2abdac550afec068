/*
 * Builds avatar queries, either for the current track or for a given one, and sends each through
 * one pipeline. That pipeline loads local data, asks AvatarRequestChecker whether to go online,
 * loads remote data if needed, and passes the finished task to the task dispatcher. A lazily
 * created singleton holds the last query and the live Rx subscription. A query equal to the last
 * one is dropped; a different one cancels the work still in flight, so only the newest result
 * reaches the dispatcher. The public request methods differ only in how they fill the query
 * entity, and all of them pass through dispatchQuery.
 */
package com.zaltatro.framework.avatar.task;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.avatar.task.loader.AvatarLoadDispatcher;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.util.AlbumInfoUtil;
import com.zaltatro.framework.avatar.util.AvatarDownloadHelper;
import com.zaltatro.framework.database.AlbumDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.MusicInfoUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 头像查询管理
 */
public final class AvatarRequestManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance hands out a fully built
     * instance.
     */
    private static volatile AvatarRequestManager sInstance = null;

    private AvatarTaskDispatcher mTaskDispatcher;
    /**
     * Subscription for the pipeline still in flight. It is cancelled as soon as a query different
     * from the last one arrives.
     */
    private Subscription mRequestSubscription;
    /**
     * Last query dispatched, compared with each new query through equals. Setting it to null makes
     * the next query run even if it matches.
     */
    private AvatarQueryEntity mLastQuery;

    private AvatarRequestManager() {
        Assertions.init(KGCommonApplication.isForeground());
        mTaskDispatcher = new AvatarTaskDispatcher();
    }

    public static AvatarRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (AvatarRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new AvatarRequestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 请求当前播放
     *
     * @param metaChanged 是否为播放状态变化而导致的调用
     * @param avatarApm
     */
    public void requestCurrentTrack(boolean metaChanged, AvatarTaskApm avatarApm) {
        AvatarQueryEntity queryEntity = new AvatarQueryEntity();
        KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        // With no current track, the query stays empty apart from the cover type set in
        // dispatchQuery, and it is still dispatched.
        if (musicWrapper != null) {
            queryEntity.setHash(StringUtils.normalize(musicWrapper.getHash()));
            queryEntity.setTrackName(MusicInfoUtil.getTrackName(KGCommonApplication.getAppContext(), musicWrapper));
            queryEntity.setArtistName(MusicInfoUtil.getArtistName(KGCommonApplication.getAppContext(), musicWrapper));
            queryEntity.setFileName(StringUtils.normalize(musicWrapper.getFileName()));

            Pair<Integer, String> albumInfo = AlbumInfoUtil.getAlbumInfo(musicWrapper);
            queryEntity.setAlbumId(albumInfo.first);
            queryEntity.setAlbumName(albumInfo.second);
            queryEntity.setAuto(false);
            queryEntity.setToast(false);
            if (avatarApm != null) {
                // The APM is marked auto even though the query's own auto flag is false.
                avatarApm.setAuto(true);
                queryEntity.setFullAvatarApm(avatarApm);
            }
        }


        // On a metadata change for the same non-empty hash, the last query is forgotten, so
        // replaying the same song is not dropped as a duplicate.
        if (metaChanged && mLastQuery != null
                && !TextUtils.isEmpty(mLastQuery.getHash())
                && TextUtils.equals(mLastQuery.getHash(), queryEntity.getHash()) ) {
            clearLastQuery();
        }

        dispatchQuery(true, queryEntity);
    }

    /**
     * 请求指定歌曲
     * @param singerName 歌手名称
     * @param trackName 歌曲名称
     * @param hash hash索引
     */
    public void requestByTrack(String singerName, String trackName, String hash, int selWay, int authorId, boolean toast) {
        // An empty singer name falls back to the current track, and the hash, track name,
        // selection and toast arguments are discarded.
        if (TextUtils.isEmpty(singerName)) {
            requestCurrentTrack(false, null);
            return;
        }

        AvatarQueryEntity queryEntity = new AvatarQueryEntity();

        queryEntity.setHash(hash);
        queryEntity.setTrackName(trackName);
        queryEntity.setArtistName(singerName);
        // Auto queries always load remote data in processTask whenever a network is available.
        queryEntity.setAuto(true);
        queryEntity.setSelAvatarId(selWay);
        queryEntity.setOriginAuthorId(authorId);
        queryEntity.setToast(toast);

        dispatchQuery(true, queryEntity);
    }

    /**
     * 请求自定义图片
     * @param singerName 歌手名称
     * @param trackName 歌曲名称
     * @param hash hash索引
     * @param selWay 选择方式
     * @param originAuthorId
     * @param imagePath 自定义图片路径
     * @param selUrlList 在线图片路径
     * @param avatarApm
     */
    public void requestWithCustomAvatar(String singerName, String trackName, String hash, int selWay, int originAuthorId
            , String imagePath, List<String> selUrlList, AvatarTaskApm avatarApm) {
        if (TextUtils.isEmpty(singerName)) {
            requestCurrentTrack(false, avatarApm);
            return;
        }

        AvatarQueryEntity queryEntity = new AvatarQueryEntity();
        queryEntity.setTrackName(trackName);
        queryEntity.setArtistName(singerName);
        queryEntity.setSelAvatarId(selWay);
        queryEntity.setOriginAuthorId(originAuthorId);
        queryEntity.setHash(hash);
        queryEntity.setCustomAvatarPath(imagePath);
        queryEntity.setSelAvatarUrls(selUrlList);
        queryEntity.setAuto(true);
        queryEntity.setToast(false);
        // The singer name is known to be non-empty here. For example, singer "A" with track "B"
        // gives "A - B", and an empty track gives just "A".
        String fileName = TextUtils.isEmpty(singerName) ? "" : singerName;
        //继续组合tn
        fileName += (TextUtils.isEmpty(trackName) ? "" : String.format(" - %s", trackName));
        queryEntity.setFileName(fileName);

        if (avatarApm != null) {
            avatarApm.setAuto(false);
            // The APM records the selection way as its author id.
            avatarApm.setAuthorId(selWay);
            queryEntity.setFullAvatarApm(avatarApm);
        }

        dispatchQuery(true, queryEntity);

    }


    /**
     * apm must not be null, because its auto flag is set unconditionally. The hash is marked done,
     * and the album comes from the current playback.
     */
    public void requestLocalAvatar(String hash, String fileName, AvatarTaskApm apm) {
        AvatarQueryEntity queryEntity = new AvatarQueryEntity();

        queryEntity.setHash(hash);
        queryEntity.setFileName(fileName);
        queryEntity.setHashDone(true);

        Pair<Integer, String> albumInfo = AlbumInfoUtil.getCurrentAlbumInfo();
        queryEntity.setAlbumId(albumInfo.first);
        queryEntity.setAlbumName(albumInfo.second);

        apm.setAuto(true);
        queryEntity.setFullAvatarApm(apm);

        this.dispatchQuery(true, queryEntity);
    }

    public void refreshAvatar() {
        // Clearing the last query first makes sure the clear-task query is dispatched even when
        // the previous query was also a refresh.
        clearLastQuery();
        AvatarQueryEntity queryEntity = new AvatarQueryEntity();
        queryEntity.setClearTask(true);
        dispatchQuery(true, queryEntity);
    }

    private void dispatchQuery(boolean needNotify, AvatarQueryEntity queryEntity) {
        // The cover type is stamped before the duplicate check, so that check sees the player's
        // current cover.
        queryEntity.setAvatarType(PlayerState.getCoverType());

        if (queryEntity.equals(mLastQuery)) {
            // 查询内容完全相同, 不使用
            if (DebugLog.isDebugEnabled())
                DebugLog.logError("zlx_avatar", "deny request: \n"
                        + queryEntity.toString() + "\n prev: " + (mLastQuery == null ? "null" : mLastQuery.toString()));
            // A duplicate still replaces the stored last query, but nothing is dispatched and any
            // work in flight carries on.
            mLastQuery = queryEntity;
        } else {

            // Cancelling the previous subscription keeps its pipeline from reaching dispatchTask,
            // so a slow earlier query cannot overwrite a newer result.
            if (mRequestSubscription != null && !mRequestSubscription.isUnsubscribed()) {
                mRequestSubscription.unsubscribe();
            }
            mLastQuery = queryEntity;

            final AvatarTaskEntity taskEntity = new AvatarTaskEntity();
            taskEntity.setNeedNotify(needNotify);
            taskEntity.setQueryEntity(queryEntity);

            if (DebugLog.isDebugEnabled()) {
                DebugLog.logDebug("zlx_avatar", taskEntity.toString());
            }

            AvatarTaskApm avatarApm = queryEntity.getFullAvatarApm();
            // Timing starts only when the begin time is positive. The Album type gets an
            // album-photo key and every other type a full-screen key, while all three download
            // labels are started in either case.
            if (avatarApm != null && avatarApm.getApmBeginTime() > 0) {
                if (taskEntity.getAvatarType() == CoverStyle.CoverType.Album) {
                    avatarApm.setApmKey(AvatarFullScreenApm.getInstance().startAlbumPhoto(avatarApm.getApmBeginTime(), 0));
                } else {
                    avatarApm.setApmKey(AvatarFullScreenApm.getInstance().startFullscreenPhoto(avatarApm.getApmBeginTime(), 0));
                }
                AvatarDownloadApm.getInstance().start(avatarApm.getFullLabel());
                AvatarDownloadApm.getInstance().start(avatarApm.getSmallLabel());
                AvatarDownloadApm.getInstance().start(avatarApm.getAlbumLabel());
            }

            // observeOn comes before both the map step and the subscriber, so both run on an IO
            // scheduler thread.
            mRequestSubscription = rx.Observable.just(taskEntity)
                    .observeOn(Schedulers.io())
                    .map(new Func1<AvatarTaskEntity, AvatarTaskEntity>() {
                        @Override
                        public AvatarTaskEntity call(AvatarTaskEntity avatarTaskEntity) {
                            if (DebugLog.isDebugEnabled()) {
                                DebugLog.logDebug("zlx_avatar", "handleRequest: " + avatarTaskEntity.toString());
                            }
                            // 此处调用检查

                            try {
                                // Any exception thrown during processing is caught here. The same
                                // task object, with whatever fields were filled before the
                                // exception, still flows on to the subscriber.
                                avatarTaskEntity.getQueryEntity().setNetPlay(PlaybackServiceUtil.isNetPlay());
                                avatarTaskEntity = processTask(avatarTaskEntity);
                            } catch (Exception e) {
                            }

                            return avatarTaskEntity;
                        }
                    })
                    .subscribe(new Action1<AvatarTaskEntity>() {
                        @Override
                        public void call(AvatarTaskEntity avatarTaskEntity) {
                            if (DebugLog.isDebugEnabled()) {
                                DebugLog.logDebug("zlx_avatar", "filtered data: " + avatarTaskEntity);
                            }
                            AlbumAllInfoEntity albumAllInfoEntity = avatarTaskEntity.getAlbumAllInfoEntity();
                            // When the album has local or remote images, a synthetic path entry
                            // built from the album is placed at index 0, so the album image leads
                            // the list. Its author id is the album id.
                            if (albumAllInfoEntity != null && (
                                    !isEmptyCollection(albumAllInfoEntity.getImagePathList())
                                            || !isEmptyCollection(albumAllInfoEntity.getImageUrlList()))) {
                                List<AvatarPathEntity> avatarPathEntities = avatarTaskEntity.getAvatarPathEntityList();
                                AvatarPathEntity mockAvatarPathEntity = new AvatarPathEntity();
                                mockAvatarPathEntity.setAuthorId(albumAllInfoEntity.getAlbumId());
                                mockAvatarPathEntity.setUrlList(albumAllInfoEntity.getImageUrlList());
                                mockAvatarPathEntity.setPathList(albumAllInfoEntity.getImagePathList());
                                mockAvatarPathEntity.setAlbumId(albumAllInfoEntity.getAlbumId());
                                // The copy must run before the insert so that it reads the real
                                // first entry. The synthetic entry takes that entry's small-avatar
                                // URL, path and author name.
                                copyFirstPathInfo(avatarTaskEntity, mockAvatarPathEntity);
                                avatarPathEntities.add(0, mockAvatarPathEntity);
                            }

                            mTaskDispatcher.dispatchTask(avatarTaskEntity);
                        }

                        private void copyFirstPathInfo(AvatarTaskEntity taskEntity, AvatarPathEntity dest) {
                            List<AvatarPathEntity> avatarPathEntities = taskEntity.getAvatarPathEntityList();
                            if (avatarPathEntities == null || avatarPathEntities.size() <= 0) {
                                return;
                            }
                            AvatarPathEntity pathEntity = avatarPathEntities.get(0);
                            if (pathEntity == null) {
                                return;
                            }
                            dest.setSmallAvatarUrl(pathEntity.getSmallAvatarUrl());
                            dest.setSmallAvatarPath(pathEntity.getSmallAvatarPath());
                            dest.setAuthorName(pathEntity.getAuthorName());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed, and no task is dispatched for them.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * 处理请求, 耗时操作
     * @param taskEntity
     */
    private AvatarTaskEntity processTask(AvatarTaskEntity taskEntity) throws Exception {
        // The album id is filled in first so that local loading and the checker can use it.
        fillAlbumId(taskEntity);

        final TaskContainer container = new TaskContainer(taskEntity);
        AvatarTaskApm apm = taskEntity.getQueryEntity().getFullAvatarApm();

        // 本地读取
        AvatarLoadDispatcher.loadLocal(container);

        // Success means the locally loaded data passed every check in AvatarRequestChecker.
        container.setSuccess(!AvatarRequestChecker.isUpdateNeeded(container));

        // With a network, auto queries always fetch remote data, and other queries fetch only when
        // the local check failed. Without a network, only local data is used, and all three APM
        // error codes are set to the photo-switch key.
        if (NetworkUtils.isNetworkAvailable(KGCommonApplication.getAppContext())) {
            // 使用本地缓存如果处理失败,需要请求网络
            if (taskEntity.getQueryEntity().isAuto()
                    || !container.isSuccess()) {

                // 远程读取
                AvatarLoadDispatcher.loadRemote(container);
            }
        } else {

            if (apm != null) {
                apm.setSmallErrorCode(AvatarFullScreenApm.apmKeyPhotoSwitch);
                apm.setAlbumErrorCode(AvatarFullScreenApm.apmKeyPhotoSwitch);
                apm.setFullErrorCode(AvatarFullScreenApm.apmKeyPhotoSwitch);
            }
        }

        // For non-auto queries under cover type None, URLs are cleared from every path entry,
        // leaving only local paths.
        if (!taskEntity.getQueryEntity().isAuto()) {
            if (taskEntity.getAvatarType() == CoverStyle.CoverType.None) {
                List<AvatarPathEntity> avatarPathEntityList = taskEntity.getAvatarPathEntityList();
                if (avatarPathEntityList != null) {
                    for (AvatarPathEntity pathEntity : avatarPathEntityList) {
                        pathEntity.setUrlList(null);
                    }
                }
            }
        }

        // 更新文件操作,进行文件替换
        AvatarDownloadHelper.prepareTaskEntity(taskEntity);
        // 同步网络与本地
        AvatarDownloadHelper.clearExistingUrls(taskEntity);

        return taskEntity;
    }

    /**
     * 辅助专辑id查询
     * @param taskEntity
     */
    private void fillAlbumId(AvatarTaskEntity taskEntity) {
        AvatarQueryEntity queryEntity = taskEntity.getQueryEntity();

        // The album is looked up by file name and hash only when the id is not positive and at
        // least one of those keys is non-empty. A positive id from the lookup replaces both the id
        // and the name.
        if (queryEntity.getAlbumId() <= 0 && (
                !TextUtils.isEmpty(queryEntity.getHash())
                || !TextUtils.isEmpty(queryEntity.getFileName()))) {
            AvatarAlbumEntity albumEntity = AlbumDao.getAlbumInfoByHash(queryEntity.getFileName(), queryEntity.getHash());
            if (albumEntity != null && albumEntity.getAlbumId() > 0) {
                queryEntity.setAlbumId(albumEntity.getAlbumId());
                queryEntity.setAlbumName(albumEntity.getAlbumName());
            }
        }

        // 如果有,则更新一下
        if(queryEntity.getAlbumId() > 0) {
            KGMusicDao.updateAlbumId(queryEntity.getFileName(), queryEntity.getHash(), queryEntity.getAlbumId());
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug("zlx_avatar", "fill albumId: " + queryEntity.getAlbumId());
        }
    }

    /**
     * Treats null and size zero alike.
     */
    private static boolean isEmptyCollection(Collection c) {
        return c == null || c.size() == 0;
    }

    public void clearLastQuery() {
        mLastQuery = null;
    }

    /**
     * Per-task state shared by the local loader, the checker and the remote loader. mSuccess is
     * the result of the local check. mNeedNetRequest starts false and is set by the checker.
     */
    public final class TaskContainer {
        private AvatarTaskEntity mTaskEntity;
        private boolean mSuccess = false;
        private boolean mNeedNetRequest = false;

        public TaskContainer(AvatarTaskEntity taskEntity) {
            this.mTaskEntity = taskEntity;
        }

        public AvatarTaskEntity getTaskEntity() {
            return mTaskEntity;
        }

        public void setSuccess(boolean success) {
            this.mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public boolean isNeedNetRequest() {
            return mNeedNetRequest;
        }

        public void setNeedNetRequest(boolean needNetRequest) {
            this.mNeedNetRequest = needNetRequest;
        }
    }
}
