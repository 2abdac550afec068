/*
 * Fee task for switching the player to a given quality, defaulting to the super quality value. The
 * constructor builds task info and computes privileged once from a local check of song, hash and
 * quality. isQueueable returns the negation of privileged. execute switches only when the user has
 * the listen privilege or privileged is set, and then only if the song is still the one playing,
 * passing true so the quality is checked when it is set.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;
import com.zaltatro.framework.musicfees.quality.QualitySwitcher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmDialogStats;

import java.util.List;

/**
 * 播放界面切换到指定音质的收费Task
 */
public class PlayerQualitySwitchFeeTask extends FeeTask<KGMusicWrapper> {

	private static final String logTag = PlayerQualitySwitchFeeTask.class
			.getSimpleName();
	private KGMusicWrapper song = null;// 当前播放
	private String targetHash = "";// 切换音质hash
	/**
	 * Computed once in initFeeTask, so later changes to the user's privilege are not seen by
	 * isQueueable or execute.
	 */
	private boolean privileged = false;// 是否有该音质特权
	private int quality = SongQuality.QUALITY_SUPER.getValue();// 切换音质

	public PlayerQualitySwitchFeeTask(KGMusicWrapper song, String targetHash,
			int quality) {
		this.song = song;
		this.targetHash = targetHash;
		this.quality = quality;
		initFeeTask();
	}

	private void initFeeTask() {
		FeeTaskInfo mFeeTaskInfo = new FeeTaskInfo();
		mFeeTaskInfo.setType(FeeTaskInfo.TaskType.Listen);
		mFeeTaskInfo.setBehavior("play");
		mFeeTaskInfo.setModule("playerPage");
		mFeeTaskInfo.setRelate(0);
		setTaskInfo(mFeeTaskInfo);
		if (song != null && song.hasSongSource()) {
			setResources(song.getSongSource().getFeeResources());
		}
		// Runs after the song-source resources are set and replaces them with what loadResources
		// returns.
		setResources(loadResources());
		privileged = MusicFeesUtils.hasSuperQualityLocal(song, targetHash,
				quality);
		// 以下只是为了统计
		ApmDialogStats.markStart();
		ApmDialogStats.markEnd();
		ApmDialogStats.setPackageType(UserSettings.getOpenVipType());
		ApmDialogStats.setMusicType(2);
	}

	@Override
	public boolean isQueueable() {
		return !privileged;
	}

	@Override
	public void execute() {
		// 有该听歌音质权限或已有音质特权时才切换
		if (QualityPrivilege.hasListenPrivilege(quality) || privileged) {
			switchQuality();
		}
	}

	@Override
	public List<FeeResource<KGMusicWrapper>> loadResources() {
		DebugLog.logInfo(logTag, "initResourceList");
		return null;
	}

	private boolean switchQuality() {
		boolean result = false;
		// 只有当前播放的歌曲才处理
		if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
			// Saving follows the listen privilege alone, so a switch allowed only by privileged is
			// applied without being saved.
			boolean needSaveQuality = QualityPrivilege
					.hasListenPrivilege(quality);
			if (QualitySwitcher.switchQuality(targetHash, quality,
					needSaveQuality, true)) {
				DebugLog.logDebug(logTag, "switchMusicQuality hash:"
						+ targetHash);
				ToastUtil.showToast(KGCommonApplication.getAppContext(), true,
						"当前播放的是" + StringUtils.getQualityName(quality));
				result = true;
			}
		}
		return result;
	}
}
