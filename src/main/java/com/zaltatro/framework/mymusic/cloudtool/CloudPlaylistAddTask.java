/*
 * Adds a playlist to the user's cloud collection in two phases. insertLocally first stores the
 * playlist in the local database, reweights the existing cloud playlists and sorts the given songs
 * into it. It also queues a cloud sort task and records an offline operation of kind 4 for type-2
 * playlists. execute, run later through CloudSyncTask.run, sends the collect request and updates
 * the local row from the reply. It then posts a CloudPlaylistEvent and queues the song sorter for
 * upload. A failed add removes the pending offline operation again, except when only the server
 * request fails.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistInfoRequest;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistInfoResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CloudPlaylistAddTask extends CloudSyncTask {
    private List<KGMusic> songs;
    private Playlist playlist;
    /**
     * Built from the same songs and playlist, so insertLocally and execute share one sorter, and
     * execute later points it at the database copy.
     */
    private PlaylistSongsSorter sorter = null;
    private ArrayList<Playlist> cloudPlaylists;

    public CloudPlaylistAddTask(List<KGMusic> objArray, Playlist cloudList) {
        songs = objArray;
        playlist = cloudList;
        // Records the user at construction; CloudSyncTask.run skips execute if a different user is
        // logged in by then.
        ownerId = UserSettings.getCurrentUserId();
        sorter = new PlaylistSongsSorter(objArray, cloudList);
    }


    @Override
    public void execute() {
        // 同步到服务器
        Playlist playlistInDb = KGPlayListDao.getPlaylistById(playlist.getPlaylistId());
        // The playlist is gone from the database, so the add is reported as failed and its offline
        // operation of kind 4 is removed.
        if (null == playlistInDb) {
            EventBus.getDefault().post(new CloudPlaylistEvent(false, playlist));
            //收藏失败，取消offlineDB中的操作
            PlaylistOfflineDao.deletePlaylistOperate(playlist.getPlaylistId(), 4);
            return;
        }

        // The server request is sent only while the local row has no server list id (0). A row
        // that already has one falls to the failure branch below.
        if (playlistInDb.getListId() == 0) {
            int lversion = SettingPrefs.getInstance().getLovePlaylistVersion();
            PlaylistInfoRequest request = new PlaylistInfoRequest(UserSettings.getCurrentUserId(), lversion, playlistInDb);
            PlaylistInfoResult data = request.fetch();
            // The server signals a successful collect with code 144; a null reply or any other
            // code is treated as failure.
            if (data != null && data.getCode() == 144) { // 收藏歌单成功
                // 从离线数据库中删除
                PlaylistOfflineDao.deletePlaylistOperate(playlistInDb.getPlaylistId(), 4);
                // 在offline表中更新歌单的ListId
                PlaylistOfflineDao.updateServerListId(playlistInDb.getPlaylistId(), data.getListId());
                // 更新playlist的数据
                playlistInDb.setListId(data.getListId());
                // Type 2 is written with the first row update and then replaced by the server's
                // type before the second update below.
                playlistInDb.setType(2);
                playlistInDb.setListType(data.getListType());
                KGPlayListDao.updatePlaylistRow(playlistInDb);
                // 更新收藏列表的用户id
                PlaylistUserSync.updatePlaylistSyncUsers(playlistInDb);
                //进行赋值
                playlistInDb.setCreateListId(data.getCreateListId());
                playlistInDb.setCreateUserId(data.getCreateUserId());
                playlistInDb.setCreateUserName(data.getCreateUserName());
                playlistInDb.setCreateVersion(data.getCreateVersion());
                playlistInDb.setTags(data.getTags());
                playlistInDb.setIntro(data.getIntro());
                playlistInDb.setType(data.getType());
                KGPlayListDao.updatePlaylist(playlistInDb);
                // The event carries the updated database copy, while the failure events in this
                // method carry the playlist passed to the constructor.
                EventBus.getDefault().post(new CloudPlaylistEvent(true, playlistInDb));
                LogUtil.logError("CLOUDMUSIC", "收藏列表添加到到云端成功");

                // 发送更新收藏歌曲请求
                if (songs != null && songs.size() > 0) {
                    // The sorter is switched to the database copy, which now holds the server list
                    // id, before it is queued under task kind 2 and this playlist id.
                    sorter.setPlaylist(playlistInDb);
                    CloudTaskScheduler.getInstance().addTask(2, playlistInDb.getPlaylistId(), sorter);
                }
                // 应用主题处理
                SettingPrefs.getInstance().setVipSkinName(data.getVipSkinName());
                // 收藏前保存的version小于服务器返回的version时，刷新云端数据
                if (lversion < data.getVersion()) {
                    refreshCloud();
                }
            } else { //收藏歌单失败
                // This branch leaves the offline operation of kind 4 in place.
                EventBus.getDefault().post(new CloudPlaylistEvent(false, playlist));
            }
        } else {
            EventBus.getDefault().post(new CloudPlaylistEvent(false, playlist));
            PlaylistOfflineDao.deletePlaylistOperate(playlist.getPlaylistId(), 4);
        }
    }


    /**
     * 将收藏列表插入到本地数据库中
     *
     * @return 歌单id
     */
    public int insertLocally() {
        long startTime = System.currentTimeMillis();
        // Logged-in users get the playlists of type 2, guests those of type 1.
        if (UserSettings.hasUserId()) {
            cloudPlaylists = KGPlayListDao.queryPlaylists(2, true);
        } else {
            cloudPlaylists = KGPlayListDao.queryPlaylists(1, true);
        }
        int weight = 3;

        // The loop variable hides the playlist field; after the loop, playlist again means the
        // playlist being added.
        for (Playlist playlist : cloudPlaylists) {
            if (playlist.getListType() == 0 &&
                    KGCommonApplication.getAppContext().getString(AppResources.StringIds.kg_my_cloud_playlist_default_list).
                            equals(playlist.getName())) {
                playlist.setWeight(1);
            } else if (playlist.getListType() == 0 &&
                    KGCommonApplication.getAppContext().getString(AppResources.StringIds.kg_navigation_my_fav).
                            equals(playlist.getName())) {
                playlist.setWeight(0);
            } else {
                // The default list gets weight 1 and the favourites list weight 0, and the others
                // count up from 3 in query order: three other lists get 3, 4 and 5.
                playlist.setWeight(weight++);
            }
        }

        String newName = playlist.getName();
        // Names longer than 19 characters are cut to their first 19 before insertion.
        if (!TextUtils.isEmpty(newName) && newName.length() > 19) {
            newName = newName.substring(0, 19);
            playlist.setName(newName);
            LogUtil.logInfo("InsertPlayList", "newName@" + newName + " and length@" + newName.length());
        }
        Uri uri = KGPlayListDao.insertPlaylist(playlist);

        // When the insert returns no Uri, nothing is sorted and the playlist's existing id is
        // returned.
        if (null != uri) {
            //歌单排序任务
            CloudPlaylistSortThread t = new CloudPlaylistSortThread(playlist.getType());
            // cloudPlaylists was queried before the insert, so it holds the reweighted existing
            // playlists but not the new one.
            t.addPlaylists(cloudPlaylists);

            // 给playlist添加一下id
            long id = ContentUris.parseId(uri);

            // The row id from the Uri becomes the playlist id that execute later uses to find this
            // row.
            playlist.setPlaylistId((int) id);
            // 如果歌单的类型是2，则添加到offline表中
            if (playlist.getType() == 2) {
                //添加到4的操作到playlist_offline
                PlaylistOfflineDao.insertPlaylist(4, playlist);
                // The sort thread is queued only for type-2 playlists, under task kind 4.
                CloudTaskScheduler.getInstance().addTask(4, playlist.getPlaylistId(), t);
            }


            sorter.setPlaylist(playlist);
            // The songs are sorted into the new playlist right away in this call.
            sorter.sort();
            LogUtil.logError("CLOUDMUSIC", "收藏列表添加到本地数据库成功");
        }
        long endTime = System.currentTimeMillis();
        LogUtil.logInfo("InsertPlayList", "time = " + (endTime - startTime));

        return playlist.getPlaylistId();
    }

    /**
     * Reports the state of the shared sorter.
     */
    public boolean isSortFinished(){
        return sorter.isSortFinished();
    }


}
