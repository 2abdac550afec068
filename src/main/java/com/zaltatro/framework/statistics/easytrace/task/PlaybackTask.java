/*
 * Turns a PlaybackRecord into playback-statistics entries. assembleKeyValueList does nothing
 * unless playbackEntity is set. When it is set, it writes song, timing, quality and source fields,
 * picks an outcome from the listen type and the times, and branches on isFinished for video or
 * audio fields. It then adds a play count read from the database and removes this task's key from
 * the static playbackEntities map. The static maps and the background flag are shared by all
 * instances, and setBackground and addPendingKey only write to them.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FilePlayCountDao;
import com.zaltatro.common.filemanager.database.MvPlayCountDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.entity.PlaybackRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放情况统计
 */
public class PlaybackTask extends ItemTraceEvent {
	
	/**
	 * Shared by every instance and keyed by entityKey; when entityKey is set, an instance removes
	 * its own key once its entries are assembled.
	 */
	private static Map<String, PlaybackRecord> playbackEntities = new HashMap<String, PlaybackRecord>(0);
	private static Map<String, Object> pendingKeys = new HashMap<String, Object>();
	private static boolean backgroundFlag = true;
	private String entityKey;
	
	protected PlaybackRecord playbackEntity;
	
	@Override
	protected void assembleKeyValueList() {
		// Without a record nothing is written, not even the superclass entries.
		if(playbackEntity != null) {
			super.assembleKeyValueList();
			
			mKeyValueList.put("sn", playbackEntity.getSongName());
			mKeyValueList.put("st", playbackEntity.getEndTime());
			mKeyValueList.put("spt", playbackEntity.getBufferTime());
			mKeyValueList.put("ss", playbackEntity.getStartTime());
			mKeyValueList.put("sbr", playbackEntity.getQuality());
			mKeyValueList.put("sh", playbackEntity.getHash());
			mKeyValueList.put("special_id", playbackEntity.getPosition());
			/* 音频或视频 */
			mKeyValueList.put("sty", playbackEntity.isFinished() ? "视频" : "音频");
			if(playbackEntity.isFinished())
				mKeyValueList.put("vr", "插件解码");
			mKeyValueList.put("isc", playbackEntity.getSeekCount());
			mKeyValueList.put("pbt", playbackEntity.getFileType());
			mKeyValueList.put("pbr", playbackEntity.getErrorCode());
			if(!playbackEntity.isFinished()) {
				mKeyValueList.put("pt", playbackEntity.getPlayerInfo().name());
			}
			mKeyValueList.put("fo", playbackEntity.getSource());
			// Any listen type other than -1 marks a playback error and is sent as the error code.
			if(playbackEntity.getListenType() != -1) {
				mKeyValueList.put("fs", "播放错误");
				mKeyValueList.put("ehc", playbackEntity.getListenType());
			} else {
				// Playback counts as complete when the end time is non-zero and within 1000 of the
				// buffer time. For example, an end time of 240000 and a buffer time of 239500
				// differ by 500, so the result is complete with code 0; otherwise the current
				// PlaybackStatus stop code is sent.
				if(playbackEntity.getEndTime() != 0 && (Math.abs(playbackEntity.getEndTime() - playbackEntity.getBufferTime())) < 1000) {
					mKeyValueList.put("fs", "完整播放");
					mKeyValueList.put("ehc", 0);
				} else {
					mKeyValueList.put("fs", "被终止");
					mKeyValueList.put("ehc", com.zaltatro.framework.service.PlaybackStatus.stopCode);
				}
				// The shared stop code is reset to 6 after every non-error report, so the next
				// report sees 6 unless something sets it again.
				com.zaltatro.framework.service.PlaybackStatus.stopCode = 6;
			}
			if(!playbackEntity.isFinished()) {
				mKeyValueList.put("ly", PlayerPrefs.getInstance().isDesktopLyric() ? "开" : "关");
				mKeyValueList.put("ivar1", playbackEntity.getPlayType());
				mKeyValueList.put("sap", playbackEntity.isAutoPlay() ? "自动" : "手动");
			} else {
				// fromTypeCode maps the play type code to an AudioQuality, and its display name is
				// sent instead of the raw code.
				mKeyValueList.put("ivar1", AudioQuality.fromTypeCode(playbackEntity.getPlayType()).getDisplayName());
			}
			mKeyValueList.put("svar1", playbackEntity.getTotalTime());
			// Remaining time: for example, a duration of 300000, a total time of 120000 and a last
			// position of 60000 give 120000.
			mKeyValueList.put("ivar2", playbackEntity.getDuration() - playbackEntity.getTotalTime() - playbackEntity.getLastPosition());
			mKeyValueList.put("svar2", (PlayerPrefs.getInstance().isOfflineMode() ? "开" : "关"));
			if(playbackEntity.isFinished()) {
				mKeyValueList.put("var1", playbackEntity.getFirstTime());
				mKeyValueList.put("var2", playbackEntity.getLastTime());
			}
			/* 播放模式 */
			if(playbackEntity.isCached()) {
				mKeyValueList.put("wm", "后台");
			} else {
				mKeyValueList.put("wm", "前台");
			}
			mKeyValueList.put("PCNT", getPlayCount());	// 播放次数
			
			if(entityKey != null)
				playbackEntities.remove(entityKey);	// 移除此条
			
			// The album is sent under "cus" only when the item's id equals the PLAYBACK event id.
			if(!TextUtils.isEmpty(playbackEntity.getAlbum()) && EasyTraceEvents.PLAYBACK.getId() == mItem.getId()) {
				mKeyValueList.put("cus", playbackEntity.getAlbum());
			}
			// Retry counts 0, 1 and 2 get the label under ivar3; a non-empty URL is put under
			// ivar3 afterwards.
			if (playbackEntity.getRetryCount() == 0 || playbackEntity.getRetryCount() == 1 || playbackEntity.getRetryCount() == 2) {
				mKeyValueList.put("ivar3", "DJ打碟");
			}
			if (!TextUtils.isEmpty(playbackEntity.getUrl())) {
				mKeyValueList.put("ivar3", playbackEntity.getUrl());
			}
		}
	}
	
	/**
	 * 取得播放次数
	 */
	private int getPlayCount() {
		// Returns 0 if a lookup throws. Video counts come from MvPlayCountDao by hash, and audio
		// counts are summed over every file sharing the hash.
		int playCount = 0;
		try {
			if(playbackEntity.isFinished()) {
				playCount = MvPlayCountDao.getMvPlayCount(playbackEntity.getHash());
			} else {
				List<KGFile> files = FileDao.getByFileHash(playbackEntity.getHash());
				for(KGFile file : files)
					playCount += FilePlayCountDao.getPlayCount(file.getFileId());
			}
		} catch(Exception e) {
			DebugLog.logInfo("PlaybackTask", "PlaybackTask get playcount failed!");
			e.printStackTrace();
		}
		return playCount;
    }
	
	/**
	 * 后台标记
	 */
	public static void setBackground(boolean flag) {
		backgroundFlag = flag;
	}
	
	/**
	 * 添加键
	 */
	public static void addPendingKey(String key) {
		// Stores the key with a null value, so the map works as a set and a duplicate key keeps a
		// single entry.
		pendingKeys.put(key, null);
	}
	
	/**
	 * Passes a null context and item to the superclass; until playbackEntity is assigned,
	 * assembleKeyValueList writes nothing.
	 */
	protected PlaybackTask() {
		super(null, null);
	}
	
}
