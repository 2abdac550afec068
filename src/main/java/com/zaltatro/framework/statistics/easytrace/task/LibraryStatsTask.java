/*
 * Reports counts from the user's media library as one trace event. The constructor marks it
 * synchronous through setSyncTrace, and assembleKeyValueList queries each DAO and manager only
 * when it runs. The numbers therefore reflect the database at assembly time, not when the task was
 * constructed.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.android.download.OfflineManager;
import com.zaltatro.android.localmusic.LocalMusicManager;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

import java.util.List;

/**
 * 媒体库数量统计
 */
public class LibraryStatsTask extends ItemTraceEvent {

	/* 构造器-同步方式 */
	public LibraryStatsTask(Context context) {
		super(context, EasyTraceEvents.LIBRARY_STATS);
		setSyncTrace();
	}
	
	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		// Elapsed time in milliseconds since the foreground start time that MusicUtils holds.
		mKeyValueList.put("wt", System.currentTimeMillis() - MusicUtils.getForegroundStartTime());
		mKeyValueList.put("ivar1", LocalMusicDao.countLocalKGMusics());
		mKeyValueList.put("ivar2", KGPlayListDao.countCreatedPlaylists());
		mKeyValueList.put("ivar3", PlaylistSongDao.countSongsInUserPlaylists());
		mKeyValueList.put("ivar4", KGPlayListDao.countUserPlaylists());
		mKeyValueList.put("ivar5", KGPlayListDao.getTotalSongCount());
		// A classification list that has not been built yet is counted as 0.
		mKeyValueList.put("ivar6", (LocalMusicManager.sortedClassifications != null ? LocalMusicManager.sortedClassifications.size() : 0));
		mKeyValueList.put("ivar7", PlaylistSongDao.countPlaylistSongs(1));
		mKeyValueList.put("ivar8", PlaylistSongDao.countPlaylistSongs(3));
		mKeyValueList.put("ivar9", DownloadTaskDao.getDownloadingMusicCount(0));
		// A null result from getDownloadedMusic is reported as 0 instead of failing on size().
		List<DownloadTask> downloadedList = DownloadTaskDao.getDownloadedMusic(0);
		mKeyValueList.put("ivar10", downloadedList != null ? downloadedList.size() : 0);
		mKeyValueList.put("ivar11", KGPlayListDao.countActivePlaylists());
		mKeyValueList.put("ivar12", OfflineManager.countAllLocalMusic());
	}

}
