/*
 * Records which users a playlist or song has been synced for, as text of comma-terminated ids such
 * as "5,12,". appendUserId, containsUserId and userIdToString build and search that text; the two
 * update methods run after a cloud sync, find the local playlist whose name matches the network
 * one and mark the current user on the playlist or on its songs not yet marked. Both update
 * methods return without change for a null playlist, a negative playlist id or no logged-in user.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.List;

public class PlaylistUserSync {


	/**
	 * Empty text gives just this id, even for a non-positive id (0 gives "0,"). A positive id not
	 * yet present is appended, so "12," with 34 becomes "12,34,"; otherwise the text is returned
	 * unchanged.
	 */
	public static String appendUserId(String currText, int userId){
		String separatorUserId= userIdToString(userId);
		if(!TextUtils.isEmpty(currText)){
			if(userId>0&&!containsUserId(currText, userId)){
				separatorUserId = new StringBuilder(currText).append(separatorUserId).toString();
			} else{
				separatorUserId = currText;
			}
		}
		return separatorUserId;
	}

	/**
	 * Empty text means no user is recorded and gives false. A non-positive userId gives true, so
	 * callers skip any update. Otherwise "userId," must start the text or follow a comma, so 12
	 * recorded does not count as 2.
	 */
	public static boolean containsUserId(String currText, int userId){
		if(TextUtils.isEmpty(currText)){
			return false;
		} else{
			if(userId<=0){
				// 用户未登录时不支持对比userIds
				return true;
			}
			// Example: "5,12," with 12 checks ",5,12," for ",12," and finds it.
			return (","+currText).contains(","+userIdToString(userId));
		}
	}

	/**
	 * The trailing comma is what lets containsUserId match whole ids.
	 */
	public static String userIdToString(int userId){
		return String.valueOf(userId)+",";
	}
	
	/**
	 * 数据同步从云端服务器拉取下来之后，更新本地数据库中歌单歌曲的用户信息
	 */
	public static void updateSongUserIds(long[] songids,Playlist netPlaylist){
		// A null playlist, a negative playlist id, or a null or empty id array ends the call.
		if (netPlaylist == null || netPlaylist.getPlaylistId() < 0|| songids == null|| songids.length <= 0) {
			return;
		}
		if(!UserSettings.hasUserId()){
			// 用户未登录时不处理
			return;
		}
		int userId = UserSettings.getCurrentUserId();
		if(DebugLog.isDebugEnabled()){
			DebugLog.logInfo("playListMerger", " updateLocalPlaylistSongAfterSync:netPlaylist["+netPlaylist.getPlaylistId()+","+netPlaylist.getName()+","+userId+"]");
		}
		// 歌单用户
		Playlist localPlaylist = KGPlayListDao.getLocalPlaylistByName(netPlaylist.getName());
		if (localPlaylist == null) {
			if(DebugLog.isDebugEnabled()){
				DebugLog.logInfo("playListMerger", " updateLocalPlaylistSongAfterSync: not exist localPlaylist.");
			}
			return;
		}else {
			if(DebugLog.isDebugEnabled()){
				DebugLog.logInfo("playListMerger", " updateLocalPlaylistAfterSync:localPlaylist["
						+localPlaylist.getPlaylistId()+","+localPlaylist.getName()+","+userId+"]");
			}
			// Loads the songs of the local playlist not yet marked for this user, then marks them
			// in one DAO call.
			List<PlaylistMusic> syncSingindexIds = PlaylistSongDao.queryPlaylistSongsNotSyncedToUser(localPlaylist.getPlaylistId(),userId,"");
			if(syncSingindexIds!=null&&!syncSingindexIds.isEmpty()){
				PlaylistSongDao.updateSyncUserIds(syncSingindexIds, userId);
				if(DebugLog.isDebugEnabled()){
					DebugLog.logInfo("playListMerger", "updatePlaylistSongUserIds:["+localPlaylist.getName()+","+userId+"]");
				}
			}
		}
	}

	/**
	 * 从云端同步歌单后，把当前用户加入本地歌单的同步用户列表
	 */
	public static void updatePlaylistSyncUsers(Playlist netPlaylist){
		if(netPlaylist==null||netPlaylist.getPlaylistId()<0){
			return;
		}
		// The favorites playlist is recognised by its localized name and never gets sync users.
		if(netPlaylist.getName().equals(KGCommonApplication.getAppContext().getString(AppResources.string.kg_navigation_my_fav))){
			// 这是收藏不需要同步
			DebugLog.logInfo("playListMerger", "updateLocalPlaylistAfterSync fav:["+netPlaylist.getPlaylistId()+","+netPlaylist.getName()+"]");
			return;
		}
		if(!UserSettings.hasUserId()){
			// 用户未登录时不处理
			return;
		}

		int userId = UserSettings.getCurrentUserId();
		if(DebugLog.isDebugEnabled()){
			DebugLog.logInfo("playListMerger", " updateLocalPlaylistAfterSync:netPlaylist["+netPlaylist.getPlaylistId()+","+netPlaylist.getName()+","+userId+"]");
		}
		// 歌单用户 
		Playlist localPlaylist = KGPlayListDao.getLocalPlaylistByName(netPlaylist.getName());
		if (localPlaylist == null) {
			if(DebugLog.isDebugEnabled()){
				DebugLog.logInfo("playListMerger", " updateLocalPlaylistAfterSync: not exist localPlaylist.");
			}
			return;
		}else {
			if(DebugLog.isDebugEnabled()){
				DebugLog.logInfo("playListMerger", " updateLocalPlaylistAfterSync:localPlaylist["
						+localPlaylist.getPlaylistId()+","+localPlaylist.getName()+","+userId+"]");
			}
			// The user id is written only when absent, appended to the existing list.
			if(!containsUserId(localPlaylist.getListSyncUserIds(),userId)){
				KGPlayListDao.updateSyncUserIds(localPlaylist.getPlaylistId(), appendUserId(localPlaylist.getListSyncUserIds(),userId));
				if(DebugLog.isDebugEnabled()){
					DebugLog.logInfo("playListMerger",localPlaylist.getSongCount()+" updatePlaylistSyncUsersById:["+localPlaylist.getName()+","+userId+"]");
				}
			}
		}
	}

}
