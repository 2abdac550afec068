/*
 * Fee task for switching the playing song's sound quality from the player page. The constructor
 * records the song, target hash and target quality, fills the task info, records dialog
 * statistics, and ends with the resources set to one entry wrapping the song. isAsync decides from
 * that song's charge whether the fee flow is asynchronous. execute switches quality only if the
 * song is still the one playing, and prefers the hash from the first cached resource's goods over
 * the constructor's hash.
 */
package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.musicfees.goods.entity.Goods;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 播放音质收费Task（播放界面音质切换）
 *
 */
public class PlayerQualityFeeTask extends FeeTask<KGMusicWrapper> {

	private static final String logTag = PlayerQualityFeeTask.class
			.getSimpleName();
	private KGMusicWrapper song = null;// 正在播放歌曲
	private SongQuality quality = SongQuality.QUALITY_NONE;// 切换之后音质
	/**
	 * Fallback hash; switchQuality overwrites it when a cached resource supplies a non-empty goods
	 * hash.
	 */
	private String targetHash = "";// 切换之后的hash

	/**
	 * @param toQuality
	 *            切换后的音质
	 */
	public PlayerQualityFeeTask(KGMusicWrapper song, String targetHash,
			int toQuality) {
		this.song = song;
		this.quality = SongQuality.fromValue(toQuality);
		this.targetHash = targetHash;
		initFeeTask();
	}

	private void initFeeTask() {
		FeeTaskInfo mFeeTaskInfo = new FeeTaskInfo();
		mFeeTaskInfo.setType(FeeTaskInfo.TaskType.Listen);
		mFeeTaskInfo.setBehavior("play");
		mFeeTaskInfo.setModule("playerPage");
		mFeeTaskInfo.setRelate(0);
		setTaskInfo(mFeeTaskInfo);
		// Resources from the song source are set first, then replaced by the call to loadResources
		// at the end of this method.
		if (song != null && song.hasSongSource()) {
			setResources(song.getSongSource().getFeeResources());
		}
		// 以下只是为了统计
		ApmDialogStats.markStart();
		ApmDialogStats.markEnd();
		ApmDialogStats.setPackageType(UserSettings.getOpenVipType());
		// The music type starts at 1 and becomes 2 only when the song's charge is not restricted;
		// with a null song it stays 1.
		ApmDialogStats.setMusicType(1);
		// 统计
		if (song != null) {
			if (MusicFeesUtils.isNotRestricted(song.getCharge())) {
				ApmDialogStats.setMusicType(2);
			} else {
				ApmDialogStats.setMusicType(1);
			}
		}
		setResources(loadResources());
	}

	@Override
	public boolean isQueueable() {
		// A null song is never queueable.
		return song != null && !isQualityLimited(song);
	}

	@Override
	public void execute() {
		switchQuality();
	}

	@Override
	public List<FeeResource<KGMusicWrapper>> loadResources() {
		ArrayList<FeeResource<KGMusicWrapper>> resList = new ArrayList<FeeResource<KGMusicWrapper>>();
		if (song != null) {
			resList.add(new FeeResource<KGMusicWrapper>(song));
		}
		return resList;
	}

	/**
	 * 判断音质是否限制
	 */
	private boolean isQualityLimited(KGMusicWrapper wrapper) {
		return false;
	}

	@Override
	public boolean isAsync() {
		boolean isAsync = false;
		// With no song the task is treated as async; otherwise the first resource's charge
		// decides, and an empty or null list gives false.
		if (song == null) {
			isAsync = true;
		} else if (resources != null && resources.size() > 0) {
			FeeResource<KGMusicWrapper> res = resources.get(0);
			if (res != null) {
				isAsync = MusicFeesUtils.isChargeRequired(res.getData().getCharge());
			}
		}
		return isAsync;
	}

	/**
	 * 切换音质
	 */
	private boolean switchQuality() {
		boolean result = false;
		// 只有当前播放的歌曲才处理
		if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
			String hashValue = getHashFromResource();
			if (!TextUtils.isEmpty(hashValue)) {
				targetHash = hashValue;// 用资源中的hash值
			}
			// The quality is saved to settings only when the user holds the listen privilege for
			// it; the switch itself happens either way.
			boolean needSaveQuality = QualityPrivilege
					.hasListenPrivilege(quality.getValue());
			// Passes false as isNeedCheckQuality, unlike the switch task which passes true; the
			// toast and a true result follow only a non-empty target hash.
			if (QualitySwitcher.switchQuality(targetHash, quality.getValue(),
					needSaveQuality, false)) {
				DebugLog.logDebug(logTag, "switchMusicQuality hash:"
						+ targetHash);
				ToastUtil.showToast(KGCommonApplication.getAppContext(), true,
						"当前播放的是" + StringUtils.getQualityName(quality.getValue()));
				result = true;
			}
		}
		return result;
	}

	// 从资源中返回hashValue
	private String getHashFromResource() {
		// Reads cachedResources, not resources, and returns an empty string when that list is null
		// or empty or the first goods is null.
		if (cachedResources != null && cachedResources.size() > 0) {
			Goods goods = cachedResources.get(0).getGoods();
			if (goods != null) {
				return goods.getHash();
			}
		}
		return "";
	}
}
