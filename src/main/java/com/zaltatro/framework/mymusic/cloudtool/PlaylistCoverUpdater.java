/*
 * Picks cover art for user playlists from album classifications of their songs and hands the
 * chosen entries to a CoverPicUpdater queued on CloudTaskScheduler. fetchAlbumTemps sorts the
 * songs, asks AlbumClassifier in batches of 30, and wraps each song in a PlaylistSongTemp with its
 * matching classification; filterDuplicateTemps then keeps one temp per playlist. refreshCover
 * handles one playlist from its first 20 songs. refreshCovers starts from the first 3 songs of
 * each playlist, retries playlists still without an icon on later songs, and queues empty
 * playlists last. A null result from any classification batch stops the whole refresh.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.albummatch.request.AlbumClassifier;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.android.common.entity.PlaylistMusicComparator;
import com.zaltatro.android.common.entity.PlaylistSongTemp;
import com.zaltatro.android.common.entity.SongClassification;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlaylistCoverUpdater {

	/**
	 * 刷新单个歌单封面
	 * 
	 * @param playList
	 */
	public static void refreshCover(Playlist playList) {
		final Context context = KGCommonApplication.getAppContext();
		// Only list type 0 is handled, and the playlist named with the my-favourites string is
		// skipped.
		if (playList.getListType() != 0
				|| context.getString(AppResources.string.kg_navigation_my_fav).equals(
						playList.getName())) {
			return;
		}
		List<PlaylistMusic> kgPlaylistMusicList = PlaylistSongDao
				.queryPlaylistSongsPage(playList.getPlaylistId(), 0, 20);
		ArrayList<PlaylistSongTemp> frontPortionList = fetchAlbumTemps(context,
				kgPlaylistMusicList);
		// Null means a classification batch failed, so no cover is queued.
		if (frontPortionList == null) {
			return;
		}
		frontPortionList = filterDuplicateTemps(frontPortionList);
		// A playlist without songs yields no temps, so a placeholder temp for it is written
		// through updateIcons before the forced refresh.
		if (frontPortionList.size() == 0) {
			PlaylistSongTemp temp = PlaylistSongTemp
					.createForPlaylist(playList.getPlaylistId());
			frontPortionList.add(temp);
			KGPlayListDao.updateIcons(frontPortionList, true);
		}
		refreshCoverPicsForced(frontPortionList, true, true);
	}

	private static ArrayList<PlaylistSongTemp> fetchAlbumTemps(Context context, List<PlaylistMusic> kgPlaylistMusicList) {
		// 批次查询专辑图临时变量声明与赋值开始
		ArrayList<PlaylistSongTemp> songsTempsResults = new ArrayList<PlaylistSongTemp>();
		// Batch count example: 65 songs give 65 / 30 = 2 with remainder 5, so 3 batches covering
		// positions 0-29, 30-59 and 60-64.
		int MAX_QUERY_DATA_ONETIME = 30;// 每次查询的最大数目
		int kgPlayListSize = 0;// 总的条数
		int loop = 0;// 批量查询的次数
		if (kgPlaylistMusicList != null) {
			// The caller's list is sorted in place with PlaylistMusicComparator.
			Collections.sort(kgPlaylistMusicList, new PlaylistMusicComparator());
			kgPlayListSize = kgPlaylistMusicList.size();
			int resultscoreNum = kgPlayListSize
					/ MAX_QUERY_DATA_ONETIME;// 需要循环批量请求的次数
			if (kgPlayListSize % MAX_QUERY_DATA_ONETIME != 0) {
				resultscoreNum = resultscoreNum + 1;
			}
			loop = resultscoreNum;// 批量查询的次数
		}
		// 批次查询专辑图的变量声明和赋值结束
		for (int j = 0; j < loop; j++) { // 批次查询，每次最多MAX_QUERY_DATA_ONETIME条，不够的时候按照剩余的长度去请求
			ArrayList<PlaylistMusic> hasNotAlbumIdList = new ArrayList<PlaylistMusic>();
			int start = j + 1;
			// The batch end is the smaller of 30 × (j + 1) and the list size, so the last batch
			// takes only what remains.
			int finish = MAX_QUERY_DATA_ONETIME * start <= kgPlayListSize ?
					MAX_QUERY_DATA_ONETIME * start
					: kgPlayListSize;
			for (int k = MAX_QUERY_DATA_ONETIME * j; k < finish; k++) {
				PlaylistMusic playlistMusic = kgPlaylistMusicList.get(k);
				hasNotAlbumIdList.add(playlistMusic);
			}
			AlbumClassifier protocol = new AlbumClassifier(
					context, (List) hasNotAlbumIdList);
			ArrayList<SongClassification> songClassifications = protocol
					.requestClassifications();
			// A null from any batch discards the temps built from earlier batches as well.
			if (songClassifications == null)
				return null;
			DebugLog.logError("zzm-playlist", "联网查询专辑图后:-----------" + j
					+ "hasNotAlbumIdList:" + hasNotAlbumIdList.size()
					+ "resultsize:" + songClassifications.size());
			for (int i = 0; i < hasNotAlbumIdList.size(); i++) {
				PlaylistSongTemp temp = new PlaylistSongTemp();
				PlaylistMusic playlistMusic = hasNotAlbumIdList.get(i);
				temp.setPlaylistMusic(playlistMusic);
				temp.setFileName(playlistMusic.getKgMusic().getDisplayName());
				temp.setPlaylistId(playlistMusic.getPlaylistId());
				temp.setFileId((int) playlistMusic.getFileId());
				// A temp that matches no classification gets no setClassification call.
				for (int m = 0; m < songClassifications.size(); m++) {
					SongClassification songClassification = songClassifications
							.get(m);
					// Matching is by file name and playlist id. If several classifications match,
					// the last one wins.
					if (temp.getFileName().equals(
							songClassification.getFileName())
							&& songClassification.getPlaylistId() == playlistMusic.getPlaylistId()) {
						temp.setClassification(songClassification);
					}
				}
				songsTempsResults.add(temp);
			}
		}
		return songsTempsResults;
	}

	/**
	 * 过滤重复歌单,得到歌单列表中最大ID的歌曲
	 * 
	 * @param kgPlayListSongsTempList 歌单临时列表
	 * @return 结果列表
	 */
	private static ArrayList<PlaylistSongTemp> filterDuplicateTemps(
			ArrayList<PlaylistSongTemp> kgPlayListSongsTempList) {
		ArrayList<PlaylistSongTemp> resultList = new ArrayList<PlaylistSongTemp>();
		HashMap<Integer, PlaylistSongTemp> filterResultHashMapTemp = new HashMap<Integer, PlaylistSongTemp>();
		// The first temp seen for a playlist is kept; a later one replaces it if the kept one has
		// an empty icon and the new one has an icon, or if the new one has a larger file id and an
		// icon. File ids 5 then 9, both with icons, keep 9.
		for (int i = 0; i < kgPlayListSongsTempList.size(); i++) {
			PlaylistSongTemp frontTemp = kgPlayListSongsTempList.get(i);
			int palyListId = frontTemp.getPlaylistId();
			if (filterResultHashMapTemp.containsKey(palyListId)) {
				PlaylistSongTemp value = filterResultHashMapTemp
						.get(palyListId);
				if (TextUtils.isEmpty(value.getIcon()) && !TextUtils
						.isEmpty(frontTemp.getIcon())) {
					filterResultHashMapTemp.put(palyListId, frontTemp);
				}
				if (value.getFileId() < frontTemp.getFileId() && !TextUtils
						.isEmpty(frontTemp.getIcon())) {
					filterResultHashMapTemp.put(palyListId, frontTemp);
				}
			} else {
				filterResultHashMapTemp.put(palyListId, frontTemp);
			}
		}
		// Results come out in HashMap iteration order, not in the order of the input.
		Set<Map.Entry<Integer, PlaylistSongTemp>> entries = filterResultHashMapTemp.entrySet();
		for (Map.Entry<Integer, PlaylistSongTemp> tempEntry : entries) {
			resultList.add(tempEntry.getValue());
		}
		return resultList;
	}

	public static void addIfNeedCover(final Context context, ArrayList<Playlist> needUpdateCoverPicList, Playlist playlist) {
		// Adds the playlist only for list type 0 and when its name is neither the my-favourites
		// string nor the literal history list name.
		if (playlist.getListType() == 0 && !context.getString(AppResources.string.kg_navigation_my_fav)
				.equals(playlist.getName()) && !"高潮挑歌历史".equals(playlist
				.getName())) {
			needUpdateCoverPicList.add(playlist);
		}
	}

	/**
	 * 刷新所有歌单封面
	 * 
	 * @param context
	 */
	public static void refreshAllCovers(final Context context) {
		// Every playlist of list type 0 is refreshed.
		ArrayList<Playlist> myPlayLists = KGPlayListDao.getPlaylistsByListType(0);
		refreshCovers(context, myPlayLists);
	}

	public static void refreshCovers(final Context context , ArrayList<Playlist> myPlayLists) {
		// 需要刷新封面的歌单集
		ArrayList<PlaylistSongTemp> emptyMusicList = new ArrayList<PlaylistSongTemp>();
		List<PlaylistMusic> kgPlaylistMusicList = new ArrayList<PlaylistMusic>();
		//只取前3条歌曲
		for (int i = 0; i < myPlayLists.size(); i++) {
			int playlistId = myPlayLists.get(i).getPlaylistId();
			List<PlaylistMusic> musics = PlaylistSongDao.queryPlaylistSongsPage(playlistId, 0, 3);
			// Playlists with no songs get a placeholder temp and are held back for the last pass.
			if(musics == null || musics.size() == 0){
				emptyMusicList.add(PlaylistSongTemp.createForPlaylist(playlistId));
			} else {
				kgPlaylistMusicList.addAll(musics);
			}
		}
		
		ArrayList<PlaylistSongTemp> frontPortionList = fetchAlbumTemps(context,
				kgPlaylistMusicList);
		if (frontPortionList == null) {
			return;
		}
		
		frontPortionList = filterDuplicateTemps(frontPortionList);
		// The first pass is queued with needRefreshNullPic false; playlists still without an icon
		// go to the fallback.
		refreshCoverPics(frontPortionList, false);
		
		refreshCoversWithFallback(context, frontPortionList, emptyMusicList);

	}

	private static void refreshCoversWithFallback(Context context, ArrayList<PlaylistSongTemp> frontPortionList, ArrayList<PlaylistSongTemp> emptyMusicList) {
		// 获取其他的音乐封面
		ArrayList<PlaylistMusic> laveKGMusicList = new ArrayList<PlaylistMusic>();
		for (int j = 0; j < frontPortionList.size(); j++) {
			PlaylistSongTemp temp = frontPortionList.get(j);
			// Only temps with no icon are queried again, from position 3 for up to 17 songs.
			if (TextUtils.isEmpty(temp.getIcon())) {
				List<PlaylistMusic> musics = PlaylistSongDao.queryPlaylistSongsPage(
						temp.getPlaylistId(), 3, 17);
				// A playlist with no further songs joins the empty list and is refreshed with the
				// placeholders.
				if(musics == null || musics.size() == 0){
					emptyMusicList.add(temp);
				} else {
					laveKGMusicList.addAll(musics);
				}
			}
		}
		ArrayList<PlaylistSongTemp> kgPlayListSongsTempList = fetchAlbumTemps(
				context, laveKGMusicList);
		// A failed classification batch returns here, before the empty playlists are queued.
		if (kgPlayListSongsTempList == null) {
			return;
		}
		kgPlayListSongsTempList = filterDuplicateTemps(kgPlayListSongsTempList);
		refreshCoverPics(kgPlayListSongsTempList, true);
		if (emptyMusicList.size() > 0) {
			refreshCoverPics(emptyMusicList, true);
		}
	}
	
	/**
	 * Queues a cover update that is not forced.
	 */
	public static void refreshCoverPics(ArrayList<PlaylistSongTemp> frontPortionList, boolean needRefreshNullPic) {
		refreshCoverPicsForced(frontPortionList, needRefreshNullPic, false);
	}

	public static void refreshCoverPicsForced(ArrayList<PlaylistSongTemp> frontPortionList, boolean needRefreshNullPic, boolean isForce) {
		CoverPicUpdater updateCoverPicThread = new CoverPicUpdater(frontPortionList, needRefreshNullPic, isForce);
		// Every update is queued under task key 9 of CloudTaskScheduler.
		CloudTaskScheduler.getInstance().addTask(9,
				updateCoverPicThread);
	}

}
