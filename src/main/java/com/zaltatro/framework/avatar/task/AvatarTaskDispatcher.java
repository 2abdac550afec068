/*
 * Turns an AvatarTaskEntity into an AvatarTaskInfo and, by its cover type, posts EventBus ready
 * events for images already at hand. It also updates the FullAvatarManager selection and submits a
 * download when the info is available. dispatchTask runs the notify methods before submitDownload
 * because they set flags on the info, notifyFullFirst and notifySmall; the same info object is
 * then handed to the download. Auto tasks refer to the playing item and initialise the manager.
 * Other tasks act only when their search author id is positive. Each notify method marks its kind
 * as selected on the task's APM record and marks local hits.
 */
package com.zaltatro.framework.avatar.task;

import android.text.TextUtils;

import com.zaltatro.lib.common.util.collection.CollectionUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.cache.FullAvatarManager;
import com.zaltatro.framework.avatar.cache.event.AvatarReadyEvent;
import com.zaltatro.framework.avatar.cache.event.AvatarSmallReadyEvent;
import com.zaltatro.framework.avatar.download.AvatarTaskUtils;
import com.zaltatro.framework.avatar.download.model.AvatarTaskInfo;
import com.zaltatro.framework.avatar.download.task2.AvatarDownloadManager;
import com.zaltatro.framework.avatar.download.task3.AvatarDownloadController;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AvatarTaskDispatcher {

    public void dispatchTask(AvatarTaskEntity avatarTaskEntity) {

        AvatarTaskInfo avatarTaskInfo = AvatarTaskUtils.buildTaskEntity(avatarTaskEntity);

        // Cover types not listed here do nothing.
        switch (avatarTaskInfo.getAvatarType()) {

            // The full-screen state is set up before the small avatar, and both run before the
            // download is submitted.
            case FullScreen:
                notifyFullScreenAvatar(avatarTaskInfo);
                notifySmallAvatar(avatarTaskInfo);
                submitDownload(avatarTaskInfo);
                break;

            case Album:
                notifyAlbumAvatar(avatarTaskInfo);

                submitDownload(avatarTaskInfo);
                break;

            case None:
                notifySmallAvatar(avatarTaskInfo);

                // notifySmallAvatar clears notifySmall when the requested author is no longer
                // selected, and then no download is submitted.
                if (avatarTaskInfo.isNotifySmall()){
                    submitDownload(avatarTaskInfo);
                }
                break;
            default:
                break;
        }
    }

    //通知播放中的头像框 下载状态
    private void notifySmallAvatar(AvatarTaskInfo avatarTaskInfo) {

        // Sets the small flag on the APM record even when no small avatar is needed.
        AvatarTaskApm avatarTaskApm = avatarTaskInfo.getFullAvatarApm();
        if (avatarTaskApm != null){
            avatarTaskApm.setSmallSelected(true);
        }

        if (avatarTaskInfo.isNeedDownSmallAvatar()) {

            AvatarTaskInfo.SmallAvatarInfo smallAvatarInfo = avatarTaskInfo.getSmallAvatarInfo();

            if (avatarTaskInfo.isAutoTask()) {

                //获取播放的信息
                if (smallAvatarInfo != null && FileUtils.isFileExist(smallAvatarInfo.getSmallAvatarPath())) {

                    //同步更新播放列表框
                    FullAvatarManager.getInstance().setSelectedAuthor(smallAvatarInfo.getSmallAuthorId(), smallAvatarInfo.getSmallAuthorName());

                    if (avatarTaskApm != null){
                        AvatarDownloadApm.getInstance().markLocal(avatarTaskApm.getSmallLabel());
                    }

                    EventBus.getDefault().post(
                            new AvatarSmallReadyEvent(smallAvatarInfo.getSmallAvatarPath(), avatarTaskInfo.getRequestDelay(),avatarTaskApm));

                } else if (smallAvatarInfo == null || TextUtils.isEmpty(smallAvatarInfo.getSmallAvatarUrl())) {

                    EventBus.getDefault().post(
                            new AvatarSmallReadyEvent("", avatarTaskInfo.getRequestDelay(),avatarTaskApm));

                }
            } else {//非播放中的头像框

                int searchAuthorId = avatarTaskInfo.getSearchAuthorId();
                int searchOriginId = avatarTaskInfo.getSearchOriginId();

                if (smallAvatarInfo != null && searchAuthorId > 0) {

                    String smallAvatarPath = smallAvatarInfo.getSmallAvatarPath();

                    //判断当前选中的是不是要求的node id
                    if (!FullAvatarManager.getInstance().isSelectedAuthor(searchOriginId)) {

                        avatarTaskInfo.setNotifySmall(false);

                    }else if (FileUtils.isFileExist(smallAvatarPath)) {//如果是本地图片，更新下载框

                        //更新播放框
                        FullAvatarManager.getInstance().setSelectedAuthor(smallAvatarInfo.getSmallAuthorId(), smallAvatarInfo.getSmallAuthorName());

                        if (avatarTaskApm != null){
                            AvatarDownloadApm.getInstance().markLocal(avatarTaskApm.getSmallLabel());
                        }

                        //通知下载状态框
                        EventBus.getDefault().post(new AvatarSmallReadyEvent(smallAvatarPath,avatarTaskInfo.getRequestDelay(),avatarTaskApm));
                    }
                }
            }

        }
    }


    //通知全屏或滚动封面启动下载
    private void notifyFullScreenAvatar(AvatarTaskInfo avatarTaskInfo) {
        // Drives the full-screen cover, and does nothing beyond the APM flag unless notifyFull is
        // set.
        AvatarTaskApm avatarTaskApm = avatarTaskInfo.getFullAvatarApm();
        if (avatarTaskApm != null){
            avatarTaskApm.setFullSelected(true);
        }


        if (avatarTaskInfo.isNotifyFull()) {

            if (avatarTaskInfo.isAutoTask()) {//正在播放

                // init must run before getAvatarCount; notifyFullFirst ends up true only when no
                // image is counted.
                FullAvatarManager.getInstance().init(avatarTaskInfo);

                int size = FullAvatarManager.getInstance().getAvatarCount();
                avatarTaskInfo.setNotifyFullFirst(size == 0);

                // Post at once when images are counted, or when the info is unavailable, since
                // submitDownload will then submit nothing and no later post would come.
                if (size > 0 || !avatarTaskInfo.isAvailable()) {

                    String fullAvatarPath = FullAvatarManager.getInstance().getAvatarPathNow();

                    if (avatarTaskApm != null){
                        AvatarDownloadApm.getInstance().markLocal(avatarTaskApm.getFullLabel());
                    }

                    EventBus.getDefault().post(new AvatarReadyEvent(fullAvatarPath, avatarTaskInfo.getRequestDelay(),avatarTaskApm));
                }

            } else {//非播放中

                int searchAuthorId = avatarTaskInfo.getSearchAuthorId();
                int searchOriginId = avatarTaskInfo.getSearchOriginId();

                List<String> fileUrls;
                if (CollectionUtil.isEmpty(avatarTaskInfo.getPathEntities())) {
                    fileUrls = null;
                } else {
                    // Only the first path entity's URLs decide whether a download will follow.
                    fileUrls = avatarTaskInfo.getPathEntities().get(0).getUrlList();
                }
                String customAvatarPath = avatarTaskInfo.getCustomAvatarPath();


                if (searchAuthorId > 0) {

                    // switchSong returns an image count for the origin and author. With none, an
                    // event is posted only when no URLs are pending. With some, notifyFullFirst is
                    // cleared and the current path is posted.
                    int size = FullAvatarManager.getInstance().switchSong(searchOriginId, searchAuthorId, customAvatarPath);

                    if (size <= 0) {

                        if (CollectionUtil.isEmpty(fileUrls)) {

                            String fullAvatarPath = FullAvatarManager.getInstance().getAvatarPathNow();

                            if (avatarTaskApm != null){
                                AvatarDownloadApm.getInstance().markLocal(avatarTaskApm.getFullLabel());
                            }
                            EventBus.getDefault().post(new AvatarReadyEvent(fullAvatarPath, true, avatarTaskInfo.getRequestDelay(),avatarTaskApm));
                        }

                    } else {

                        avatarTaskInfo.setNotifyFullFirst(false);

                        String fullAvatarPath = FullAvatarManager.getInstance().getAvatarPathNow();

                        if (avatarTaskApm != null){
                            AvatarDownloadApm.getInstance().markLocal(avatarTaskApm.getFullLabel());
                        }

                        EventBus.getDefault().post(new AvatarReadyEvent(fullAvatarPath, true, avatarTaskInfo.getRequestDelay(),avatarTaskApm));
                    }
                }
            }
        }
    }

    //通知专辑图的下载状态
    private void notifyAlbumAvatar(AvatarTaskInfo avatarTaskInfo) {

        // Handles the album cover, which reports through both the small and full events.
        AvatarTaskApm avatarTaskApm = avatarTaskInfo.getFullAvatarApm();
        if (avatarTaskApm != null){
            avatarTaskApm.setAlbumSelected(true);
        }



        if (avatarTaskInfo.isNotifyFull()) {

            // A missing album result posts empty events. When the small avatar is needed, the
            // small side goes to notifySmallAvatar instead of the empty small event.
            if (avatarTaskInfo.getAlbumAllInfo() == null) {

                if (!avatarTaskInfo.isNeedDownSmallAvatar()) {
                    EventBus.getDefault().post(
                            new AvatarSmallReadyEvent("", avatarTaskInfo.getRequestDelay(),avatarTaskApm));//专辑图请求失败 更新专辑图状态为默认
                } else {
                    notifySmallAvatar(avatarTaskInfo);//专辑图请求失败 更新专辑图状态为默认，头像优先传递
                }

                EventBus.getDefault().post(new AvatarReadyEvent("", avatarTaskInfo.getRequestDelay(),avatarTaskApm));

            } else if (avatarTaskInfo.isAutoTask()) {

                // For the playing item the album images load like full-screen ones; non-auto tasks
                // with album info post nothing.
                FullAvatarManager.getInstance().init(avatarTaskInfo);

                int size = FullAvatarManager.getInstance().getAvatarCount();
                avatarTaskInfo.setNotifyFullFirst(size == 0);


                // A counted image or unavailable info posts the current path as both small and
                // full events. Otherwise only an empty small event, without APM, is posted.
                if (size > 0 || !avatarTaskInfo.isAvailable()) {


                    String fullAvatarPath = FullAvatarManager.getInstance().getAvatarPathNow();

                    if (avatarTaskApm != null){
                        AvatarDownloadApm.getInstance().markLocal(avatarTaskApm.getAlbumLabel());
                    }

                    EventBus.getDefault().post(
                            new AvatarSmallReadyEvent(fullAvatarPath, avatarTaskInfo.getRequestDelay(),avatarTaskApm));//专辑图请求完成 更新专辑图状态

                    EventBus.getDefault().post(new AvatarReadyEvent(fullAvatarPath, avatarTaskInfo.getRequestDelay(),avatarTaskApm));
                }else{
                    //专辑没有图
                    EventBus.getDefault().post(
                            new AvatarSmallReadyEvent("", avatarTaskInfo.getRequestDelay(),null));//专辑图请求完成 更新专辑图状态
                }
            }
        }
    }

    //数据可用时提交下载任务
    private void submitDownload(AvatarTaskInfo avatarTaskInfo) {
        // Unavailable info submits nothing. Otherwise the info, with the flags set above, is
        // wrapped in AvatarDownloadManager and submitted through AvatarTaskUtils.
        if (avatarTaskInfo.isAvailable()) {
            AvatarDownloadController controller = new AvatarDownloadManager(avatarTaskInfo);
            AvatarTaskUtils.submitTask(controller);
        }
    }

}
